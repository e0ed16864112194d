/*
 * Lets the user pick one of up to four payment channels for an order, starts that channel's
 * payment, and checks the result with the server afterwards. setupView reads the order number, ids
 * and URLs held by LctApplication. It then fetches the enabled channels from the load URL, stores
 * the returned payment URL and shows a row for each listed channel. A tap on a row stores its
 * channel code in key; the next button then requests a payment order from paymentUrl + key and
 * hands the reply to a web page, the UnionPay control or UnifyPayPlugin. A successful handoff, or
 * a UnionPay success result, sets isOk, so the next onResume fetches the status-check address,
 * queries the order and, on success, moves to the river or order page.
 */
package com.alsabex.nj.sdgh.lct.activity.payment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.activity.login.RiverActivity;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.DialogUtils;
import com.alsabex.nj.sdgh.lct.common.LctUtil;
import com.alsabex.nj.sdgh.lct.entiy.PaymentItem;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * Overrides getLayoutId, setupView and initializData from AppBaseRetrofitActivity. Every request
 * here goes through AsyncHttpClient with hand-parsed JSON, and each reply carries a code string
 * where "0000" marks success.
 */
public class PaymentActivity extends AppBaseRetrofitActivity implements View.OnClickListener {
    private static final String TAG = "PaymentActivity";
    private RelativeLayout payment_rl_next;
    /**
     * Selection markers, one per channel row, swapped between the default and the selected image.
     */
    private ImageView payment_select_weixin;
    private ImageView payment_select_zhifubao;
    private ImageView payment_select_yinlian;
    private ImageView payment_select_nonghang;
    /**
     * Channel rows; in this class their visibility changes only when the channel list reply
     * arrives.
     */
    private RelativeLayout payment_rl_weixin;
    private RelativeLayout payment_rl_zhifubao;
    private RelativeLayout payment_rl_nonghang;
    private RelativeLayout payment_rl_yinlian;
    private NavigationBar navBar;
    /**
     * Channel code of the selected row, "" until a row is tapped. It is appended to paymentUrl and
     * also sent as payType in the status query, so it must still hold the paid channel when that
     * query runs.
     */
    private String key = "";
    /**
     * URL that returns the enabled channels, read from the application in setupView.
     */
    private String loadUrl;
    private String orderNo;
    private String zfjnId;
    private String payeeId;
    /**
     * Prefix for order requests, taken from the url field of the channel list reply; it stays null
     * until that reply arrives with code "0000".
     */
    private String paymentUrl;
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Created in setupView and used only to test whether the WeChat app is installed.
     */
    private IWXAPI api;
    /**
     * Set when a payment has been handed to another app or page. onResume reads it to decide
     * whether to query the payment status, and the status query clears it on either outcome.
     */
    private boolean isOk = false;
    private String query_url;

    /**
     * Channels from the last successful list reply, rebuilt on each such reply and used only to
     * choose which rows to show.
     */
    ArrayList<PaymentItem> listTypes;

    @Override
    protected Retrofit setupRetrofit() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        // Status bar styling is applied here, so it takes effect whenever the layout id is
        // requested.
        Common.setStatusBarNoColor(this);

