/*
 * Process-wide mutable state plus two helpers. Public static fields hold the current selections
 * (ship, terminal, coordinates) and shared records, and any caller may read or overwrite them
 * without locking. The menu-code map is built once when the class loads. checkIDCard checks an ID
 * number in three steps (length, then pattern, then checksum). The checksum step relies on the
 * pattern having already confirmed that the first 17 characters are digits.
 */
package com.alsabex.nj.sdgh.lct.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.internal.LinkedTreeMap;
import com.alsabex.nj.sdgh.lct.entiy.TBcInfo;
import com.alsabex.nj.sdgh.lct.entiy.TDxx;
import com.alsabex.nj.sdgh.lct.entiy.TSbInfo;
import com.alsabex.nj.toolutils.base.entiy.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LctCommon {

	public static String CURRENT_SINCERITY_ID;
	public static String SINCERITY_ID;// 诚信网点ID
	public static LinkedTreeMap SHIP_INFO = new LinkedTreeMap<>();// 当前的船舶
	public static JSONObject MT_INFO = new JSONObject();//当前的码头
	public static String CBDJ_TYPE_SHIP;
	public static String LEVEL_NAME;//等级名称
	public static String SHIP_LEVEL_ID;

	/**
	 * Boxed and null until assigned, so unboxing them into double before that throws
	 * NullPointerException.
	 */
	public static Double latitude; //纬度
	public static Double longitude;//经度

	public static String MFHSJ;

	public static String SHIPIDS;

	public static TSbInfo DZSB_INFO_T = new TSbInfo();

	public static String FHDCZ;

	public static String CBDJ_TYPE = "cm";// cm, mt

	public static TDxx DXX_INFO_T = new TDxx();

	public static JSONArray bcArray = new JSONArray();

	/* 存储地图经纬度 */
	public static Map<String, String> itude = new HashMap<>();

	/**
	 * Maps four-digit function codes to the menu codes also declared in LctConstant. A code absent
	 * from the map, such as 0005, yields null from get.
	 */
	public static  Map<String,String> model = showModel();
	
	private static Map<String,String> showModel(){
		Map<String, String> modelMap = new HashMap<>();
		//电子签收
		modelMap.put("0001", "dzqk");
		//执法监控
		modelMap.put("0002", "zfjl");
		//电信息
		modelMap.put("0003", "dxx");
		//危险品处理指导
		modelMap.put("0004", "thgg");
		//设置
		modelMap.put("0008", "sz");
		//电子海点图
		modelMap.put("0009", "dzhdt");
		//电子设备
		modelMap.put("0010", "dzsb");
		return modelMap;
	}
	
	public static List<TBcInfo> bcList = new ArrayList<>();
	
    /* 异常提示 */
    public static void throwExce(ApiException e){
    	System.err.println(e.getCode());
    	System.err.println(e.getDescribe());
    	System.err.println(e.getDisplayMessage());
    	System.err.println(e.getUrlOrFun());
    }

	/**
	 * idCard must not be null, because length() is called first.
	 */
	public static Boolean checkIDCard(String idCard){
		//验证公民身份证号码
		//身份证号码为18位，前17位数字，第18位为校验码，可是为数字或X
		if (idCard.length() != 18)
		{
			return false;
		}

		if(!idCard.matches(LctConstant.REGEX_ID_NO_18)){
			return false;
		}

		//验证校验码
		return validateCheckNumber(idCard);
	}

	/**
	 * Adds the check character (X or x counts as 10) to the weighted sum of the first 17 digits
	 * and accepts when the total leaves 1 mod 11. For example, a weighted sum of 98 needs check
	 * digit 2, since 100 % 11 == 1.
	 */
	private static Boolean validateCheckNumber(String idCard){
		int[] W = new int[] { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };//加权因子
		char [] IDNoArray = idCard.toCharArray();
		int sum = 0;//求和

		for (int i = 0; i < W.length; i++) {
			sum += Integer.parseInt(String.valueOf(IDNoArray[i]))* W[i];
		}

		if(IDNoArray[17] == 'X' || IDNoArray[17] == 'x'){
			sum += 10;
		}else{
			sum += Integer.parseInt(String.valueOf(IDNoArray[17]));
		}

		if (sum % 11 != 1){
			return false;
		}
		return true;
	}
}
