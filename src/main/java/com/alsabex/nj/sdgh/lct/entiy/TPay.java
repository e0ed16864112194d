/*
 * Serializable value object with five String fields and three constructors. Unlike the row types,
 * it has no @Table or column annotations.
 */
package com.alsabex.nj.sdgh.lct.entiy;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 支付信息实体类。
 */
public class TPay implements Serializable {

	@Transient
	private static final long serialVersionUID = -2194735840359559204L;
	/**
	 * 主键ID
	 */
	private String id;
	/**
	 * 订单号
	 */
	private String orderNo;
	/**
	 * 关联不同的支付类型
	 */
	private String payeeId;
	/**
	 * 地址
	 */
	private String url;
	/**
	 * 支付地址
	 */
	private String zfUrl;

	/**
	 * Leaves every field null.
	 */
	public TPay(){

	}

	/**
	 * url and zfUrl stay null with this constructor; set them afterwards if needed.
	 */
	public TPay(String id, String orderNo, String payeeId) {
		this.id = id;
		this.orderNo = orderNo;
		this.payeeId = payeeId;
	}

	/**
	 * Assigns all five fields in declared order, so arguments must come as id, orderNo, payeeId,
	 * url, zfUrl.
	 */
	public TPay(String id, String orderNo, String payeeId, String url, String zfUrl) {
		this.id = id;
		this.orderNo = orderNo;
		this.payeeId = payeeId;
		this.url = url;
		this.zfUrl = zfUrl;
	}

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

	public String getPayeeId() {
		return payeeId;
	}

	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getZfUrl() {
		return zfUrl;
	}

	public void setZfUrl(String zfUrl) {
		this.zfUrl = zfUrl;
	}
}