        return R.layout.activity_payment;
    }

    private static final int LOCATION_INDEX = 1;

    @Override
    protected void setupView() {
        // Must exist before the next button can reach selectWxPay, which reads it.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        navBar = findViewById(R.id.payment_detail_navbar);
        navBar.setTitle("支付方式");
        navBar.hideHomeButton();
        payment_rl_next = findViewById(R.id.payment_rl_next);
        payment_rl_weixin = findViewById(R.id.payment_rl_weixin);
        payment_rl_zhifubao = findViewById(R.id.payment_rl_zhifubao);
        payment_rl_yinlian = findViewById(R.id.payment_rl_yinlian);
        payment_rl_nonghang = findViewById(R.id.payment_rl_nonghang);

        payment_select_weixin = findViewById(R.id.payment_select_weixin);
        payment_select_zhifubao = findViewById(R.id.payment_select_zhifubao);
        payment_select_yinlian = findViewById(R.id.payment_select_yinlian);
        payment_select_nonghang = findViewById(R.id.payment_select_nonghang);

        // One listener, onClick, handles the next button and all four channel rows, which it tells
        // apart by view id.
        payment_rl_next.setOnClickListener(this);
        payment_rl_weixin.setOnClickListener(this);
        payment_rl_zhifubao.setOnClickListener(this);
        payment_rl_yinlian.setOnClickListener(this);
        payment_rl_nonghang.setOnClickListener(this);

        // Any exception while reading the application values or starting the request is only
        // printed, leaving paymentUrl null and no row made visible.
        try {
            loadUrl = LctApplication.getInstance().getZfUrl();
            orderNo = LctApplication.getInstance().getOrderNo();
            zfjnId = LctApplication.getInstance().getZfjnId();
            payeeId = LctApplication.getInstance().getPayeeId();

            query_url = LctApplication.getInstance().getUrl();

            AsyncHttpClient client = new AsyncHttpClient();
            // The request runs asynchronously; until its success callback fills paymentUrl, the
            // next button has no order URL to use.
            client.get(loadUrl, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // A failed list request is only logged; the user sees no message and no row is
                    // shown.
                    android.util.Log.d(TAG, "onFailure: s=" + s);
                }

                @Override
                public void onSuccess(int status, Header[] headers, String s) {
                    // A success callback with any status other than 200 is ignored.
                    if (status == 200) {
                        android.util.Log.d(TAG, "onSuccess: s =" + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            String code = object.getString("code");
                            // Only "0000" builds the list; any other code shows a
                            // payment-not-enabled dialog and leaves paymentUrl unset.
                            if ("0000".equals(code)) {
                                listTypes = new ArrayList<>();
                                // paymentUrl is stored before types is read, so it stays set even
                                // if a later field in the types array is malformed.
                                paymentUrl = object.getString("url");
                                JSONArray jsonArray = object.getJSONArray("types");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject objItem = (JSONObject) jsonArray.get(i);
                                    String name = objItem.getString("name");
                                    String value = objItem.getString("value");
                                    // This local key shadows the field, so reading the list never
                                    // changes the selected channel.
                                    String key = objItem.getString("key");
                                    PaymentItem item = new PaymentItem();
                                    item.setName(name);
                                    item.setKey(key);
                                    item.setValue(value);
                                    listTypes.add(item);
                                }
                                Log.d(TAG, "onSuccess: listTypes =" + listTypes);
                                // Each listed name among WX, NH, YL and ZFB makes its row visible;
                                // unknown names are skipped and duplicates just set visibility
                                // again. For example, a reply whose types are named WX and YL
                                // shows only the WeChat and UnionPay rows.
                                for (int i = 0; i < listTypes.size(); i++) {
                                    if ("WX".equals(listTypes.get(i).getName())) {
                                        payment_rl_weixin.setVisibility(View.VISIBLE);
                                    }
                                    if ("NH".equals(listTypes.get(i).getName())) {
                                        payment_rl_nonghang.setVisibility(View.VISIBLE);
                                    }
                                    if ("YL".equals(listTypes.get(i).getName())) {
                                        payment_rl_yinlian.setVisibility(View.VISIBLE);
                                    }
                                    if ("ZFB".equals(listTypes.get(i).getName())) {
                                        payment_rl_zhifubao.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                DialogUtils.show(PaymentActivity.this, "支付未开启");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing field or a malformed body lands here and shows the generic
                            // error string.
                            DialogUtils.show(PaymentActivity.this, getString(R.string.error));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        // After a return from WebViewActivity or a payment app with isOk set, the status check
        // starts; with isOk false, a resume does nothing more.
        super.onResume();
        Log.d(TAG, "onResume: .....###############......... #########.......");
        if (isOk){
            getCheckAddress();
        }
    }

    /**
     * Fetches the address of the status query from the application's Retrofit base URL plus
     * data/access/getCheckAddress, then passes it to querySelectStatus. Neither failure here nor a
     * non-"0000" reply clears isOk, so the next onResume repeats the check.
     */
    private void getCheckAddress() {
        DialogUtils.showProgressDialog(this, "", "请稍等....");
        String getCheckAddressUrl = ((LctApplication) getApplication()).retrofit.baseUrl() + "data/access/getCheckAddress";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(getCheckAddressUrl, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.d(TAG, "onFailure: s=" + s);
                Log.d(TAG, "onFailure: i=" + i);
                DialogUtils.dismissProgressDialog();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Dismissed before parsing, so the dialog closes even when the body is not JSON.
                DialogUtils.dismissProgressDialog();
                if (i == 200) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        String code = obj.getString("code");
                        Log.d(TAG, "onSuccess: code=" + code);
                        // Only "0000" continues to the status query; any other code shows the
                        // server's code and message.
                        if ("0000".equals(code)) {
                            String data = obj.getString("data");
                            Log.d(TAG, "onSuccess: data=" + data);
                            Log.d(TAG, "onSuccess: 银联支付完成以后查询支付状态..............");
                            querySelectStatus(data);
                        } else {
                            String msg = obj.getString("msg");
                            DialogUtils.show(PaymentActivity.this, "code=" + code + ";msg=" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 支付成功之后调用
     */
    private void querySelectStatus(String data) {
        // For example, data "D", orderNo "N" and key "1" give D?orderNo=N&payType=1.
        String queryUrl = data + "?orderNo=" + orderNo + "&payType=" + key;
        Log.d(TAG, "querySelectStatus: queryUrl=" + queryUrl);
        Log.d(TAG, "querySelectStatus: key =" +key);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(queryUrl, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.d(TAG, "onFailure: s =" + s);
                Log.d(TAG, "onFailure: code =" + i);
                // Clearing isOk on both outcomes means one handoff triggers at most one status
                // query, even when this request fails.
                isOk = false;
                DialogUtils.dismissProgressDialog();
            }

            @Override
            public void onSuccess(int code, Header[] headers, String s) {
                Log.d(TAG, "onSuccess: code =" + code);
                Log.d(TAG, "onSuccess: s =" + s);
                isOk = false;
                DialogUtils.dismissProgressDialog();
                if (code == 200) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        String code1 = obj.getString("code");
                        String msg = obj.getString("msg");
                        // With "0000" the server message is shown and the screen is left; any
                        // other code shows code and message and keeps this screen, with isOk
                        // already cleared.
                        if ("0000".equals(code1)) {
                            String data = obj.getString("data");
                            Log.d(TAG, "onSuccess: data= " + data);
                            DialogUtils.show(PaymentActivity.this, msg);
                            // Order numbers containing ZSH return to RiverActivity. All others go
                            // to OrderPage and notify OrderPage and HomeMenu through their main
                            // handlers with what set to 1.
                            if (orderNo.contains("ZSH")) {
                                // Finishes this activity by class name through ActivityManager
                                // before starting the next screen. FLAG_ACTIVITY_CLEAR_TOP brings
                                // a running instance of the target to the top and closes
                                // activities above it.
                                ActivityManager.finishActivityByName(PaymentActivity.class.getName());
                                Intent intent = new Intent(PaymentActivity.this, RiverActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                ActivityManager.finishActivityByName(PaymentActivity.class.getName());
                                Intent intent = new Intent(PaymentActivity.this, OrderPage.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                // Each handler gets its own Message, since one Message cannot be
                                // queued twice.
                                Message msgOrderItem = new Message();
                                msgOrderItem.what = 1;
                                OrderPage.getMainHandler().sendMessage(msgOrderItem);

                                Message msgMenuItem = new Message();
                                msgMenuItem.what = 1;
                                HomeMenu.getMainHandler().sendMessage(msgMenuItem);
                                Log.d(TAG, "onSuccess: 通知订单列表更新数据............");
                            }

                        } else {
                            DialogUtils.show(PaymentActivity.this, "code:" + code1 + ",msg:" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.show(PaymentActivity.this, getString(R.string.error));
                    }
                }
            }
        });
    }

    @Override
    protected void initializData() {

    }

    @Override
    public void onClick(View v) {
        // Row taps only record the channel code and move the selection marker; nothing is sent
        // until the next button is tapped.
        switch (v.getId()) {
            case R.id.payment_rl_nonghang:
                key = "2";
                // defaultDrawable resets all four markers first, so at most one row shows as
                // selected.
                defaultDrawable();
                payment_select_nonghang.setImageResource(R.drawable.payment_xuanzhong);
                break;
            case R.id.payment_rl_weixin:
                key = "3";
                defaultDrawable();
                payment_select_weixin.setImageResource(R.drawable.payment_xuanzhong);
                break;
            case R.id.payment_rl_zhifubao:
                key = "90";
                defaultDrawable();
                payment_select_zhifubao.setImageResource(R.drawable.payment_xuanzhong);
                break;
            case R.id.payment_rl_yinlian:
                key = "1";
                defaultDrawable();
                payment_select_yinlian.setImageResource(R.drawable.payment_xuanzhong);
                break;
            case R.id.payment_rl_next:
                // When LctUtil.isDoubleClick returns true, the tap is ignored.
                if (!LctUtil.isDoubleClick()) {
                    if ("".equals(key)) {
                        DialogUtils.show(PaymentActivity.this, "请选择支付方式");
                    } else {
                        //key = 1 表示 银联支付、key = 2 表示农行支付 、 key = 90 支付宝支付 、 key = 3 微信支付
                        if ("3".equals(key)) {
                            //微信支付
                            selectWxPay();
                        }
                        // key holds a single value, so at most one of these branches runs.
                        if ("90".equals(key)) {
                            //支付宝支付
                            selectAliPay();
                        }
                        if ("1".equals(key)) {
                            //银联支付 （云闪付）
                            selectUnionPay();
                        }
                        if ("2".equals(key)) {
                            //农行支付（点击跳转——》webviewActivity）
                            selectHongHang();
                        }
                    }
                }


                break;
        }
    }

    /**
     * Requests an order for the NH channel from paymentUrl + key, for example "P" + "2" = P2, and
     * opens the returned data URL in WebViewActivity.
     */
    private void selectHongHang() {
        Log.d(TAG, "selectHongHang: key=" + key);
        AsyncHttpClient client = new AsyncHttpClient();
        String zhiFuUrl = paymentUrl + key;
        Log.d(TAG, "selectHongHang: zhiFuUrl=" + zhiFuUrl);
        client.get(zhiFuUrl, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                android.util.Log.d(TAG, "onFailure: s =" + s);
                // A failed request clears isOk, so no status check follows on resume.
                isOk = false;
            }

            @Override
            public void onSuccess(int code, Header[] headers, String s) {
                android.util.Log.d(TAG, "onSuccess: i=" + code);
                android.util.Log.d(TAG, "onSuccess:selectHongHang ###### s=" + s);
                if (code == 200) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        Log.d(TAG, "onSuccess: obj=" + obj);
                        if (obj != null) {
                            String code1 = obj.getString("code");
                            if ("0000".equals(code1)) {
                                // Set before startActivity, so the flag is already true when
                                // onResume runs after the page closes.
                                isOk = true;
                                Log.d(TAG, "onSuccess: 农行支付方式 ### isOk =" + isOk);
                                String data = obj.getString("data");
                                Intent intent = new Intent(PaymentActivity.this, WebViewActivity.class);
                                intent.putExtra("loadUrl", data);
                                startActivity(intent);
                            } else {
                                String msg = obj.getString("msg");
                                Log.d(TAG, "onSuccess: 农行支付 msg=" + msg);
                                DialogUtils.show(PaymentActivity.this, "code=" + code1 + "msg:" + msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 银联支付
     */
    private void selectUnionPay() {
        // The reply nests JSON inside strings: data holds an object whose appPayRequest holds
        // another object carrying tn, which is passed to UPPayAssistEx.startPay. Unlike the other
        // channels, isOk is not set here; onActivityResult sets it from the control's result.
        AsyncHttpClient client = new AsyncHttpClient();
        String zhifuUrl = paymentUrl + key;
        Log.d(TAG, "selectUnionPay: zhifuUrl= " + zhifuUrl);
        client.get(zhifuUrl, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.d(TAG, "onFailure: s =" + s);
                isOk = false;
            }

            @Override
            public void onSuccess(int status, Header[] headers, String s) {
                if (status == 200) {
                    Log.d(TAG, "onSuccess: s= " + s);
                    try {
                        JSONObject object = new JSONObject(s);
                        if (object != null) {
                            String code = object.getString("code");
                            if ("0000".equals(code)) {
                                String data = object.getString("data");
                                JSONObject obj = new JSONObject(data);
                                if (obj != null) {
                                    String appPayRequest = obj.getString("appPayRequest");
                                    JSONObject objItem = new JSONObject(appPayRequest);
                                    if (objItem != null) {
                                        String tn = objItem.getString("tn");
                                        Log.d(TAG, "onSuccess: tn= " + tn);
                                        // onActivityResult reads this payment's outcome from the
                                        // pay_result extra.
                                        UPPayAssistEx.startPay(PaymentActivity.this, null, null, tn, "00");
                                        Log.d(TAG, "onSuccess: 云闪付支付  tn=" + tn);
                                    }
                                }
                            } else {
                                String msg = object.getString("msg");
                                Log.d(TAG, "onSuccess: 云闪付支付 msg=" + msg);
                                DialogUtils.show(PaymentActivity.this, "code:" + code + ", msg:" + msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void selectAliPay() {
        // When no app handles the alipays URI, the user gets a dialog and no order is requested.
        boolean res = isAliPayInstalled(this);
        if (res) {
            AsyncHttpClient client = new AsyncHttpClient();
            String zhifuUrl = paymentUrl + key;
            Log.d(TAG, "selectAliPay: zhifuUrl= " + zhifuUrl);
            client.get(zhifuUrl, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    android.util.Log.d(TAG, "onFailure: s =" + s);
                    isOk = false;
                }

                @Override
                public void onSuccess(int status, Header[] headers, String s) {
                    if (status == 200) {
                        android.util.Log.d(TAG, "onSuccess: s=" + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object != null) {
                                String code = object.getString("code");
                                if ("0000".equals(code)) {

                                    String data = object.getString("data");
                                    Log.d(TAG, "onSuccess: data=" + data);
                                    JSONObject obj = new JSONObject(data);
                                    if (obj != null) {
                                        // appPayRequest is handed to the plugin as payData without
                                        // being parsed further.
                                        String appPayRequest = obj.getString("appPayRequest");
                                        Log.d(TAG, "onSuccess: appPayRequest=" + appPayRequest);
                                        // Set before the plugin call, so the resume after the
                                        // payment app returns runs the status check.
                                        isOk = true;

                                        UnifyPayRequest payRequest = new UnifyPayRequest();
                                        // "02" 为支付宝渠道
                                        payRequest.payChannel = "02";
                                        payRequest.payData = appPayRequest;
                                        UnifyPayPlugin.getInstance(PaymentActivity.this).sendPayRequest(payRequest);
                                    }
                                } else {
                                    String msg = object.getString("msg");
                                    Log.d(TAG, "onSuccess: 银联支付（支付宝） msg=" + msg);
                                    DialogUtils.show(PaymentActivity.this, "code:" + code + ", msg:" + msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        } else {
            showAboutDialog("提示", "请先安装支付宝客户端，再使用支付宝支付！");
        }

    }

    /**
     * 微信支付
     */
    private void selectWxPay() {
        // Gates the request on the WeChat app being installed, the same way the Alipay check does.
        boolean flag = api.isWXAppInstalled();
        if (flag) {
            AsyncHttpClient client = new AsyncHttpClient();
            String zhifuUrl = paymentUrl + key;
            Log.d(TAG, "selectWxPay: zhifuUrl=" + zhifuUrl);
            client.get(zhifuUrl, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    android.util.Log.d(TAG, "onFailure: s =" + s);
                    isOk = false;
                }

                @Override
                public void onSuccess(int status, Header[] headers, String s) {
                    if (status == 200) {
                        android.util.Log.d(TAG, "onSuccess: s=" + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            Log.d(TAG, "onSuccess: object=" + object.toString());
                            String code = object.getString("code");
                            if ("0000".equals(code)) {

                                String data = object.getString("data");
                                android.util.Log.d(TAG, "onSuccess:###### data= " + data);
                                JSONObject obj = new JSONObject(data);
                                if (data != null) {
                                    String appPayRequest = obj.getString("appPayRequest");
                                    android.util.Log.d(TAG, "onSuccess: appPayRequest=" + appPayRequest);
                                    isOk = true;

                                    UnifyPayRequest payRequest = new UnifyPayRequest();
                                    // "01" 为微信渠道
                                    payRequest.payChannel = "01";
                                    payRequest.payData = appPayRequest;
                                    UnifyPayPlugin.getInstance(PaymentActivity.this).sendPayRequest(payRequest);
                                }
                            } else {
                                String msg = object.getString("msg");
                                android.util.Log.d(TAG, "onSuccess:银联支付（微信） msg=" + msg);
                                DialogUtils.show(PaymentActivity.this, "code:" + code + ", msg:" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

        } else {
            showAboutDialog("提示", "请先安装微信客户端，再使用微信支付！");
        }
    }

    /**
     * Returns true when some installed activity resolves an ACTION_VIEW intent for the alipays
     * URI; resolveActivity returns null when none does.
     */
    public static boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        boolean isInstalled = componentName != null;
        return isInstalled;
    }

    /**
     * One-button dialog used for the missing-app messages.
     */
    private void showAboutDialog(String title, String message) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton(R.string.login_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int which) {
                ad.create().dismiss();
            }
        });
        ad.show();

    }

    /**
     * Puts the default image on all four markers; callers then set the chosen one.
     */
    private void defaultDrawable() {
        payment_select_zhifubao.setImageResource(R.drawable.payment_moren);
        payment_select_weixin.setImageResource(R.drawable.payment_moren);
        payment_select_yinlian.setImageResource(R.drawable.payment_moren);
        payment_select_nonghang.setImageResource(R.drawable.payment_moren);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // No key is handled here; every key takes the default path.
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers this result before onResume, so a success that sets isOk here is seen
        // by the onResume that follows.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:   requestCode=" + requestCode + ",resultCode=" + resultCode + "data = " + data);
        Log.d(TAG, "onActivityResult: 处理银联云闪付手机支付控件返回的支付结果 ........");
        // With no data intent nothing changes, so isOk keeps its earlier value.
        if (data != null) {
            String result = data.getExtras().getString("pay_result");
            Log.d(TAG, "onActivityResult: result =" + result);
            String msg;
            // pay_result is compared ignoring case: success sets isOk, fail and cancel clear it,
            // each shows a message, and any other value changes nothing.
            if (result.equalsIgnoreCase("success")) {
                // isOk 已设置，随后的 onResume 查询支付状态
                isOk = true;
                msg = "云闪付支付成功";
                DialogUtils.show(this, msg);

            } else if (result.equalsIgnoreCase("fail")) {
                msg = "云闪付支付失败！";
                DialogUtils.show(this, msg);
                isOk = false;
            } else if (result.equalsIgnoreCase("cancel")) {
                isOk = false;
                msg = "用户取消了云闪付支付";
                DialogUtils.show(this, msg);
            }


        }
    }
}
