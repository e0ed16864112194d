/*
 * Shows a server web page inside a WebView, addressed with the signed-in user's details. setupView
 * first calls initData, which reads the login record from the local database and, for some login
 * types, the ship record from LctCommon. It then builds a GET URL from the Retrofit base URL, the
 * /wharf/sendList path and those values, and loads it with loadWebView. loadWebView keeps link
 * clicks inside the WebView, shows JavaScript alerts as native dialogs and cancels loads that hit
 * certificate errors. initData must run before the URL is built because setupView reads loginInfo
 * and shipInfo right after it.
 */
package com.alsabex.nj.sdgh.lct.activity.wlzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.internal.LinkedTreeMap;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.TLogin;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.sdgh.lct.wxapi.WXPayEntryActivity;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.datastore.Database;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Retrofit;

public class WlzxActivity extends AppBaseRetrofitActivity {

    private WebView wlzx_view;

    private TLogin loginInfo = null; //用户登录信息
    private Database database;
    /**
     * This is set only for the cm and qy login types. While it is null, the cmch and cblx
     * parameters are left out of the URL.
     */
    private LinkedTreeMap shipInfo = null; //船舶登记记录信息

    @Override
    protected Retrofit setupRetrofit() {
        LctApplication application = (LctApplication) getApplication();
        return application.retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_wlzx;
    }

    @Override
    protected void setupView() {
        NavigationBar confrimBar = (NavigationBar) findViewById(R.id.wlzx_confirm_navbar);
        confrimBar.setTitle("物流资讯");

        //从本地存储获取身份信息
        initData();
        String host = retrofit.baseUrl().toString();
        String httpUrl = "/wharf/sendList";
        // A HashMap has no fixed order, so these parameters may follow the token in any order.
        Map<String,String> params = new HashMap<String,String>();
        params.put("flag",loginInfo.getLoginType());
        params.put("id",loginInfo.getCbId());
        if(shipInfo != null){
            // "cblx.zdnr" is looked up as one flat key that contains a dot, not as a nested path,
            // because LinkedTreeMap is a plain map.
            params.put("cmch",shipInfo.get("cmch").toString());
            params.put("cblx",shipInfo.get("cblx.zdnr").toString());
        }

        String url = formateGetUrl(host,httpUrl,params);
        wlzx_view = (WebView) findViewById(R.id.wlzx_view);
        loadWebView(this,wlzx_view,url);
    }

