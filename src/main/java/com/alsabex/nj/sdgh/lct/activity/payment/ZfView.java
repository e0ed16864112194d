/*
 * Hosts a web checkout page and turns certain URLs it requests or navigates to into native payment
 * screens. setupView reads the payment URL, order number, payee id and query URL from the
 * application singleton, builds OrderService from the inherited retrofit, and installs two
 * clients. shouldInterceptRequest routes WeChat and Alipay URLs to their native activities and
 * asks the server about "/page/getType/" requests. onPageStarted sends the success, fail and
 * WeChat prepay pages onward to OrderPage or WXPayEntryActivity. Every link loads inside the same
 * WebView, and back returns to OrderPage.
 */
package com.alsabex.nj.sdgh.lct.activity.payment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.service.OrderService;
import com.alsabex.nj.sdgh.lct.wxapi.WXPayEntryActivity;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;

import io.reactivex.Observable;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * 微信 支付宝
 */
public class ZfView extends AppBaseRetrofitActivity {

    /**
     * These request fields are filled from LctApplication in setupView, so the order must be set
     * up in the application before this screen opens.
     */
    private String     loadUrl;
    private WebView    zfjn_webview;
    private String     query_url;
    private String     zfjnId;
    private String     orderNo;
    private String     payeeId;
    private OrderService orderService;
    private String     back               = "true";
    private static final String TAG       = "ZfView";
    private static final String RESPONSE_CODE_SUCCESS = "0000";

    private Boolean flag = true;

    private static final int MSG_QUERY_ORDER_DETAIL    = 519;

