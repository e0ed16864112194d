/*
 * Shared constant strings: server result codes, an ID-number pattern, menu and login-type codes, a
 * database name, per-feature type keys and business action words. Every value is a String, so
 * compare with equals, not ==. PAGE_SIZE, USER_NAME, USER_PWD, THGG_NUM and DXX_NUM are not final
 * and act as mutable global state.
 */
package com.alsabex.nj.sdgh.lct.common;

import com.alsabex.nj.toolutils.common.Constant;

public class LctConstant extends Constant{

	// http  code 0000 成功  0001 失败
	public static final String HTTP_CODE_ZERO = "0000";
	public static final String HTTP_CODE_ONE = "0001";
	public static final String HTTP_CODE_SEVER = "0007";
	public static final String HTTP_CODE_SKIP_ZERO = "8000";// 跳转
	public static final String HTTP_CODE_SKIP_ONE = "8001";
	public static final String HTTP_CODE_SKIP_TWO = "8002";
	public static final String HTTP_CODE_TOAST_SAME = "7000"; //同类型隐藏
	public static final String HTTP_CODE_ERROR_SYSTEM = "9999";//系统错误 请稍后重试
    public static final String HTTP_CODE_ERROR_NETWORK = "9998";//网络错误
    public static final String HTTP_CODE_ERROR_DIALOG = "9997";//弹出提示框

    /**
     * Anchored, so the pattern alone forces exactly 18 characters. These are six digits, a year
     * starting 18, 19, 2 or 3, a month 01 to 12, a day, three digits, then a digit or X in either
     * case.
     */
    public static final String REGEX_ID_NO_18 = "^\\d{6}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";

    /**
     * These values match those in LctCommon.model; swch and wlzx have no entry there.
     */
    public static final String MENU_CODE_DZQK = "dzqk";
	public static final String MENU_CODE_ZFJL = "zfjl";
	public static final String MENU_CODE_DXX = "dxx";
	public static final String MENU_CODE_THGG = "thgg";
	public static final String MENU_CODE_SWCX = "swch";
	public static final String MENU_CODE_SZ = "sz";
	public static final String MENU_CODE_DZHDT = "dzhdt";
	public static final String MENU_CODE_DZSB = "dzsb";

	public static final String MUNE_LOGIN_TYPE_CM = "cm";
	public static final String MUNE_LOGIN_TYPE_MT = "mt";
	public static final String MUNE_LOGIN_TYPE_QY = "qy";
	public static final String MUNE_LOGIN_TYPE_ZSH = "zsh";
    public static final String MENU_CODE_WLZX = "wlzx";

	//数据库名称
	public static final String DB_NAME = "LCT_DATA";

	//常量类型根据功能分类  功能模块防止冲突
	public static final String CODE_HWZL = "CODE_HWZL";// 货物种类
	public static final String CODE_YJQQD = "CODE_YJQQD";// 应急请求单
	public static final String CODE_FP = "CODE_FP";// 发票
	public static final String CODE_GLDW = "CODE_GLDW";// 管理单位
	public static final String CODE_CZS = "CODE_CZS";// 码头
	/**
	 * Unlike the other keys, its value lacks the CODE_ prefix.
	 */
	public static final String CODE_START_TIME = "START_TIME";   // 开始时间

	public static final String CODE_LOGIN_CM = "CODE_LOGIN_CM";// 码头 船舶 企业登录

	public static final String CODE_LOGIN_QY = "CODE_LOGIN_QY";

	public static final String CODE_LOGIN_MT = "CODE_LOGIN_MT";

	public static final String CODE_LOGIN_ZSH = "CODE_LOGIN_ZSH";

	/**
	 * Kept as a string and not final, so any caller can change it for everyone who reads it later.
	 */
	public static String PAGE_SIZE = "8";

	public static String USER_NAME = "username";
	public static String USER_PWD="password";

	/**
	 * Both counters start at 0 and are plain mutable statics with no synchronization.
	 */
	public static int THGG_NUM = 0;//危化品条数
	public static int DXX_NUM = 0;//电信息条数

	//业务码

	public final static String UPDATE = "update";
	public final static String SAVE = "save";
	public final static String DELETE = "delete";

	//常量定义
	public final static String  STR_ZERO_ONE = "-1";

	/** 常用码  默认值 */
	public static final String cckDefault = "BABA244F52C1B617E04010AC0C054AF8";

	/** 船舶吃水值 */
	public static final String czjbDefault = "H986EE84C5901576E04010AC0C052577";

}
