/*
 * Shows a web page for the current ship and, once the page reports full load progress, sends a GET
 * request to a second server address for the same ship. initializData builds both addresses from
 * the shared Retrofit base URL and the ship's "cbId", then initWebView configures and loads the
 * page. When progress reaches 100, a message is posted to the handler, which calls complete() to
 * send the request with OkHttp. A failed request posts a second message carrying a bundle, and the
 * handler turns it into a toast. Full-screen video from the page is placed in the container layout
 * and rotates the screen to landscape until the video is hidden.
 */
package com.alsabex.nj.sdgh.lct.activity.info;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * description： 调度信息
 */
public class DdxxActivity extends AppBaseRetrofitActivity {
    private static final String TAG = "DdxxActivity";
    //消息
    private static final int MSG_WHAT_COMPLETE = 1;
    //Toast Msg
    private static final int MSG_WHAT_SHOW = 9;
    //model
    private WebView webView;//加载h5
    private RelativeLayout relativeLayout;
    //view
    private NavigationBar navbar;
    private ProgressBar progressBar;
    private Button btnRefresh;

    //变量
    private String webUrl;
    private String notifyUrl;
    private String shipId;

    /*----------------------------------handler-------------------------------------------*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_COMPLETE:
                    complete();
                    break;
                case MSG_WHAT_SHOW:
                    // MSG_WHAT_SHOW expects a bundle with a "content" string; without one,
                    // getData() returns an empty Bundle and content is null.
                    String content = msg.getData().getString("content");
                    //页面交互 给与反馈
                    ActivityUtils.dismissProgressDialog();
                    ActivityUtils.show(DdxxActivity.this, content);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置 Retrofit
     */
    @Override
    protected Retrofit setupRetrofit() {
        // Reuses the application's Retrofit instance, so its base URL is the root for both web
        // addresses built in initializData.
        return ((LctApplication) getApplication()).retrofit;
    }

    /**
     * 设置布局
     */
    @Override
    protected int getLayoutId() {
        // The portrait lock is set here before the layout id is returned; only full-screen video
        // switches it to landscape, and it is restored on hide.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Common.setStatusBarNoColor(this);
        return R.layout.activity_ddxx;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void setupView() {
        relativeLayout = (RelativeLayout) findViewById(R.id.ddxx_rl_container);
        navbar = (NavigationBar) findViewById(R.id.ddxx_navbar);
        webView = (WebView) findViewById(R.id.ddxx_WebView);
        progressBar = (ProgressBar) findViewById(R.id.ddxx_progress_bar);
        btnRefresh = (Button) findViewById(R.id.ddxx_btn_refresh);
    }

    /**
     * 初始化参数
     */
    @Override
    protected void initializData() {
        //设置navbar tittle
        navbar.setTitle("调度信息");
        // SHIP_INFO must hold a non-null "cbId" entry, because toString() is called on it
        // directly.
        shipId = LctCommon.SHIP_INFO.get("cbId").toString();
        // baseUrl() ends in "/", so with shipId 42 the page is "<base>dwt/index.html?cbid=42" and
        // notifyUrl becomes "<base>data/dzsb/qrdw/42".
        webUrl = retrofit.baseUrl() + "dwt/index.html?cbid=" + shipId;
        notifyUrl = retrofit.baseUrl() + "data/dzsb/qrdw/" + shipId;
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");

        // setMixedContentMode only exists from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String ua = webView.getSettings().getUserAgentString();
        // The default user agent is kept and ";Android" is appended to it.
        webView.getSettings().setUserAgentString(ua + ";Android");
        webSettings.setJavaScriptEnabled(true);//是否支持js
        webSettings.setSupportZoom(true);//是否支持变焦
        webSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
        webSettings.setDomStorageEnabled(true);//设置适应Html5 的 DOM(文档对象模型)storage 的API
        webSettings.setUseWideViewPort(true);//支持viewport
        webSettings.setPluginState(WebSettings.PluginState.ON);//支持插件
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setBuiltInZoomControls(true);
        webSettings.setBlockNetworkImage(false);//加载http、https
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口
        webSettings.setAllowFileAccess(true); //允许访问文件
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//强制不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//自动选择缓存模式
        // setWebContentsDebuggingEnabled needs API 19; it is on only when the application carries
        // FLAG_DEBUGGABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //仅调试版允许远程调试 WebView
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            // These two fields hold the full-screen state between onShowCustomView and
            // onHideCustomView.
            private View mCustomView;//视频布局容器
            private WebChromeClient.CustomViewCallback mCustomViewCallback;

            /**
             *
             * @param view    全屏显示的视图
             * @param callback 视频播放控制结束调用
             */
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Only one custom view is shown at a time; a second request is refused at once
                // through its own callback.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                relativeLayout.addView(mCustomView);
                mCustomViewCallback = callback;
                // The WebView is hidden while the full-screen view fills the container.
                webView.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                // The WebView is made visible again even when no custom view is showing.
                webView.setVisibility(View.VISIBLE);
                if (mCustomView == null) {
                    return;
                }
                mCustomView.setVisibility(View.GONE);
                relativeLayout.removeView(mCustomView);
                // Tells the WebView the full-screen view is gone; clearing mCustomView afterwards
                // lets the next show request be accepted.
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden and completion is handed to the handler, which then
                // sends the request to notifyUrl.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    //完成
                    sendMessage(MSG_WHAT_COMPLETE, null);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl(webUrl);
    }

    /**
     * Sends a GET to notifyUrl on a new OkHttpClient. enqueue returns at once, and the callbacks
     * run on an OkHttp worker thread, so any UI feedback goes through sendMessage.
     */
    private void complete() {
        Request.Builder builder = new Request.Builder();
        builder.url(notifyUrl);
        Request request = builder.build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure is logged and a fixed error text is routed to the handler for a
                // toast.
                Log.d(TAG, "onFailure: " + e.getMessage());
                Bundle bundle = new Bundle();
                bundle.putString("content", "服务异常，请稍后重试！");
                sendMessage(MSG_WHAT_SHOW, bundle);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    // string() reads the body to its end and closes it; the text itself is not
                    // used.
                    response.body().string();
                } else {
                    // Non-200 responses are closed without reading so the connection is released.
                    response.close();
                }
            }
        });
    }

    private void sendMessage(int msgWhat, Bundle data) {
        // obtainMessage takes a pooled Message already targeted at handler.
        Message msg = handler.obtainMessage();
        msg.what = msgWhat;
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }
}
