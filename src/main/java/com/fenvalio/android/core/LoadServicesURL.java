/*
 * Keeps the table of service endpoints and the API key in static state. The first initLoadServices
 * call fills the map with defaults, copies the bundled JSON file from assets if no local copy
 * exists, and overrides defaults with that file's values. It then may start a background refresh
 * of the file. Getters read the map and return null before initialisation, though several return
 * fixed strings instead. getKeyPara turns the stored key into a query parameter.
 */
package com.fenvalio.android.core;

import android.content.Context;
import android.util.Log;

import com.fenvalio.android.Device.NetworkManager;
import com.fenvalio.maps.Utils.UtilsAssetsFile;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsURLToFile;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadServicesURL {
	public static final String JSON_FILE_NAME = "mobileServicesURL.json";
	private static final String JSON_KEY_URL = "jsonURL";
	private static final String JSON_KEY_VECTOR = "vecMapService";// 矢量服务URL
	private static final String JSON_KEY_TILE = "tileService";// 切片服务URL
	private static final String JSON_KEY_TILE_ORIGIN = "tileServiceOrigin";//原始切片服务URL
	private static final String JSON_KEY_NOTICE = "noticeService";// 公告URL
	private static final String JSON_KEY_LAYER = "layerService";//图层URL
	private static final String JSON_KEY_OFFLINEMAP = "offlinemapService";//离线地图URL
	private static final String JSON_KEY_CATEGORY = "categoryService";//类别查询URL
	private static final String JSON_KEY_UPDATE = "updateService";//更新URL
	private static final String JSON_KEY_FEEDBACK = "feedbackService";//反馈URL
	private static final String JSON_KEY_SEARCH = "searchService";//查询URL
	private static final String JSON_KEY_DRIVING = "drivingService";//驾车查询URL
	private static final String JSON_KEY_UPLOAD = "uploadService";//上传URL
	private static final String JSON_KEY_WEATHERCITY = "weathercityService";//天气查询URL
	private static final String TAG = "LoadServicesURL";
	/**
	 * Stays null until the first initLoadServices call. The defaults put there fix its key set,
	 * and only those keys are ever taken from the JSON.
	 */
	private static HashMap<String, String> mURLs = null;

	/**
	 * Replaced on every initLoadServices call, not only the first.
	 */
	private static String API_KEY = "";

	/**
	 * function:获取API key请求参数
	 */
	public static String getKeyPara() {
		String para;
		// For a key "abc" this returns "tk=abc". An empty key gives an empty string, so callers
		// can append the result without checking.
		if (API_KEY.length() == 0) {
			para = "";
		} else {
			para = String.format("tk=%s", API_KEY);
		}
		return para;
	}
	public static String getKey() {
		return API_KEY;
	}
	/**
	 * 初始化
	 */
	public static boolean initLoadServices(Context con, String strFolder,
			String apiKey) {
		// The context and key are updated on every call. Everything inside the if runs only while
		// the map is null, so later calls return true at once.
		NetworkManager.setContext(con);
		API_KEY = apiKey;
		if (mURLs == null) {
			mURLs = new HashMap<String, String>();
			//默认URL
			mURLs.put(JSON_KEY_URL, "http://www.fenvalio.com/mobile_url/v223");
			mURLs.put(JSON_KEY_VECTOR, "http://mobsv3.fenvalio.com");
			mURLs.put(JSON_KEY_NOTICE, "http://mobile.fenvalio.com/mobileversionandmessage/sendm.action");
			mURLs.put(JSON_KEY_LAYER, "http://download.fenvalio.com/download/mobile/layers201.xml");
			mURLs.put(JSON_KEY_OFFLINEMAP, "http://download.fenvalio.com/download/mobile/download_v23.xml");
			mURLs.put(JSON_KEY_TILE, "http://t6.tianditu.cn/DataServer?");
			mURLs.put(JSON_KEY_TILE_ORIGIN, "http://t6.tianditu.cn/DataServer?");
			mURLs.put(JSON_KEY_CATEGORY, "http://download.fenvalio.com/download/mobile/category.xml");
	        mURLs.put(JSON_KEY_UPDATE,"http://mobile.fenvalio.com/mobileversionandmessage/mobilev.action?");
			mURLs.put(JSON_KEY_FEEDBACK,"http://mobile.fenvalio.com/mobileservice/bases.action");
			mURLs.put(JSON_KEY_SEARCH,"http://www.fenvalio.com/query.shtml");
			mURLs.put(JSON_KEY_DRIVING,"http://mobile.fenvalio.com/phoneService/route.do?");
			mURLs.put(JSON_KEY_UPLOAD,"http://mobile.fenvalio.com/mobileservice/bases.action");
			mURLs.put(JSON_KEY_WEATHERCITY,"http://www.tianditu.cn/mobile_url/weathercode");
			//本地URL文件地址
			String strFile=strFolder + JSON_FILE_NAME;
			// 从assets文件夹中复制文件服务文件
			File file = new File(strFile);//读取本地File
			// strFolder is joined to the file name directly, so it must end with a separator. For
			// example, "/data/x/" gives "/data/x/mobileServicesURL.json".
			if (!file.exists()) {
				Log.i(TAG, TAG + " exportAssetFile" + strFile);
				// 创建路径所在的文件夹
				UtilsFile.createFolder(strFolder);//创建路径
				UtilsAssetsFile.exportAssetFile( con, JSON_FILE_NAME, strFile, true);//把assets中JSON文件导出到本地
			}
			// 本地解析json文件
			String strJsonTxt = UtilsFile.readFile(strFile);//读取本地JSON文件
			// The map is already non-null here and keeps its defaults. A failure therefore deletes
			// the folder, but later calls in this process skip loading and return true.
			if (strJsonTxt == null || strJsonTxt.trim().length() == 0) {
				Log.i(TAG, TAG + " readFile failed" + strFile);
				// 当URL文件配置有问题时删除文件夹
				UtilsFile.deleteFiles(strFolder);//删除本地URL
				return false;
			}
			// 解析
			if (jsonParser(strJsonTxt) == false) {
				Log.i(TAG, TAG + " jsonParser failed" + strFile);
				// 当URL文件配置有问题时删除文件夹
				UtilsFile.deleteFiles(strFolder);
				return false;
			}
			// 获取最新json文件
			updateServicesURL(strFile);
			// 首次加载完成时也返回false
			return false;
		}
		return true;
	}

	/**
	 * 解析URL数据
	 */
	private static boolean jsonParser(String strJson) {
		// Walks the map's own keys, so extra JSON keys are ignored. Keys that are absent or JSON
		// null keep their default, and any JSONException reports failure.
		if(mURLs==null)
			return false;
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(strJson);
			//分别匹配各URL key
			Iterator<String> iterator = mURLs.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (jObject.isNull(key) == false){
					mURLs.put(key, jObject.getString(key));
					Log.i("tianditu", "set Service URL tag = " + key + " URL = " + mURLs.get(key));
				}
				// The origin entry is always replaced with the JSON's tile value. If that key is
				// missing, getString throws and the whole parse reports failure.
				if(key.equals(JSON_KEY_TILE_ORIGIN)){
					mURLs.put(key, jObject.getString(JSON_KEY_TILE));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;// json数据异常
		}
		return true;
	}
	private static String getValue(String strTag){
		// Returns null before initialisation or for a key the map lacks.
		if(mURLs==null)
			return null;
		return mURLs.get(strTag);
	}

	public static String getVectorService() {
		return getValue(JSON_KEY_VECTOR);
	}

	public static String getTileService() {
		return "http://t6.tianditu.gov.cn/DataServer?";
	}

	public static void setTileService(String url) {
		// Requires initLoadServices to have run first, since it writes straight into the map.
		mURLs.put(JSON_KEY_TILE, url);
	}
	
	public static String getTileServiceOrigin() {
		return getValue(JSON_KEY_TILE_ORIGIN);
	}

	public static String getNoticeService() {
		return getValue(JSON_KEY_NOTICE);
	}

	public static String getLayerService() {
		return getValue(JSON_KEY_LAYER);
	}

	public static String getOfflineMapService() {
		return getValue(JSON_KEY_OFFLINEMAP);
	}

	public static String getCategoryService() {
		return getValue(JSON_KEY_CATEGORY);
	}

	public static String getUpdateService() {
		return getValue(JSON_KEY_UPDATE);
	}

	public static String getFeedbackService() {
		return getValue(JSON_KEY_FEEDBACK);
	}

	public static String getSearchService() {
		return "http://api.tianditu.gov.cn/search";
	}

	public static String getDrivingService() {
		return "http://api.tianditu.gov.cn/drive?";
	}
	public static String getUploadService() {
		return getValue(JSON_KEY_UPLOAD);
	}
	public static String getWeathercityService() {
		return getValue(JSON_KEY_WEATHERCITY);
	}
	public static String getJsonURL() {
		return getValue(JSON_KEY_URL);
	}

	/**
	 * 在线更新更新下载配置文件
	 */
	private static void updateServicesURL(String strFile) {
		// 判断文件是否需要更新
		if (UtilsURLToFile.isNeedsUpdateFile(strFile, 1) == false){
			// Stops when no update is due. Otherwise the download targets the file just parsed, so
			// fetched URLs take effect only in a later initialisation that finds the map null.
			return;
		}
		// 下载URL配置文件
		UtilsURLToFile down = new UtilsURLToFile();
		// 设置url
		String strURL = getJsonURL();
		// 开始下载
		down.StartDownLoadThread(strURL, strFile, null);
	}
}
