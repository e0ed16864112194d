package com.alsabex.nj.sdgh.lct.application;

import com.alsabex.nj.toolutils.application.baseApplication;

/**
 * 扩展类
 */

public class LctApplication extends baseApplication {
	/**
	 * Set in createEx. It stays null until the base application calls createEx.
	 */
	private static LctApplication	instance;
	private String zfUrl;
	private String zfjnId;
	private String orderNo; 
	private String payeeId;
	private String url;
	
	@Override
	protected String initializBaseUrl() {
		// Base address that the base application uses for server requests.
		return "http://203.0.113.10:7120/mpm-view/";
	}

	@Override
	protected int initializTime() {
		// Value handed to the base application's time setting. Its unit is defined by the base
		// application.
		return 3;
	}

	@Override
	public void createEx() {
		instance = this;
		//捕获未处理的异常：记录日志并打开异常对话框
		CrashExHandler crashHandler = new CrashExHandler();
		crashHandler.init(getApplicationContext());
	}
	
	/**
	 * 获取实例
	 * @return
	 */
	public static LctApplication getInstance(){
		return instance;
	}

	/**	
	 * @return the zfUrl
	 */
	public String getZfUrl() {
		return zfUrl;
	}

	
	/**
	 * @param zfUrl the zfUrl to set
	 */
	public void setZfUrl(String zfUrl) {
		this.zfUrl = zfUrl;
	}

	/**	
	 * @return the zfjnId
	 */
	public String getZfjnId() {
		return zfjnId;
	}

	
	/**
	 * @param zfjnId the zfjnId to set
	 */
	public void setZfjnId(String zfjnId) {
		this.zfjnId = zfjnId;
	}

	/**	
	 * @return the orderNo
	 */
	public String getOrderNo() {
		return orderNo;
	}

	
	/**
	 * @param orderNo the orderNo to set
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**	
	 * @return the payeeId
	 */
	public String getPayeeId() {
		return payeeId;
	}

	
	/**
	 * @param payeeId the payeeId to set
	 */
	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}

	
	/**	
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

}
