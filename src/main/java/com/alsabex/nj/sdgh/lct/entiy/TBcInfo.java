/*
 * Mutable bean with an int sequence number and nine String fields, exposed only through getters
 * and setters with no checks. Sizes such as cbcd and cbkd are held as strings, so callers must
 * parse them. LctCommon.bcList keeps a shared list of these objects.
 */
package com.alsabex.nj.sdgh.lct.entiy;

public class TBcInfo {

	/** 序号 */
	private int num;
	/** 舱名称 */
	private String cmch;
	private String cbxs;
	/** 舱id */
	private String cbId;
	/** 装载单位 */
	private String zzdw;
	/** 仓长度 */
	private String cbcd;
	/** 仓宽度 */
	private String cbkd;
	private String flag;
	private String jfjs;
	private String zd;

	/**
	 * num starts at 0 when never set, while every String field starts as null.
	 */
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getCmch() {
		return cmch;
	}

	public void setCmch(String cmch) {
		this.cmch = cmch;
	}

	public String getCbxs() {
		return cbxs;
	}

	public void setCbxs(String cbxs) {
		this.cbxs = cbxs;
	}

	public String getCbId() {
		return cbId;
	}

	public void setCbId(String cbId) {
		this.cbId = cbId;
	}

	public String getZzdw() {
		return zzdw;
	}

	public void setZzdw(String zzdw) {
		this.zzdw = zzdw;
	}

	public String getJfjs() {
		return jfjs;
	}

	public void setJfjs(String jfjs) {
		this.jfjs = jfjs;
	}

	public String getCbcd() {
		return cbcd;
	}

	public void setCbcd(String cbcd) {
		this.cbcd = cbcd;
	}

	public String getZd() {
		return zd;
	}

	public void setZd(String zd) {
		this.zd = zd;
	}

	public String getCbkd() {
		return cbkd;
	}

	public void setCbkd(String cbkd) {
		this.cbkd = cbkd;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
