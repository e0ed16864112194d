/*
 * Shows one order from the intent's "order" object and "data" JSON. For an order whose status is
 * not "1", it also lets the user pick an invoice and start payment. setupView binds the views and
 * the invoice yes/no radio, then initializData fills them, so the views must be bound first. The
 * invoice row opens FpPage, and onActivityResult copies the chosen invoice onto order. The pay
 * button runs payWeb, which chains four requests and then opens PaymentActivity, shows a dialog,
 * or returns to OrderPage. A static click counter under a lock blocks repeat pay taps until the
 * page resumes or the chain fails.
 */
package com.alsabex.nj.sdgh.lct.activity.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.activity.other.FpPage;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TFp;
import com.alsabex.nj.sdgh.lct.entiy.TOrder;
import com.alsabex.nj.sdgh.lct.entiy.TPay;
import com.alsabex.nj.sdgh.lct.service.OrderService;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.datastore.Database;
import com.alsabex.nj.toolutils.utils.ActivityUtils;
import com.alsabex.nj.toolutils.utils.oldUtils.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class OrderPayPage extends AppBaseRetrofitActivity {
    private static final String TAG = "OrderPayPage";
    /**
     * Filled from the intent extra "order" in initializData. Its syyp, fpdwmc, fpId, fpmc and
     * nsrsbh fields carry the invoice choice to step two of payWeb.
     */
    private TOrder order = null;
    private NavigationBar navBar = null;
    private Intent intent = null;
    private LinearLayout fp_layout;
    private RadioGroup radioGroup;
    private TextView fp_syyp;
    private TextView fp_title;
    private TextView order_no;
    private TextView order_time;
    private TextView order_payee;
    private TextView order_remarks;
    private TextView order_total_amount;
    private ListView order_details;
    private RelativeLayout fp_mc_layout;
    private RelativeLayout fp_sbm_layout;
    private TextView fp_show_mc_text;
    private TextView fp_show_sbm_text;
    private Database database;
    private OrderService orderService;
    private CommonAdapter<JSONObject> commonAdapter;

    /**
     * Static, so every instance of this page shares it, and 0 means a pay tap is allowed. The pay
     * button sets it to 1. onResume and payWeb's handleException set it back to 0, but a result
     * delivered to updateUI leaves it at 1.
     */
    private static int clickTimes = 0;

    /**
     * Guards the second check of clickTimes, so two taps that both pass the first check still
     * start payWeb only once.
     */
    private static final Object lock = new Object();

    private static final String PAY_OMPLETE_CODE = "1";

    private static final int MSG_HANDLE_INIT_LISTVIEW = 2;

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the pay button each time the page comes back to the foreground, for example
        // after returning from PaymentActivity.
        clickTimes = 0;
    }

    @Override
    protected void onDestroy() {
        // Lets go of this page and its views in the static view cache.
        if (OrderDetailsEnum.act.remove(this)) {
            // Clears the shared view map only when this page owned it; if another activity took
            // the cache over, its entries are left alone.
            OrderDetailsEnum.cacheView.clear();
        }
        super.onDestroy();
    }

    @Override
    protected Retrofit setupRetrofit() {
        // Uses the application's shared Retrofit instance; setupView builds OrderService from it.
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        // Applies the status bar style as a side effect of handing back the layout id.
        Common.setStatusBarNoColor(this);
        return R.layout.activity_order_pay_page;
    }

    @Override
    protected void initializData() {
        // Opens the LCT_DATA store, which onActivityResult reads invoice records from.
        database = Database.getDatabase(this, "LCT_DATA");
        final String data = getIntent().getStringExtra("data");

        // The "data" JSON carries zffs, sfyp, fpdwmc, nsrsbh and the fee list fymx for display. It
        // also carries czsId, which the pay button passes to payWeb.
        JSONObject jsonObject = JSONObject.parseObject(data);
        order = (TOrder) getIntent().getSerializableExtra("order");
        // Starts with no invoice requested; the radio group switches this between "1" and "0"
        // before paying.
        order.setSyyp("0");
        // type "0" marks a status "1" order shown read-only, and "1" marks one that can still be
        // paid; only "0" fills the invoice summary below. navBar, fp_syyp and the other fields
        // used here are assigned in setupView, so that must run before this method.
        String type = "";
        if ("1".equals(order.getStatus())) {
            type = "0";
            navBar.setTitle(getString(R.string.order_title_orderinfo));
            LinearLayout zffs = (LinearLayout) this.findViewById(R.id.zffs_layout);
            zffs.setVisibility(View.VISIBLE);
            TextView zffsText = (TextView) this.findViewById(R.id.zffs_text);
            // A missing zffs key shows an empty text instead of failing on toString.
            zffsText.setText(jsonObject.get("zffs") == null ? "" : jsonObject.get("zffs").toString());

            // Hides the pay area and the radio group, and shows the fixed invoice answer in their
            // place.
            OrderDetailsEnum.ORDERPAYLAYOUT.getLinearLayout(this).setVisibility(View.GONE);
            fp_syyp.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
        } else {
            type = "1";

            navBar.setTitle(getString(R.string.order_title_payinfo));

            OrderDetailsEnum.ORDERPAYLAYOUT.getLinearLayout(this).setVisibility(View.VISIBLE);

            // Only payable orders get the invoice picker. It opens FpPage with request code 1,
            // which onActivityResult checks for.
            fp_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Observable.just emits one empty string and makes no request. The observer
                    // only opens FpPage, on the main thread because of observeOn.
                    Observable<String> observable = Observable.just("");
                    BaseObserver<String> observer = new BaseObserver<String>() {
                        @Override
                        protected String getUrl() {
                            return null;
                        }

                        @Override
                        protected String getFun() {
                            return "getFp";
                        }

                        @Override
                        protected Context getActivityContext() {
                            return OrderPayPage.this;
                        }

                        @Override
                        protected void handleException(ApiException e) {
                            LctCommon.throwExce(e);
                            ActivityUtils.show(OrderPayPage.this, getString(R.string.error));
                        }

                        @Override
                        protected void updateUI(String result) throws Exception {
                            Intent fp = new Intent(OrderPayPage.this, FpPage.class);
                            fp.putExtra("type", "0");
                            startActivityForResult(fp, 1);
                        }
                    };
                    observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
                }
            });

            OrderDetailsEnum.ORDERPAY.getImageView(this).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击后的操作
                    if (clickTimes == 0) {
                        synchronized (lock) {
                            if (clickTimes == 0) {
                                clickTimes++;

                                // Built from the order id, order number and payee id. payWeb later
                                // sets the query address and the payment URL on this same object.
                                TPay tPay = new TPay(order.getId(), order.getOrderNo(), order.getPayeeId());
                                payWeb(tPay, jsonObject.getString("czsId"));
                            }
                        }
                    }

                }
            });


        }


        order_no.setText(order.getOrderNo());
        order_time.setText(order.getCreateTime());
        order_payee.setText(order.getPayeeName());
        order_remarks.setText(order.getRemarks());
        // The amount is appended directly after the currency label, so a label L and amount 12.5
        // give L12.5.
        order_total_amount.setText(getString(R.string.order_cny_label) + order.getAmount());

        if (type.equals("0")) {
            // A missing sfyp or "0" shows no; any other value, such as "1", shows yes.
            fp_syyp.setText(jsonObject.get("sfyp") == null ? getString(R.string.no) : jsonObject.get("sfyp").toString().equals("0") ? getString(R.string.no) : getString(R.string.yes));
            // The name and tax id rows are shown only when the answer is yes and fpdwmc is present
            // and not reported empty by CommonUtils.isNull. Otherwise they keep the visibility set
            // by the layout.
            if (fp_syyp.getText().toString().equals(getString(R.string.yes)) && jsonObject.get("fpdwmc") != null && !CommonUtils.isNull(jsonObject.get("fpdwmc").toString())) {
                fp_mc_layout.setVisibility(View.VISIBLE);
                fp_sbm_layout.setVisibility(View.VISIBLE);
                fp_show_mc_text.setText(jsonObject.get("fpdwmc") == null ? "" : jsonObject.get("fpdwmc").toString());
                fp_show_sbm_text.setText(jsonObject.get("nsrsbh") == null ? "" : jsonObject.get("nsrsbh").toString());
            }
        }
        // fymx is cast to a list of JSONObject. Each row shows its jflx as the label and the
        // toString of sfje as the amount.
        List<JSONObject> details = (List<JSONObject>) jsonObject.get("fymx");

        commonAdapter = new CommonAdapter<JSONObject>(this, details, R.layout.activity_order_pay_page_list_item) {
            @Override
            protected void setViewHolder(View view, JSONObject jsonObject, CommonViewHolder commonViewHolder) {
                TextView item_key = (TextView) view.findViewById(R.id.item_key);
                commonViewHolder.set(R.id.item_key, item_key);
                TextView item_value = (TextView) view.findViewById(R.id.item_value);
                commonViewHolder.set(R.id.item_value, item_value);
            }

            @Override
            protected void setObject(View view, JSONObject jsonObject, CommonViewHolder commonViewHolder) {
                TextView item_key = (TextView) commonViewHolder.get(R.id.item_key);
                item_key.setText((String) jsonObject.get("jflx"));
                TextView item_value = (TextView) commonViewHolder.get(R.id.item_value);
                item_value.setText(jsonObject.get("sfje").toString());
            }
        };
        order_details.setAdapter(commonAdapter);


    }

    @Override
    protected void setupView() {

        // Built from the base class's retrofit field, which setupRetrofit supplies; all of
        // payWeb's network calls go through this service.
        orderService = retrofit.create(OrderService.class);

        navBar = (NavigationBar) findViewById(R.id.order_navbar);

        if (intent == null) {
            intent = new Intent(this, OrderPaySuccessPage.class);
        }

        fp_syyp = (TextView) findViewById(R.id.fp_syyp);
        fp_title = (TextView) findViewById(R.id.get_fp);
        fp_layout = (LinearLayout) findViewById(R.id.fp_layout);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);

        // Checking yes swaps the two button drawables, sets order.syyp to "1" and shows the
        // invoice picker row; checking no reverses all three. payWeb sends syyp under the key sfyp
        // in step two.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.yes) {
                    RadioButton radioButton = (RadioButton) findViewById(R.id.yes);
                    radioButton.setButtonDrawable(R.drawable.sbcz_select);
                    RadioButton radioButton1 = (RadioButton) findViewById(R.id.no);
                    radioButton1.setButtonDrawable(R.drawable.sbcz_no_select);

                    order.setSyyp("1");
                    fp_layout.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.no) {
                    RadioButton radioButton = (RadioButton) findViewById(R.id.no);
                    radioButton.setButtonDrawable(R.drawable.sbcz_select);
                    RadioButton radioButton1 = (RadioButton) findViewById(R.id.yes);
                    radioButton1.setButtonDrawable(R.drawable.sbcz_no_select);

                    order.setSyyp("0");
                    fp_layout.setVisibility(View.GONE);
                }


            }
        });

        order_no = (TextView) findViewById(R.id.order_no);
        order_time = (TextView) findViewById(R.id.order_time);
        order_payee = (TextView) findViewById(R.id.order_payee);
        order_remarks = (TextView) findViewById(R.id.order_remarks);
        order_total_amount = (TextView) findViewById(R.id.order_total_amount);
        fp_mc_layout = (RelativeLayout) findViewById(R.id.fp_mc_layout);
        fp_sbm_layout = (RelativeLayout) findViewById(R.id.fp_sbm_layout);
        fp_show_mc_text = (TextView) findViewById(R.id.fp_show_mc_text);
        fp_show_sbm_text = (TextView) findViewById(R.id.fp_show_sbm_text);

        order_details = (ListView) findViewById(R.id.order_details);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only answers to the FpPage request (code 1) that carry a data intent are used;
        // resultCode is not checked.
        if (requestCode == 1 && data != null) {
            String fpId = data.getStringExtra("fpId");
            String fpTitle = data.getStringExtra("fpTitle");

            fp_title.setText(fpTitle);

            // Loads the full invoice record from the local store by fpId. It copies the unit name,
            // id, invoice name and tax id onto order for step two of payWeb.
            TFp tFp = database.getInfoById(TFp.class, fpId);
            order.setFpdwmc(tFp.getDwmc());
            order.setFpId(tFp.getZjId());
            order.setFpmc(tFp.getFpmc());
            order.setNsrsbh(tFp.getNsrsbh());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs four steps in a chain. A failed query-address request fails the chain (handleException).
     * Each later step turns a failure into a fake response with a made-up code, so the chain then
     * ends in one updateUI call. The codes are: "0000" success, "9997" the order was not payable,
     * and "9999" the invoice update failed.
     */
    private void payWeb(final TPay tPay, final String czsId) {
        // The progress dialog is dismissed in updateUI or in handleException, whichever the chain
        // ends in.
        ActivityUtils.showProgressDialog(OrderPayPage.this);
        Observable<HttpRequst<TPay>> observable = orderService.getQueryAddress()
                .flatMap(new Function<HttpRequst<String>, Observable<String>>() {
                    @Override
                    public Observable<String> apply(HttpRequst<String> response) throws Exception {
                        Log.d(TAG, "apply: 1111111111111111111111111");
                        String msg = response.getMsg();
                        String code = response.getCode();
                        String data = response.getData();
                        Log.d(TAG, "apply: code=" + code);
                        Log.d(TAG, "apply: data=" + data);
                        // The query address is saved on tPay before code is checked. On success it
                        // is later stored in the application for PaymentActivity.
                        tPay.setUrl(data);
                        Observable<String> requstObservable = null;
                        // On code "0000", the same address is passed to weixinPay together with
                        // orderNo and payeeId. The string weixinPay returns decides step two.
                        if ("0000".equals(code)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("orderNo", tPay.getOrderNo());
                            map.put("payeeId", tPay.getPayeeId());
                            Log.d(TAG, "apply: orderNo=" + tPay.getOrderNo());
                            Log.d(TAG, "apply: payeeId=" + tPay.getPayeeId());
                            requstObservable = orderService.weixinPay(data, map);
                        } else {
                            // No query address is no answer on the order: the chain fails, and
                            // handleException reports the error and re-arms the pay button.
                            requstObservable = new Observable<String>() {
                                @Override
                                protected void subscribeActual(Observer<? super String> observer) {
                                    observer.onError(new Exception(msg));
                                }
                            };
                        }
                        return requstObservable;
                    }
                })
                .flatMap(new Function<String, Observable<HttpRequst<String>>>() {
                    @Override
                    public Observable<HttpRequst<String>> apply(final String flag) throws Exception {

                        Log.d(TAG, "apply: 22222222222222222222 ");
                        Observable<HttpRequst<String>> requstObservable = null;

                        if (!flag.equals("true")) {
                            requstObservable = new Observable<HttpRequst<String>>() {
                                @Override
                                protected void subscribeActual(Observer<? super HttpRequst<String>> observer) {
                                    HttpRequst<String> httpRequst = new HttpRequst<>();
                                    httpRequst.setCode("9997");
                                    httpRequst.setMsg("");
                                    httpRequst.setData("");
                                    observer.onNext(httpRequst);
                                }
                            };
                        } else {
                            // cbjfpjId is the order id held in tPay, and sfyp is "1" or "0" from
                            // the radio group.
                            Map<String, String> map = new HashMap<>();
                            map.put("cbjfpjId", tPay.getId());
                            map.put("sfyp", order.getSyyp());
                            // Null invoice fields are sent as empty strings, so when no invoice
                            // was picked, dwmc, fpmc and nsrsbh all go out empty.
                            map.put("dwmc", order.getFpdwmc() == null ? "" : order.getFpdwmc());
                            map.put("fpmc", order.getFpmc() == null ? "" : order.getFpmc());
                            map.put("nsrsbh", order.getNsrsbh() == null ? "" : order.getNsrsbh());
                            requstObservable = orderService.updateCbjfpjByCbjfpjId(map);
                        }


                        return requstObservable;
                    }
                })
                .flatMap(new Function<HttpRequst<String>, Observable<HttpRequst<String>>>() {
                    @Override
                    public Observable<HttpRequst<String>> apply(HttpRequst<String> response) throws Exception {
                        Log.d(TAG, "apply: 333333333333333333333");
                        String msg = response.getMsg();
                        String code = response.getCode();
                        String data = response.getData();
                        Observable<HttpRequst<String>> requstObservable = null;
                        // Step three: a "0000" reply fetches the payment address, using the czsId
                        // taken from the intent's JSON. Any other code, including the "9997" built
                        // in step two, is replaced here by a "9999" response with a fixed message.
                        if ("0000".equals(code)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("czsId", czsId);
                            requstObservable = orderService.getPaymentAddress(map);
                        } else {
                            requstObservable = new Observable<HttpRequst<String>>() {
                                @Override
                                protected void subscribeActual(Observer<? super HttpRequst<String>> observer) {
                                    HttpRequst<String> httpRequst = new HttpRequst<String>();
                                    httpRequst.setCode("9999");
                                    httpRequst.setMsg("请返回上一页");
                                    httpRequst.setData("");
                                    observer.onNext(httpRequst);
                                    Log.d(TAG, "subscribeActual: 777777777777777777777");
                                }
                            };

                        }
                        return requstObservable;
                    }
                })
                .flatMap(new Function<HttpRequst<String>, Observable<HttpRequst<TPay>>>() {
                    @Override
                    public Observable<HttpRequst<TPay>> apply(final HttpRequst<String> response) throws Exception {
                        // Step four appends the order number and payee id to the payment address.
                        // For example, data P, orderNo A1 and payeeId B2 give
                        // P?orderNo=A1&payeeId=B2. The code and msg pass through unchanged, so a
                        // "9999" still reaches updateUI; its data is empty, so the URL then starts
                        // with "?".
                        String data = response.getData();
                        final String zfUrl = data + "?orderNo=" + tPay.getOrderNo() + "&payeeId=" + tPay.getPayeeId();
                        Log.d(TAG, "apply: 444444444444444444444444");
                        Observable<HttpRequst<TPay>> requstObservable = new Observable<HttpRequst<TPay>>() {
                            @Override
                            protected void subscribeActual(Observer<? super HttpRequst<TPay>> observer) {
                                HttpRequst<TPay> httpRequst = new HttpRequst<TPay>();
                                // zfUrl is stored on the shared tPay only when this observable is
                                // subscribed. The same tPay is returned as data, so updateUI reads
                                // the URL from there.
                                tPay.setZfUrl(zfUrl);
                                httpRequst.setCode(response.getCode());
                                httpRequst.setMsg(response.getMsg());
                                httpRequst.setData(tPay);
                                observer.onNext(httpRequst);

                                Log.d(TAG, "apply: 444444444444444444444444++++++++++++");
                            }
                        };
                        return requstObservable;
                    }
                });

        BaseObserver<HttpRequst<TPay>> observer = new BaseObserver<HttpRequst<TPay>>() {
            @Override
            protected String getUrl() {
                return null;
            }

            @Override
            protected String getFun() {
                return "payWeb";
            }  /* 错误标注发生方法*/

            @Override
            protected Context getActivityContext() {
                return OrderPayPage.this;
            }

            // Reached when the chain reports an error. It shows a generic error, re-arms the pay
            // button and closes the progress dialog.
            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                Log.d(TAG, "handleException: code=" + e.getCode());
                Log.d(TAG, "handleException: describe= " + e.getDescribe());
                ActivityUtils.show(OrderPayPage.this, getString(R.string.error));
                clickTimes = 0;
                ActivityUtils.dismissProgressDialog();
            }

            @Override
            protected void updateUI(HttpRequst<TPay> response) throws Exception {

                /**
                 * 注意msg是接口返回的消息，code是业务自定义返回码，不是返回HttpCode
                 */
                String code = response.getCode();
                String msg = response.getMsg();
                TPay data = response.getData();
                ActivityUtils.dismissProgressDialog();
                Log.d(TAG, "updateUI: 5555555555555555555");
                Log.d(TAG, "updateUI: msg=" + msg);
                Log.d(TAG, "updateUI: code=" + code);
                // On "0000", copies zfUrl, the order id as zfjnId, orderNo, payeeId and the query
                // address into the LctApplication singleton before opening PaymentActivity.
                if ("0000".equals(code)) {
                    /**
                     * 跳转到支付页面
                     */
                    Intent intent = new Intent(OrderPayPage.this, PaymentActivity.class);
                    LctApplication.getInstance().setZfUrl(data.getZfUrl());
                    LctApplication.getInstance().setZfjnId(data.getId());
                    LctApplication.getInstance().setOrderNo(data.getOrderNo());
                    LctApplication.getInstance().setPayeeId(data.getPayeeId());
                    LctApplication.getInstance().setUrl(data.getUrl());
                    startActivity(intent);
                } else if ("9997".equals(code)) {
                    showPayDialog();
                    Log.d(TAG, "updateUI: 555555555#########66666666");
                } else {
                    /**
                     * 显示返回结果关闭页面返回上一页
                     */
                    ActivityUtils.show(OrderPayPage.this, msg);
                    Log.d(TAG, "updateUI: 55555555########77777777777");
                    ActivityManager.finishActivityByName(OrderPayPage.class.getName());
                    Intent intent = new Intent(OrderPayPage.this, OrderPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    /**
                     * 通知订单列表更新数据
                     */
                    Message msgOrderItem = new Message();
                    msgOrderItem.what = 1;
                    // Both handlers get a message with what set to 1; what they do with it is up
                    // to those pages.
                    OrderPage.getMainHandler().sendMessage(msgOrderItem);

                    /**
                     * 通知用户中心更新数据
                     */
                    Message msgMenuItem = new Message();
                    msgMenuItem.what = 1;
                    HomeMenu.getMainHandler().sendMessage(msgMenuItem);
                    Log.d(TAG, "onSuccess: 通知订单列表更新数据............");

                }
            }

        };
        doObservable(observable, observer, "0", 3, 3);
    }

    private void showPayDialog() {
        Log.d(TAG, "showPayDialog: 8888888888888888888888888888888");
        // Both the button and dismissing the dialog close ZfView and open OrderPage. The button
        // drops the dismiss listener first, so OrderPage is started once.
        AlertDialog dialog = new AlertDialog.Builder(OrderPayPage.this)
                .setTitle("提示")
                .setMessage("缴费失败!\n失败原因：此订单已支付或已被删除!")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//相应的点击事件
                        ((AlertDialog) dialog).setOnDismissListener(null);
                        ActivityManager.finishActivityByName(ZfView.class.getName());
                        Intent intent = new Intent(OrderPayPage.this, OrderPage.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(null, null)
                .create();//创建这个对话框
        dialog.show();//显示出来
        // The listener is attached after show(), so any dismissal, including back or an outside
        // tap, runs the same close-and-return path.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActivityManager.finishActivityByName(ZfView.class.getName());
                Intent intent = new Intent(OrderPayPage.this, OrderPage.class);
                startActivity(intent);
            }
        });

    }

    private void initListView(String data, String type) {


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps view ids to the widget class each one is expected to be. Each typed getter throws
     * RuntimeException when the constant was declared with another class; otherwise it casts the
     * view returned by getView.
     */
    private enum OrderDetailsEnum {
        ORDERNO(R.id.order_no),
        ORDERTIME(R.id.order_time),
        ORDERPAYEE(R.id.order_payee),
        ORDERREMARKS(R.id.order_remarks),
        ORDERTOTALAMOUNT(R.id.order_total_amount),
        ORDERDETAILS(R.id.order_details, ListView.class),
        ORDERPAY(R.id.order_pay, ImageView.class),
        ORDERPAYLAYOUT(R.id.order_pay_layout, LinearLayout.class),
        FPMC(R.id.fp_mc_layout, RelativeLayout.class),
        FPMCTEXT(R.id.fp_show_mc_text),
        FPSBM(R.id.fp_sbm_layout, RelativeLayout.class),
        FPSBMTEXT(R.id.fp_show_sbm_text);

        private int value;
        private Class<?> type;

        /**
         * Constants given only an id default to TextView, so getTextView is the only typed getter
         * that accepts them.
         */
        OrderDetailsEnum(int value) {
            this.value = value;
            this.type = TextView.class;
        }

        OrderDetailsEnum(int value, Class<?> type) {
            this.value = value;
            this.type = type;
        }

        /**
         * The cache belongs to a single activity. When asked for a different activity, the cache
         * is cleared before use. Because it is static, it keeps a reference to the last activity
         * that used it until onDestroy of that activity clears it.
         */
        private static List<Activity> act = new ArrayList<>(1);
        /**
         * Keyed by view id. It holds views of the activity in act only, and that activity's
         * onDestroy empties it.
         */
        @SuppressLint("UseSparseArrays")
        private static Map<Integer, View> cacheView = new HashMap<Integer, View>();

        /**
         * The first call for a new activity resets the owner list and the map. After that, each id
         * is looked up once with findViewById and then served from the map. A null result is
         * cached as well, because containsKey returns true for it on later calls.
         */
        public View getView(Activity activity) {
            if (!act.contains(activity)) {
                act.clear();
                act.add(activity);
                cacheView.clear();
            }
            if (!cacheView.containsKey(value)) {
                cacheView.put(value, activity.findViewById(value));
            }
            return cacheView.get(value);
        }

        public TextView getTextView(Activity activity) {
            // Compares the declared class exactly, so a constant declared with a subclass of
            // TextView would throw here.
            if (!type.equals(TextView.class)) {
                throw new RuntimeException("类型异常：类型应该为TextView");
            }
            return (TextView) getView(activity);
        }

        public ImageView getImageView(Activity activity) {
            if (!type.equals(ImageView.class)) {
                throw new RuntimeException("类型异常：类型应该为LinearLayout");
            }
            return (ImageView) getView(activity);
        }

        public ListView getListView(Activity activity) {
            if (!type.equals(ListView.class)) {
                throw new RuntimeException("类型异常：类型应该为LinearLayout");
            }
            return (ListView) getView(activity);
        }

        public LinearLayout getLinearLayout(Activity activity) {
            if (!type.equals(LinearLayout.class)) {
                throw new RuntimeException("类型异常：类型应该为LinearLayout");
            }
            return (LinearLayout) getView(activity);
        }

        public RelativeLayout getRelativeLayout(Activity activity) {
            if (!type.equals(RelativeLayout.class)) {
                throw new RuntimeException("类型异常：类型应该为RelativeLayout");
            }
            return (RelativeLayout) getView(activity);
        }
    }
}
