/*
 * Starts a payment for one order and routes the user to the next page based on the result. The
 * intent extra "type" picks the provider: for WeChat, the "data" query string becomes a PayReq
 * sent through the IWXAPI. For Alipay, "data" goes to the SDK on a background thread, and the
 * result comes back through mHandler. After an Alipay success, refreshPayStatus asks the server
 * about the order and opens either PaymentResult or OrderPage. initializData uses api from
 * setupView, and refreshPayStatus uses the orderNo field from initializData, so setupView must run
 * before initializData.
 */
package com.alsabex.nj.sdgh.lct.activity.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TOrder;
import com.alsabex.nj.sdgh.lct.service.OrderService;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.utils.ActivityUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class PayWaittingPage extends AppBaseRetrofitActivity {


    private static final String TAG = "PayWaittingPage";

    @Override
    protected Retrofit setupRetrofit() {
        // The retrofit instance belongs to the application object, so services created on this
        // page share its base URL and setup.
        return ((LctApplication) this.getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        // The status bar is styled as a side effect of returning the layout id.
        Common.setStatusBarNoColor(this);
        return R.layout.activity_paywaitting_page;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initializData() {

        Intent intent = getIntent();
        // The extras "type", "data" and "orderNo" are read without null checks, so callers must
        // supply all three.
        String type = intent.getStringExtra("type").toString();
        String data = intent.getStringExtra("data").toString();
        // orderNo is kept in a field because refreshPayStatus later compares the server's answer
        // against it.
        orderNo = intent.getStringExtra("orderNo").toString();
        if("wx".equals(type)){

            Map<String,String> params = new HashMap<String, String>();
            // "data" is read as key=value pairs joined by '&'. For example, "appid=A&sign=S" gives
            // {appid=A, sign=S}, and a repeated key keeps its last value.
            String[] kvs = data.split("&");
            for(String kv:kvs ) {
                String[] keyValue = kv.split("=");
                params.put(keyValue[0],keyValue[1]);
            }
            //组装微信支付所需要的参数
            PayReq req = new PayReq();
            // Keys are looked up in lowercase, as they appear in the data string, and a missing
            // key leaves its PayReq field null.
            req.appId = params.get("appid");
            req.partnerId = params.get("partnerid");
            req.prepayId = params.get("prepayid");
            req.nonceStr = params.get("noncestr");
            req.timeStamp = params.get("timestamp");
            req.packageValue = params.get("package");
            req.sign = params.get("sign");

            req.extData = "app data"; // optional
            // The request goes to WeChat, and no result of this call is handled in this class.
            api.sendReq(req);

        } else if("alipay".equals(type)) {

            // A final local holds the order string so the anonymous Runnable can capture it.
            final String orderInfo = data;

            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(PayWaittingPage.this);
                    // payV2 blocks until the Alipay flow ends, so it runs on a separate thread
                    // rather than the UI thread.
                    Map<String,String> result = alipay.payV2(orderInfo,true);

                    // The result map is posted to mHandler, so the follow-up UI work runs on the
                    // handler's thread and not on the pay thread.
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    @Override
    protected void setupView() {
        // orderService is created from the shared retrofit. The static instance field then points
        // at this page.
        orderService = retrofit.create(OrderService.class);
        instance = this;
        if(api == null) {
            // The null check keeps one IWXAPI per activity object if setupView runs again.
            api = WXAPIFactory.createWXAPI(this, APP_ID);
        }
    }

    private void goBackOrderPage() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 通过接口查询支付结果
    private void refreshPayStatus() {

        // The query URL keeps everything before "mpm-view" in the base URL and adds the pay-query
        // path. For a base of "<host>/mpm-view/" and order A1, this gives
        // "<host>/pmp-integrate/pay/query/set?orderNo=A1&payType=90".
        String baseUrl = retrofit.baseUrl().toString();
        int index = baseUrl.indexOf("mpm-view");
        String url = baseUrl.substring(0, index);
        String queryUrl = url + "pmp-integrate/pay/query/set?orderNo=" + orderNo + "&payType=90";
        Log.d(TAG,"refreshPayStatus: url =" + queryUrl);
        // The query is sent with AsyncHttpClient and a full URL instead of a retrofit service,
        // because the path lies outside retrofit's base path.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(queryUrl, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.d(TAG,"onFailure: code =" + i + "s = " + s);
                // On failure, a toast is shown, this page is closed and OrderPage is opened.
                ActivityUtils.show(PayWaittingPage.this,"请稍后");
                ActivityManager.finishActivityByName(PayWaittingPage.class.getName());
                Intent intent = new Intent(PayWaittingPage.this, OrderPage.class);
                startActivity(intent);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.d(TAG,"onSuccess: code =" + i );
                Log.d(TAG,"onSuccess: result = " + s);
                // Only an HTTP 200 body is parsed, and any other status goes to the failure path
                // below.
                if(i == 200) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        String code = obj.getString("code");

                        // Only the response code "0000" counts as a successful query.
                        if("0000".equals(code)) {
                            String dataObj = obj.getString("data");
                            if(dataObj != null && !"".equals(dataObj)) {
                                // Backslashes are stripped so that escaped JSON text can be
                                // parsed. For example, {\"orderNo\":\"A1\"} becomes
                                // {"orderNo":"A1"}.
                                if(dataObj.contains("\\")) {
                                    dataObj = dataObj.replace("\\","");
                                }

                                String resultOrderNo = new JSONObject(dataObj).getString("orderNo");
                                // The page moves on only when the server echoes this page's order
                                // number. PaymentResult is then opened with CLEAR_TOP.
                                if (resultOrderNo.equals(orderNo)) {
                                    ActivityManager.finishActivityByName(PayWaittingPage.class.getName());
                                    Intent intent = new Intent(PayWaittingPage.this, PaymentResult.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    return;
                                }
                            } else {
                                // An empty data field sends the user back to OrderPage. Unlike
                                // goBackToOrderPage, this path does not use CLEAR_TOP.
                                ActivityUtils.show(PayWaittingPage.this,"请稍后");
                                ActivityManager.finishActivityByName(PayWaittingPage.class.getName());
                                Intent intent = new Intent(PayWaittingPage.this, OrderPage.class);
                                startActivity(intent);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error is only printed, and control then falls through to the
                        // failure call below.
                        e.printStackTrace();
                    }
                }
                // Any other answer (another status, code or order number) is handled as a failure,
                // so the user is not left on this page.
                onFailure(i, headers, s, null);
            }
        });
    }

    // 处理支付宝支付结果
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the map returned by payV2 on the pay thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    // The status decides the branch. Any value other than the one checked below,
                    // including null, is treated as a cancellation.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        //进行查询操作
                        refreshPayStatus();


                    } else {

                        ActivityUtils.show(PayWaittingPage.this, "您已取消支付");
                        // A cancelled or failed Alipay payment skips the server query and returns
                        // straight to the order page.
                        goBackToOrderPage();
                    }
                    break;
                case MSG_HANDLE_RETURN_MAIN:

                    break;
                case MSG_HANDLE_RETURN_ORDER_DETAILS:

                    break;
                default:
                    break;
            }
        }

    };

    private void goBackToOrderPage() {
        // This page is finished before OrderPage starts. CLEAR_TOP also removes any activities
        // above an existing OrderPage in the task.
        ActivityManager.finishActivityByName(PayWaittingPage.class.getName());
        Intent intent = new Intent(PayWaittingPage.this, OrderPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Looks up one record by its id through orderService. On code "0000", it starts intentPayPage
     * with the returned data and the given order, using request code 1. Any other code shows the
     * server's message.
     */
    private void loadOrderDetails(String orderId, final TOrder order) {

        Map<String,String> map =new HashMap<String,String>();
        map.put("zfjnId",orderId);
        Observable<HttpRequst<Object>> observable = orderService.getZfjnByZfjnId(map);
        BaseObserver<HttpRequst<Object>> observer = new BaseObserver<HttpRequst<Object>>() {
            @Override
            protected String getUrl() {

                return "data/dzsb/getZfjnByZfjnId";
            }

            @Override
            protected String getFun() {
                return "loadOrderDetails";
            }

            @Override
            protected Context getActivityContext() {
                return PayWaittingPage.this;
            }

            @Override
            protected void handleException(ApiException e) {
                // Errors are passed to LctCommon and also reported to the user with the generic
                // error string.
                LctCommon.throwExce(e);
                ActivityUtils.show(PayWaittingPage.this, getString(R.string.error));

            }

            @Override
            protected void updateUI(HttpRequst<Object> response) throws Exception {

                String code = response.getCode();
                String msg = response.getMsg();
                String data = (String)response.getData();
                // The parsed object is not kept. The call only makes fastjson throw before any
                // extras are set if data is not valid JSON.
                com.alibaba.fastjson.JSONObject.parseObject(data);

                if("0000".equals(code)) {
                    intentPayPage.putExtra("data",data);
                    intentPayPage.putExtra("order",order);
                    startActivityForResult(intentPayPage,1);
                } else {
                    ActivityUtils.show(PayWaittingPage.this,msg );
                }
            }
        };

        doObservable(observable, observer,"0",3,3);

    }


    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private Timer timer = new Timer();


    /**
     * This is the message code the pay thread uses, so handleMessage can tell Alipay results
     * apart.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private int recLen=10;

    private static final int MSG_HANDLE_RETURN_MAIN = 2;
    private static final int MSG_HANDLE_RETURN_ORDER_DETAILS = 3;

    private static final int MSG_HANDLE_INIT_DATA = 1;
    /**
     * Set in setupView, this lets other classes reach the current waiting page.
     */
    public static PayWaittingPage instance;

    /**
     * Filled from the intent in initializData and compared with the server's orderNo in
     * refreshPayStatus.
     */
    private String orderNo;

    private Intent intentPayPage = null;
    private OrderService orderService;
}
