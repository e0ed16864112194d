/*
 * Mutable holder of 22 String fields with getters and setters, covering ship, start and end
 * points, goods type, tonnage and related selections. LctCommon.DZSB_INFO_T keeps one shared
 * instance, so values written by one caller stay visible to every other reader until overwritten.
 * Several numeric-looking fields start as "0" instead of null, so reading them before any setter
 * runs gives "0".
 */
package com.alsabex.nj.sdgh.lct.entiy;

/**
 * 电子设备
 */
public class TSbInfo {

	/** 船舶CBID */
	private String cbId;

	/** 船舶名称 */
	private String cmch;

	private String scdh;

	/** 始起ID */
	private String startQDId;

	/** 始起 */
	private String startQD;

	/** 终至ID */
	private String endZDId;

	/** 终至 */
	private String endZD;

	/** 货物种类ID */
	private String hwzlstrId ;

	/** 货物种类 */
	private String hwzlstr;

	/** 吨位 */
	private String  tonnage = "0";

	private String czsId;

	private String czsName;

	private String iswxp;
	/**
	 * cs, czjb and cckjb start as "0", like tonnage and jzxsl. A setter given null replaces that
	 * default with null.
	 */
	private String cs = "0";
	private String hx;

	private String zyqId;
	private String zyqmc;

	private String czjb = "0";
	private  String cckjb = "0";

	private String bc;

	/** 集装箱数量 */
	private String  jzxsl = "0";

	/** 系统字典的主键 */
	private  String xtzdKey = "";


	/**
	 * cbId and cmch are independent fields; setting one does not update the other.
	 */
	public String getCbId() {
		return cbId;
	}

	public void setCbId(String cbId) {
		this.cbId = cbId;
	}

	public String getCmch() {
		return cmch;
	}

	public void setCmch(String cmch) {
		this.cmch = cmch;
	}

	public String getScdh() {
		return scdh;
	}

	public void setScdh(String scdh) {
		this.scdh = scdh;
	}

	public String getStartQDId() {
		return startQDId;
	}

	public void setStartQDId(String startQDId) {
		this.startQDId = startQDId;
	}

	public String getStartQD() {
		return startQD;
	}

	public void setStartQD(String startQD) {
		this.startQD = startQD;
	}

	public String getEndZDId() {
		return endZDId;
	}

	public void setEndZDId(String endZDId) {
		this.endZDId = endZDId;
	}

	public String getEndZD() {
		return endZD;
	}

	public void setEndZD(String endZD) {
		this.endZD = endZD;
	}

	public String getHwzlstrId() {
		return hwzlstrId;
	}

	public void setHwzlstrId(String hwzlstrId) {
		this.hwzlstrId = hwzlstrId;
	}

	public String getHwzlstr() {
		return hwzlstr;
	}

	public void setHwzlstr(String hwzlstr) {
		this.hwzlstr = hwzlstr;
	}

	public String getCzsId() {
		return czsId;
	}

	public void setCzsId(String czsId) {
		this.czsId = czsId;
	}

	public String getCzsName() {
		return czsName;
	}

	public void setCzsName(String czsName) {
		this.czsName = czsName;
	}

	public String getHx() {
		return hx;
	}

	public void setHx(String hx) {
		this.hx = hx;
	}

	public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public String getIswxp() {
		return iswxp;
	}

	public void setIswxp(String iswxp) {
		this.iswxp = iswxp;
	}

	public String getZyqId() {
		return zyqId;
	}

	public void setZyqId(String zyqId) {
		this.zyqId = zyqId;
	}

	public String getZyqmc() {
		return zyqmc;
	}

	public void setZyqmc(String zyqmc) {
		this.zyqmc = zyqmc;
	}

	/**
	 * No numeric check is made: any string, including null or text, is stored as given, so code
	 * that parses tonnage must handle that.
	 */
	public void setTonnage(String tonnage) {
		this.tonnage = tonnage;
	}

	public void setCzjb(String czjb) {
		this.czjb = czjb;
	}

	public void setCckjb(String cckjb) {
		this.cckjb = cckjb;
	}

	public String getTonnage() {
		return tonnage;
	}

	public String getCzjb() {
		return czjb;
	}

	public String getCckjb() {
		return cckjb;
	}


	public String getBc() {
		return bc;
	}

	public void setBc(String bc) {
		this.bc = bc;
	}

	public String getJzxsl() {
		return jzxsl;
	}

	public void setJzxsl(String jzxsl) {
		this.jzxsl = jzxsl;
	}

	/**
	 * Starts as an empty string, not null, unlike most other fields.
	 */
	public String getXtzdKey() {
		return xtzdKey;
	}

	public void setXtzdKey(String xtzdKey) {
		this.xtzdKey = xtzdKey;
	}
}