    @Override
    protected Retrofit setupRetrofit() {
        // Supplies the application's shared Retrofit instance, which setupView uses through the
        // inherited retrofit field.
        return ((LctApplication)getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.zfjn_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupView() {

        orderService = retrofit.create(OrderService.class);

        loadUrl = LctApplication.getInstance().getZfUrl();
        zfjnId = LctApplication.getInstance().getZfjnId();
        orderNo = LctApplication.getInstance().getOrderNo();
        payeeId = LctApplication.getInstance().getPayeeId();
        query_url = LctApplication.getInstance().getUrl();

        Log.d(TAG, "setupView: loadUrl= "+loadUrl);
        Log.d(TAG, "setupView: query_url="+query_url);

        zfjn_webview = (WebView)findViewById(R.id.zfjn_view);

        // Loading starts before the clients and JavaScript are configured below.
        zfjn_webview.loadUrl(loadUrl);
        zfjn_webview.getSettings().setUseWideViewPort(true);
        zfjn_webview.getSettings().setLoadWithOverviewMode(true);
        zfjn_webview.setWebChromeClient(new WebChromeClient(){

            // Converts page alerts into a blocking native dialog; result.confirm() releases the
            // page, and returning true suppresses the WebView's own alert.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result){

                // 网页的alert需用原生对话框显示，并在确认后回调result
                new android.app.AlertDialog.Builder(ZfView.this)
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

        zfjn_webview.setWebViewClient(new WebViewClient(){
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                System.err.println("shouldInterceptRequest:" + url);

                WebResourceResponse response = null;

                /**
                 * 不调用接口，获取到url截取数据传值
                 * */
                if(url.contains("page/wechart")){
                   String data = url.substring(url.indexOf("?") + 1, url.length());

                    Log.d(TAG, "shouldInterceptRequest: weixin  ==== WXPayEntryActivity.class  1111111111.....");
                    // The WeChat screen gets the full intercepted URL plus the order number.
                    Intent intent = new Intent(ZfView.this, WXPayEntryActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("orderNo", orderNo);
                    startActivity(intent);

                    Log.d(TAG, "shouldInterceptRequest: url="+url);
                    Log.d(TAG, "shouldInterceptRequest: query_url="+query_url);
                    Log.d(TAG, "shouldInterceptRequest: loadUrl="+loadUrl);

                    // The base implementation is asked about loadUrl rather than the intercepted
                    // URL; it returns null, so the WebView loads the request itself.
                    response = super.shouldInterceptRequest(view,loadUrl);

                }else if(url.contains("page/alipay")){

                    Log.d(TAG, "shouldInterceptRequest:  alipay === PayWaittingPage.class .222222222222.....");
                    // Keeps everything after the first '?'. For ".../page/alipay?a=1&b=2" data is
                    // "a=1&b=2"; with no '?' indexOf gives -1 and the whole URL is kept.
                    String data = url.substring(url.indexOf("?")+1, url.length());
                    Intent intent = new Intent(ZfView.this, PayWaittingPage.class);
                    intent.putExtra("type","alipay");
                    intent.putExtra("data", data);
                    intent.putExtra("orderNo", orderNo);
                    startActivity(intent);

                    response = super.shouldInterceptRequest(view,loadUrl);

                }else if(url.contains("/page/getType/")){

                    Log.d(TAG, "shouldInterceptRequest:  getType === 111    ");

                    // The server call is keyed by the current order number and payee id.
                    final Map<String, String> parameterMap = new HashMap<>();
                    parameterMap.put("orderNo", orderNo);
                    parameterMap.put("payeeId", payeeId);
                    // A one-element array lets the anonymous callback store a response, because
                    // locals captured by inner classes must be effectively final.
                    final WebResourceResponse[] responseHolder = {null};
                    Observable<String> observable = orderService.weixinPay(query_url,parameterMap);
                    BaseObserver<String> callback = new BaseObserver<String>() {

                        @Override
                        protected String getUrl() {
                            return null;
                        }

                        @Override
                        protected String getFun() {
                            return "shouldInterceptRequest";
                        }

                        @Override
                        protected Context getActivityContext() {
                            return ZfView.this;
                        }

                        @Override
                        protected void handleException(ApiException ex) {
                            Log.d(TAG, "handleException: e ="+ex.toString());

                            // On failure the intercepted request can be answered with a short HTML
                            // body holding the failure text instead of the real resource.
                            String result = "请求失败！";
                            responseHolder[0] = new WebResourceResponse(
                                    "text/html",
                                    "utf-8",
                                    new ByteArrayInputStream(result.getBytes()));
                        }

                        @Override
                        protected void updateUI(final String s) throws Exception {
                            Log.d(TAG, "updateUI:  s ="+s);

                            if(!s.equals("true")){
                                Log.d(TAG, "updateUI: 33333333333333...........");

                                Intent intent = new Intent(ZfView.this, OrderPage.class);
                                intent.putExtra("type","2");
                                startActivity(intent);

                            }else{
                                responseHolder[0] = null;
                            }
                        }
                    };
                    doObservable(observable, callback, "0", 3, 3);
                    // The response is whatever the callback had stored when doObservable returned;
                    // if nothing was stored, null lets the WebView load the URL itself.
                    response = responseHolder[0];
                }else{

                    Log.d(TAG, "shouldInterceptRequest: url ==" +url);

                    response = super.shouldInterceptRequest(view, url);
                }

                return response;

            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                System.err.println("onPageStarted:" + url);

                if(url.endsWith("page/fail")){
                    Log.d(TAG, "onPageStarted: fail ==");

                    ActivityManager.finishActivityByName(ZfView.class.getName());
                    Intent intent = new Intent(ZfView.this, OrderPage.class);
                    intent.putExtra("type","3");
                    startActivity(intent);

                }else if(url.endsWith("page/success")){
                    Log.d(TAG, "onPageStarted: success == ");
                    ActivityManager.finishActivityByName(ZfView.class.getName());
                    Intent intent = new Intent(ZfView.this, OrderPage.class);
                    intent.putExtra("type","3");
                    startActivity(intent);

                }else if(url.contains("page/weixin?prepayid=") && url.contains("partnerid=") && url.contains("")){

                    Log.d(TAG, "onPageStarted: weixin ==");
                    ActivityManager.finishActivityByName(ZfView.class.getName());
                    Intent intent = new Intent(ZfView.this, WXPayEntryActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }

                // The base callback runs after the redirect decision, including when this activity
                // has just been finished.
                super.onPageStarted(view, url, favicon);
            }

            // Every navigation is reloaded in this same WebView, and returning true stops any
            // other handling of it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    view.loadUrl(request.getUrl().toString());
                else
                    view.loadUrl(request.toString());
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with certificate errors are not loaded.
                handler.cancel();
            }
        });

        WebSettings webSettings = zfjn_webview.getSettings();
        // JavaScript is needed for the page's alerts and payment redirects.
        webSettings.setJavaScriptEnabled(true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the payment page, finishes this activity, and brings OrderPage forward,
        // clearing any activities above it; returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            ActivityManager.finishActivityByName(ZfView.class.getName());
            Intent intentFile = new Intent(ZfView.this,
                    OrderPage.class);
            intentFile
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentFile);
            return true;
        } else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void initializData() {

    }

}
