/*
 * A serializable holder for one lock-fee order, with payee, status and invoice fields. Every field
 * is a String, including amount and creation time, so amount must be parsed before any arithmetic
 * and status and syyp are compared as text. Unlike the T_ table classes it has no afinal
 * annotations, so it is not mapped to a database table.
 */
package com.alsabex.nj.sdgh.lct.entiy;

import java.io.Serializable;

/**
 * 闸费订单实体类。没有id的订单是列表最下面一行（加载更多）的占位。
 */
public class TOrder implements Serializable {

	/**
	 * A fixed serial version, so a serialized order still deserializes while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 5381296571020496174L;
	/**
	 * 主键ID（cbjfpjId）
	 */
	private String id;
	/**
	 * 订单号
	 */
	private String orderNo;
	/**
	 * 金额
	 */
	private String amount;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 收款单位ID
	 */
	private String payeeId;
	/**
	 * 收款单位名称
	 */
	private String payeeName;
	/**
	 * 备注
	 */
	private String remarks;
	/**
	 * 缴费状态："0" 未缴费，"1" 已缴费
	 */
	private String status;
	/**
	 * 类型
	 */
	private String type;
	/**
	 * 是否要发票："0" 否，"1" 是
	 */
	private String syyp;
	/**
	 * 发票单位名称
	 */
	private String fpdwmc;
	/**
	 * 发票ID
	 */
	private String fpId;
	/**
	 * 发票抬头
	 */
	private String fpmc;
	/**
	 * 纳税人识别号
	 */
	private String nsrsbh;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPayeeId() {
		return payeeId;
	}

	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * Returns the raw text. Any value other than "0" or "1", including null, matches neither
	 * documented payment state.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSyyp() {
		return syyp;
	}

	public void setSyyp(String syyp) {
		this.syyp = syyp;
	}

	public String getFpdwmc() {
		return fpdwmc;
	}

	public void setFpdwmc(String fpdwmc) {
		this.fpdwmc = fpdwmc;
	}

	public void setFpId(String fpId) {
		this.fpId = fpId;
	}

	public String getFpmc() {
		return fpmc;
	}

	public void setFpmc(String fpmc) {
		this.fpmc = fpmc;
	}

	public String getNsrsbh() {
		return nsrsbh;
	}

	public void setNsrsbh(String nsrsbh) {
		this.nsrsbh = nsrsbh;
	}

	@Override
	public String toString() {
		// Includes only id, orderNo, amount and status; payee, remarks and invoice fields are left
		// out, and a null field prints as null.
		return "TOrder{id=" + id + ", orderNo=" + orderNo + ", amount=" + amount + ", status=" + status + "}";
	}
}
