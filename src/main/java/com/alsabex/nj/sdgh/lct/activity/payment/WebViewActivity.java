/*
 * Shows a web page in a WebView, taking its address from the "loadUrl" extra of the launching
 * intent, and closes itself when the page requests a success or fail result URL. JavaScript is
 * enabled. Page alerts appear as native dialogs that must be confirmed, and pages with SSL errors
 * are not loaded. Only these two clients control behaviour; there is no network layer of its own
 * (setupRetrofit returns null) and no data to initialize.
 */
package com.alsabex.nj.sdgh.lct.activity.payment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;

import retrofit2.Retrofit;

public class WebViewActivity extends AppBaseRetrofitActivity {

    private static final String TAG = "WebViewActivity";
    private WebView webView_nongHang;
    private String loadUrl;

    @Override
    protected Retrofit setupRetrofit() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.webview_activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupView() {
        // The caller must supply the "loadUrl" string extra; the value is loaded as-is with no
        // check.
        loadUrl = getIntent().getStringExtra("loadUrl");

        webView_nongHang = (WebView)this.findViewById(R.id.vebview_nonghang);

        webView_nongHang.loadUrl(loadUrl);

        webView_nongHang.getSettings().setUseWideViewPort(true);
        webView_nongHang.getSettings().setLoadWithOverviewMode(true);

        WebSettings webSettings = webView_nongHang.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView_nongHang.setWebChromeClient(new WebChromeClient(){

            // The web page is blocked until result.confirm() runs, so the dialog cannot be
            // cancelled and offers only the confirm button.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result){

                Log.d(TAG,"onJsAlert: 1111111111111");

                // 网页的alert需用原生对话框显示，并在确认后回调result
                new AlertDialog.Builder(WebViewActivity.this)
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .show();

                // Returning true tells the WebView the alert was handled here, so it shows no
                // dialog of its own.
                return true;
            }
        });

        webView_nongHang.setWebViewClient(new WebViewClient(){

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.d(TAG, "shouldInterceptRequest: url="+url);

                if (url.endsWith("page/success") || url.endsWith("page/fail")) {
                    Log.d(TAG, "shouldInterceptRequest: 关闭webview页面..........");
                    ActivityManager.finishActivityByName(WebViewActivity.class.getName());
                }
                // After finishing the activity the request still goes through the default
                // handling, which lets the WebView fetch it normally.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d(TAG, "onReceivedSslError: 33333333333333");
                // Cancelling the handler stops loading any page whose certificate fails
                // validation.
                handler.cancel();
            }
        });

    }

    @Override
    protected void initializData() {

    }
}