    /**
     * This alternative setup loads the URL before configuring settings and sends a fixed
     * mobile-browser user agent. It enables JavaScript and DOM storage, lets the page scale
     * freely, and cancels certificate errors. It installs no WebChromeClient, so alerts get the
     * WebView's default handling.
     */
    private void loadWebViewTest(WebView wv,String url){
        wv.loadUrl(url);

        WebSettings webSettings = wv.getSettings();

        String userAgent = "mozilla/5.0 (iphone; cpu iphone os 12_3_1 like mac os x) applewebkit/605.1.15 (khtml, like gecko) mobile/15e148 micromessenger/7.0.4(0x17000428) nettype/wifi language/zh_cn";
        webSettings.setUserAgentString(userAgent);
        webSettings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // 设置此属性，可任意比例缩放。
        webSettings.setUseWideViewPort(true);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                handler.cancel();// 拒绝证书无效的页面
            }
        });

    }

    /**
     * The method is static and takes the Activity as a parameter because the alert dialog needs
     * it. LOAD_NO_CACHE fetches pages from the network on every load, and text without a declared
     * charset is read as UTF-8.
     */
    private static void loadWebView(final Activity activity, WebView wv, String url){
        WebSettings webSettings = wv.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        String userAgent = webSettings.getUserAgentString();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setLoadsImagesAutomatically(true);
        wv.loadUrl(url);

        // Returning true marks the alert as handled. The page's script waits until result.confirm
        // runs from the dialog's only button, and setCancelable(false) ensures that the button is
        // the only way to close the dialog.
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // 对话框需要 Activity 的窗口令牌
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .show();

                return true;
            }
        });

        wv.setWebViewClient(new WebViewClient(){
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Every resource URL the page requests is printed to standard error, and the load
                // then proceeds as the default client would.
                System.err.println("shouldInterceptRequest:" + url);
                return super.shouldInterceptRequest(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //若希望在本webview中显示，不调用系统浏览器，则return true;
                //若return false;则由系统浏览器接管加载显示
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                handler.cancel();// 拒绝证书无效的页面
            }
        });
    }

    @Override
    protected void initializData() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        // When the page has no history, or for any other key, the base class decides what happens.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wlzx_view.canGoBack()) {
            //如果当前webView可以返回则销毁本页面，并回到首页菜单
            ActivityManager.finishActivityByName(WlzxActivity.class.getName());
            Intent intent = new Intent(WlzxActivity.this, HomeMenu.class);
            this.startActivity(intent);
            isConsume = true;
        } else {
            isConsume = super.onKeyDown(keyCode, event);
        }

        return isConsume;
    }

    /**
     * 组装格式化后的url地址
     * @param host 服务地址
     * @param httpUrl 请求路径
     * @param params 请求参数
     * @return
     */
    private static String formateGetUrl(String host,String httpUrl,Map<String,String> params){
        // Every URL gets a fresh random UUID as token, so repeated calls give different URLs.
        // Values are percent-encoded with Uri.encode, but the host, path and keys are appended as
        // given. For example, host "h/", path "p" and {flag="a b"} give
        // "h/p?token=<uuid>&flag=a%20b".
        StringBuilder uploadurl = new StringBuilder(host);
        uploadurl.append(httpUrl);
        uploadurl.append("?");
        uploadurl.append("token=").append(UUID.randomUUID().toString());
        // A null or empty map leaves only the token parameter.
        if(params!=null && !params.isEmpty()){
            for(Map.Entry<String,String> entry:params.entrySet()){
                uploadurl.append("&").append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()));
            }
        }
        return uploadurl.toString();
    }

    /**
     * Picks the stored login record by LctCommon.CBDJ_TYPE, where mt, cm, qy and zsh each read
     * their own CODE key. Any other value leaves loginInfo null. Only cm and qy also take the ship
     * record from LctCommon.SHIP_INFO.
     */
    private void initData(){
        //初始化数据库连接，获取登录用户信息
        database = Database.getDatabase(this,"LCT_DATA");

        List<TLogin> ltLoginInfos = null;
        if("mt".equals(LctCommon.CBDJ_TYPE)){
            ltLoginInfos = database.getInfoByKey(TLogin.class,"CODE","CODE_LOGIN_MT");
        }else if("cm".equals(LctCommon.CBDJ_TYPE)){
            ltLoginInfos = database.getInfoByKey(TLogin.class,"CODE","CODE_LOGIN_CM");
            shipInfo = LctCommon.SHIP_INFO;
            shipInfo.get("cblx.zdnr");
        }else if("qy".equals(LctCommon.CBDJ_TYPE)){
            ltLoginInfos = database.getInfoByKey(TLogin.class,"CODE","CODE_LOGIN_QY");
            shipInfo = LctCommon.SHIP_INFO;
            shipInfo.get("cblx.zdnr");
        }else if("zsh".equals(LctCommon.CBDJ_TYPE)){
            ltLoginInfos = database.getInfoByKey(TLogin.class,"CODE","CODE_LOGIN_ZSH");
        }

        // When several records match, the first one is used; no match leaves loginInfo unchanged.
        if(ltLoginInfos != null && ltLoginInfos.size()>0){
            loginInfo = ltLoginInfos.get(0);
        }
    }

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * This starts WXPayEntryActivity from this screen with an intent that carries no extras.
     */
    private void openWxApp(){
        Intent intent = new Intent(this, WXPayEntryActivity.class);
        startActivity(intent);
    }
}
