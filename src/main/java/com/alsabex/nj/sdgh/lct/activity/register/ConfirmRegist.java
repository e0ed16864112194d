/*
 * Shows one electronic declaration held in the shared LctCommon.DZSB_INFO_T object and, depending
 * on the "type" extra, lets the user submit it, cancel it or only view it. Submitting runs a chain
 * of calls: a fresh login through Retrofit, a review-time check that may open CheckFuHeDialog
 * instead, a raw OkHttp blacklist query whose reply reaches the main thread through a Handler, and
 * finally the save call that posts the prepared field map. Cancelling asks for confirmation in a
 * dialog and then posts only the ship id. Both successful paths end in showSaveDzsb. initializData
 * writes into views looked up in setupView, so setupView has to run first.
 */
package com.alsabex.nj.sdgh.lct.activity.register;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.CourseEnum;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.common.LctUtil;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TBcInfo;
import com.alsabex.nj.sdgh.lct.entiy.TSbInfo;
import com.alsabex.nj.sdgh.lct.service.LoginService;
import com.alsabex.nj.sdgh.lct.service.RegistService;
import com.alsabex.nj.sdgh.lct.widget.BlacklistDialog;
import com.alsabex.nj.sdgh.lct.widget.CheckFuHeDialog;
import com.alsabex.nj.sdgh.lct.widget.GridViewForScrollView;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.utils.ActivityUtils;
import com.alsabex.nj.toolutils.utils.oldUtils.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * 电子申报的确认、查看与取消
 */
public class ConfirmRegist extends AppBaseRetrofitActivity {
    private static final String TAG = "ConfirmRegist";
    /**
     * Only checked in onActivityResult, where a matching result is just logged.
     */
    private final static int REQUEST_CODE = 100;
    private static final int SAVE_SHIP_DETAIL = 1000;
    private static final int RETURN_SHIP_SAVE = 1001;
    private static final int MSG_ERROR_INFO = 1003;
    private static final int SHOW_SAVE_DZSB = 1002;
    /**
     * Message codes sent from the OkHttp callback to the handler: 1 carries the response body in
     * the "result" bundle entry, 2 signals an I/O failure or a non-200 status.
     */
    private static final int RESULT_NET_SUCCESS = 1;
    private static final int RESULT_NET_ERROR = 2;

    private NavigationBar navBar;
    private TextView shipName;
    private TextView shipTelephone;
    private TextView startPlace;
    private TextView endPlace;
    private TextView goodsType, goodsJzxNum;
    private TextView shipCs;
    private TextView shipDeclare;
    private TextView shipDeclareHx;
    private TextView iswxp;
    private TextView shipzyq;
    private TextView saveConfirm;
    private TextView confirmRemind;
    private LoginService loginService;
    private RegistService registService;
    /**
     * Set from the "cbId" extra and then overwritten with DZSB_INFO_T.getCbId() in initializData,
     * so the cancel request sends the shared object's id.
     */
    private String shipId = null;
    /**
     * "1" means submit, "2" view, "3" cancel; any other value is shown like a view with the
     * reminder text. It decides both the button's visibility and what a click does.
     */
    private String type;
    /**
     * Declaration fields built once in initializData and posted unchanged by saveShipDetail.
     */
    private Map<String, String> data = null;
    /**
     * Barge section, visible only when the login data marks isCd as "1" and the declaration has
     * non-empty barge data.
     */
    private RelativeLayout bc;

    /**
     * Receives the blacklist reply from okPostHttp on the main thread and decides whether the save
     * may go ahead or the blacklist dialog must open.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESULT_NET_SUCCESS:
                    //子线程 Thread 中异步获取到数据并且在主线程用Handler更新界面
                    try {
                        // The reply must be JSON with "msg", "code" and "data". A missing key or
                        // non-JSON text throws, is caught below and printed, and no further step
                        // runs.
                        String result = msg.getData().getString("result");
                        JSONObject object = new JSONObject(result);
                        String msgResult;
                        String code;
                        if (object != null) {
                            msgResult = object.getString("msg");
                            code = object.getString("code");
                            if ("0000".equals(code)) {
                                String data = object.getString("data");
                                //OK
                                if ("0000".equals(data)) {
                                    saveShipDetail();
                                } else {
                                    // Otherwise data is itself a JSON object with three booleans.
                                    // All false gives the same result as "0000".
                                    JSONObject obj = new JSONObject(data);
                                    if (obj != null) {
                                        boolean hmdFlag = obj.getBoolean("hmdFlag");
                                        Log.d(TAG, "handleMessage:黑名单 hmdFlag=" + hmdFlag);
                                        boolean cbFlag = obj.getBoolean("cbFlag");
                                        Log.d(TAG, "handleMessage:轮头或货轮(活动中) cbFlag=" + cbFlag);
                                        boolean bcFlag = obj.getBoolean("bcFlag");
                                        Log.d(TAG, "handleMessage:驳船 bcFlag=" + bcFlag);

                                        if (!hmdFlag && !cbFlag && !bcFlag) {//都没有，是OK的情况
                                            saveShipDetail();
                                        } else if (!hmdFlag && cbFlag) {//轮头只需要判断是否是嘉祥的电子申报
                                            if (LctCommon.DZSB_INFO_T.getCzsName().contains("嘉祥")) {
                                                Log.d(TAG, "handleMessage: 111111111111111111");
                                                saveShipDetail();
                                            } else {
                                                Log.d(TAG, "handleMessage: 222222222222222");
                                                goToBlacklistDialog(result);
                                            }
                                        } else {//其他的都进入提示页面
                                            Log.d(TAG, "handleMessage: 3333333333333333333");
                                            goToBlacklistDialog(result);
                                        }
                                    }
                                }
                            } else {
                                // A top-level code other than "0000" stops the chain and shows the
                                // server's msg.
                                Toast.makeText(ConfirmRegist.this, "" + msgResult, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RESULT_NET_ERROR:
                    ActivityUtils.show(ConfirmRegist.this, getString(R.string.error));
                    break;
            }
        }
    };

    /**
     * 跳转到 黑名单的界面，显示提示信息
     *
     * @param result 黑名单接口返回的结果
     */
    private void goToBlacklistDialog(String result) {
        // Passes the unparsed JSON reply as the "result" extra, so the dialog gets all three flags
        // and the message.
        Intent intent = new Intent(this, BlacklistDialog.class);
        intent.putExtra("result", result);
        startActivity(intent);
    }

    @Override
    protected Retrofit setupRetrofit() {
        // Uses the application-wide Retrofit instance. okPostHttp also builds its raw URL from
        // this instance's base URL.
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        // Sets the status bar style as a side step of supplying the layout id.
        Common.setStatusBarNoColor(this);
        return R.layout.activity_dzsb_confirm;
    }

    @Override
    protected void initializData() {
        // loginService is created here, while registService is created in setupView.
        loginService = retrofit.create(LoginService.class);

        shipId = getIntent().getStringExtra("cbId");
        type = getIntent().getStringExtra("type");
        // Only types "1" and "3" show the action button, labelled submit or cancel. Types "2" and
        // "3" and any unknown type show the reminder text.
        if ("1".equals(type)) {//申报
            navBar.setTitle("电子申报确认");
            saveConfirm.setVisibility(View.VISIBLE);
            saveConfirm.setText(mContext.getString(R.string.ship_btn_name_submit));
        } else if ("2".equals(type)) {//查看
            saveConfirm.setVisibility(View.GONE);
            navBar.setTitle("电子申报信息");
            confirmRemind.setVisibility(View.VISIBLE);

        } else if ("3".equals(type)) {//取消
            navBar.setTitle("电子申报信息");
            saveConfirm.setVisibility(View.VISIBLE);
            saveConfirm.setText(mContext.getString(R.string.ship_btn_name_cancel));
            confirmRemind.setVisibility(View.VISIBLE);

        } else {

            confirmRemind.setVisibility(View.VISIBLE);
            navBar.setTitle("电子申报信息");
            saveConfirm.setVisibility(View.GONE);
        }

        //非驳船的情况，隐藏掉驳船的布局
        bc = findViewById(R.id.bc);
        // The shared declaration's id replaces the one taken from the intent.
        shipId = LctCommon.DZSB_INFO_T.getCbId();
        shipName.setText(LctCommon.DZSB_INFO_T.getCmch());
        shipTelephone.setText(LctCommon.DZSB_INFO_T.getScdh());
        startPlace.setText(LctCommon.DZSB_INFO_T.getStartQD());
        endPlace.setText(LctCommon.DZSB_INFO_T.getEndZD());
        goodsType.setText(LctCommon.DZSB_INFO_T.getHwzlstr());
        // For container goods ("JZX") the container count is appended to the label text. For any
        // other goods the label is hidden and cleared.
        if ("JZX".equals(LctCommon.DZSB_INFO_T.getXtzdKey())) {
            goodsJzxNum.setVisibility(View.VISIBLE);
            goodsJzxNum.setText(
                    getResources().getText(R.string.ship_goods_jzx_num) + LctCommon.DZSB_INFO_T.getJzxsl());
        } else {
            goodsJzxNum.setVisibility(View.GONE);
            goodsJzxNum.setText("");
        }
        // The view's layout text serves as the String.format pattern for the cs value. Running
        // this twice on the same view would use the already formatted text as the pattern.
        String defaultCs = shipCs.getText().toString();
        shipCs.setText(String.format(defaultCs, LctCommon.DZSB_INFO_T.getCs()));
        shipDeclare.setText(LctCommon.DZSB_INFO_T.getCzsName());
        // Only the CourseEnum.UP value shows the upstream label. Any other value, null included,
        // shows downstream.
        shipDeclareHx.setText(CourseEnum.UP.value().equals(LctCommon.DZSB_INFO_T.getHx()) ?
                mContext.getString(R.string.ship_hx_sx) : mContext.getString(R.string.ship_hx_xx));
        // Only "0" and "1" restyle the field. Any other value keeps the layout's default text and
        // look.
        if ("0".equals(LctCommon.DZSB_INFO_T.getIswxp())) {
            iswxp.setText("不是");
            iswxp.setTextColor(iswxp.getResources().getColor(R.color.light_blue));
            iswxp.setBackgroundResource(R.drawable.button_corner_stroke);
        } else if ("1".equals(LctCommon.DZSB_INFO_T.getIswxp())) {
            iswxp.setText("是");//是
            iswxp.setTextColor(iswxp.getResources().getColor(R.color.light_red));
            iswxp.setBackgroundResource(R.drawable.button_corner_red_stroke);
        }
        shipzyq.setText(LctCommon.DZSB_INFO_T.getZyqmc());
        // Map keys are the form names the save call sends. Several differ from the getters, e.g.
        // iswxp goes out as "sfwxp" and the zyq fields as "gzdlszId"/"gzdlmc". A null getter
        // result is stored as a null value.
        data = new HashMap<>();
        data.put("cbId", shipId);
        data.put("cmch", LctCommon.DZSB_INFO_T.getCmch());
        data.put("scdh", LctCommon.DZSB_INFO_T.getScdh());
        data.put("startQDId", LctCommon.DZSB_INFO_T.getStartQDId());
        data.put("startQD", LctCommon.DZSB_INFO_T.getStartQD());
        data.put("endZDId", LctCommon.DZSB_INFO_T.getEndZDId());
        data.put("endZD", LctCommon.DZSB_INFO_T.getEndZD());
        data.put("hwzlstrId", LctCommon.DZSB_INFO_T.getHwzlstrId());
        data.put("hwzlstr", LctCommon.DZSB_INFO_T.getHwzlstr());
        data.put("jzxsl", LctCommon.DZSB_INFO_T.getJzxsl());
        data.put("hwzlkey", LctCommon.DZSB_INFO_T.getXtzdKey());
        data.put("tonnage", LctCommon.DZSB_INFO_T.getTonnage());
        data.put("czjb", LctCommon.DZSB_INFO_T.getCzjb());
        data.put("cckjb", LctCommon.DZSB_INFO_T.getCckjb());
        data.put("czsId", LctCommon.DZSB_INFO_T.getCzsId());
        data.put("czsName", LctCommon.DZSB_INFO_T.getCzsName());
        data.put("hx", LctCommon.DZSB_INFO_T.getHx());
        data.put("cs", LctCommon.DZSB_INFO_T.getCs());
        data.put("sfwxp", LctCommon.DZSB_INFO_T.getIswxp());
        data.put("gzdlszId", LctCommon.DZSB_INFO_T.getZyqId());
        data.put("gzdlmc", LctCommon.DZSB_INFO_T.getZyqmc());

        // SHIP_INFO is the map stored by the last login, so isCd must be a String or null for this
        // cast to succeed.
        String iscd = (String) LctCommon.SHIP_INFO.get("isCd");
        if ("1".equals(iscd)) {

            // Missing barge data is sent as an empty string instead of null.
            if (LctCommon.DZSB_INFO_T.getBc() == null) {
                data.put("data", "");
            } else {
                data.put("data", LctCommon.DZSB_INFO_T.getBc());
            }
            if (LctCommon.DZSB_INFO_T.getBc() == null || LctCommon.DZSB_INFO_T.getBc().equals("")) {
                bc.setVisibility(View.GONE);
            } else {
                bc.setVisibility(View.VISIBLE);
            }
        } else {
            bc.setVisibility(View.GONE);
        }

        GridViewForScrollView bc_grid_view = findViewById(R.id.bc_grid_view);

        // The grid binds the shared LctCommon.bcList and shows each barge's ship name. Both
        // callbacks mark the label selected, the state a TextView needs for marquee scrolling when
        // its layout asks for it.
        CommonAdapter<TBcInfo> commonAdapter = new CommonAdapter<TBcInfo>(this, LctCommon.bcList, R.layout.activity_select_cybz_bc_list_item) {
            @Override
            protected void setViewHolder(View view, TBcInfo tBcInfo, CommonViewHolder commonViewHolder) {


                // setViewHolder caches the label in the holder once per row view, and setObject
                // reads it back for each bind.
                TextView bc_text = (TextView) view.findViewById(R.id.bc_text);
                bc_text.setSelected(true);
                commonViewHolder.set(R.id.bc_text, bc_text);


            }

            @Override
            protected void setObject(View view, TBcInfo tBcInfo, CommonViewHolder commonViewHolder) {

                TextView bc_text = (TextView) commonViewHolder.get(R.id.bc_text);
                bc_text.setSelected(true);
                bc_text.setText(tBcInfo.getCmch());
            }
        };
        bc_grid_view.setAdapter(commonAdapter);

    }

    @Override
    protected void setupView() {
        registService = retrofit.create(RegistService.class);
        navBar = (NavigationBar) findViewById(R.id.dzsb_confirm_navbar);
        shipName = (TextView) findViewById(R.id.ship_name);
        shipTelephone = (TextView) findViewById(R.id.tv_telephone_number);
        startPlace = (TextView) findViewById(R.id.ship_start_place);
        endPlace = (TextView) findViewById(R.id.ship_end_place);
        goodsType = (TextView) findViewById(R.id.first_goods_type);
        goodsJzxNum = (TextView) findViewById(R.id.first_goods_jzx_num);
        shipCs = (TextView) findViewById(R.id.tv_ship_cs);
        shipDeclare = (TextView) findViewById(R.id.tv_ship_declare);
        shipzyq = (TextView) findViewById(R.id.tv_ship_zyq);
        iswxp = (TextView) findViewById(R.id.is_wxp);
        shipDeclareHx = (TextView) findViewById(R.id.tv_ship_declare_hx);
        saveConfirm = (TextView) findViewById(R.id.tv_save_detail_confirm);
        confirmRemind = (TextView) findViewById(R.id.tv_declare_remind);
        // Type "1" starts the login-and-check chain, and type "3" opens the cancel confirmation.
        // For other types the button is hidden, and a click would do nothing.
        saveConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(type)) {
                    //提交登录验证
                    doLogin();
                } else if ("3".equals(type)) {
                    showQXSBConfirm();
                }
            }
        });
    }

    /**
     * Logs in again with the stored credentials so that SHIP_INFO is fresh before the review and
     * blacklist checks read it.
     */
    private void doLogin() {
        BaseObserver<HttpRequst<Object>> observer = new BaseObserver<HttpRequst<Object>>() {
            @Override
            protected String getUrl() {
                return "data/access/doLogin";
            }

            @Override
            protected String getFun() {
                return "doLogin";
            }

            @Override
            protected Context getActivityContext() {
                return ConfirmRegist.this;
            }

            @Override
            protected void handleException(ApiException e) {
                // Closes the progress dialog before the error is reported, so the screen is usable
                // again.
                ActivityUtils.dismissProgressDialog();
                LctCommon.throwExce(e);
                ActivityUtils.show(ConfirmRegist.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<Object> jsonObjectHttpRequst) throws Exception {
                Log.d(TAG, "updateUI: 22222222222222222222222222");
                String code = jsonObjectHttpRequst.getCode();
                String msg = jsonObjectHttpRequst.getMsg();
                Object data = jsonObjectHttpRequst.getData();
                // On success SHIP_INFO is replaced by the login payload map. checkFuHeTime reads
                // fhsj and createdTime from it, and okPostHttp reads cmch.
                if (code.equals("0000")) {
                    //将数据设置到 LctCommon中
                    LctCommon.SHIP_INFO = (LinkedTreeMap) data;
                    //判断是否需要复核
                    checkFuHeTime();
                } else {//无网络或登录失败
                    ActivityUtils.dismissProgressDialog();
                    ActivityUtils.show(ConfirmRegist.this, msg);
                }
            }
        };
        // Wrapping in just("").flatMap defers the choice until subscription, so connectivity is
        // tested when the request actually runs.
        Observable<HttpRequst<Object>> observable = Observable.just("").flatMap(new Function<String, Observable<HttpRequst<Object>>>() {
            @Override
            public Observable<HttpRequst<Object>> apply(String s) throws Exception {

                Observable<HttpRequst<Object>> requstObservable;
                // When offline, a synthetic reply with code "9998" is emitted instead of a
                // request. It reaches updateUI's failure branch, which shows the network message.
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    requstObservable = Observable.create(new ObservableOnSubscribe<HttpRequst<Object>>() {
                        @Override
                        public void subscribe(ObservableEmitter<HttpRequst<Object>> emitter) throws Exception {

                            HttpRequst<Object> jsonObjectHttpRequst = new HttpRequst<>();
                            jsonObjectHttpRequst.setCode("9998");
                            jsonObjectHttpRequst.setData(null);
                            jsonObjectHttpRequst.setMsg("网络异常，请检查网络设置后重新尝试！");

                            emitter.onNext(jsonObjectHttpRequst);
                        }
                    });
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("account", LctConstant.USER_NAME);
                    // The password is sent hashed, and the SIM identifier is sent as "code".
                    map.put("password", CommonUtils.hash(LctConstant.USER_PWD));
                    String cd = LctUtil.getTelephoneSIMId(ConfirmRegist.this);
                    map.put("code", cd);
                    requstObservable = loginService.doLogin(map);
                }

                return requstObservable;
            }
        });

        doObservable(observable, observer, "0", 3, 3);
    }

    /**
     * 使用时间来判断
     */
    private void checkFuHeTime() {

        try {
            // A null FHDCZ, or a station id not listed in it, skips the time check and goes
            // straight to okPostHttp.
            if (LctCommon.FHDCZ != null) {//若为空，直接进行下一步操作
                //判断申报的船站是否需要复核
                if (LctCommon.FHDCZ.contains(LctCommon.DZSB_INFO_T.getCzsId())) {
                    //上次复核时间，没有则使用创建时间
                    String fhsj = String.valueOf(LctCommon.SHIP_INFO.get("fhsj"));

                    // String.valueOf turns a missing map value into the text "null", hence that
                    // check. The creation time is then used as the last review time.
                    if (fhsj == null || "".equals(fhsj) || "null".equals(fhsj)) {
                        fhsj = String.valueOf(LctCommon.SHIP_INFO.get("createdTime"));
                    }

                    // The timestamp must match this pattern. Any other text throws ParseException,
                    // which is caught below and printed, and the chain stops without a message.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = simpleDateFormat.parse(fhsj);

                    // 上一次 的时间
                    long timeStamp = date.getTime();
                    // MFHSJ holds a number of months. With "6", the cutoff is now minus six
                    // months: a last review eight months ago lies before the cutoff, so okPostHttp
                    // runs, while one two months ago opens CheckFuHeDialog. A non-numeric value
                    // throws NumberFormatException, which the catch below does not handle.
                    if (LctCommon.MFHSJ != null) {
                        // 获得配置的 间隔时间 单位是 个月
                        int mouth = Integer.parseInt(LctCommon.MFHSJ);
                        Calendar instance = Calendar.getInstance();
                        instance.add(Calendar.MONTH, -mouth);
                        long l = instance.getTimeInMillis();
                        if (l > timeStamp) {//使用当前时间-配置的时间为一个时间点，该时间点在上次时间之后

                            okPostHttp();

                        } else {
                            Intent intent = new Intent(this, CheckFuHeDialog.class);
                            startActivity(intent);
                        }
                    } else {//未配置间隔时间，按当天的时间范围判断
                        // 开始时间
                        Calendar instance1 = Calendar.getInstance();
                        // HOUR is the 12-hour field, resolved together with the current AM_PM by
                        // the lenient calendar. In the afternoon this gives 00:00:00.000 today; in
                        // the morning, -12 rolls back to 12:00 noon of the previous day.
                        instance1.set(Calendar.HOUR, -12);
                        instance1.set(Calendar.MINUTE, 0);
                        instance1.set(Calendar.SECOND, 0);
                        instance1.set(Calendar.MILLISECOND, 0);
                        long start = instance1.getTimeInMillis();

                        // 结束时间
                        Calendar instance2 = Calendar.getInstance();
                        // Likewise, this gives 23:59:59.999 today in the afternoon and
                        // 11:59:59.999 today in the morning. The check below passes only when the
                        // last review time lies strictly between the two bounds.
                        instance2.set(Calendar.HOUR, 11);
                        instance2.set(Calendar.MINUTE, 59);
                        instance2.set(Calendar.SECOND, 59);
                        instance2.set(Calendar.MILLISECOND, 999);
                        long end = instance2.getTimeInMillis();

                        if (timeStamp > start && timeStamp < end) {

                            okPostHttp();
                        } else {
                            Intent intent = new Intent(this, CheckFuHeDialog.class);
                            startActivity(intent);
                        }
                    }
                } else {//申报的船站不需要复核
                    okPostHttp();
                }
            } else {
                okPostHttp();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存船舶详情
     */
    private void saveShipDetail() {
        BaseObserver<HttpRequst<Object>> observer = new BaseObserver<HttpRequst<Object>>() {
            @Override
            protected String getUrl() {
                return "data/dzsb/saveDzsb";
            }

            @Override
            protected String getFun() {
                return "saveShipDetail";
            }

            @Override
            protected Context getActivityContext() {
                return ConfirmRegist.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.show(ConfirmRegist.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<Object> objectHttpRequst) throws Exception {
                String code = objectHttpRequst.getCode();
                String msg = objectHttpRequst.getMsg();
                Object data = objectHttpRequst.getData();
                if ("0000".equals(code)) {
                    //分析返回的数据
                    JSONObject obj = new JSONObject(data.toString());

                    String resultCode = obj.getString("code");
                    String resultMsg = obj.getString("message");
                    Log.d(TAG, "updateUI: resultCode=" + resultCode);
                    Log.d(TAG, "updateUI: resultMsg=" + resultMsg);
                    if ("0".equals(resultCode)) {
                        showSaveDzsb();
                    } else {
                        //保存失败
                        ActivityUtils.dismissProgressDialog();
                        ActivityUtils.show(ConfirmRegist.this, "电子申报保存失败：" + resultMsg);
                    }
                } else {//失败
                    ActivityUtils.dismissProgressDialog();
                    ActivityUtils.show(ConfirmRegist.this, msg);
                }
            }
        };

        Observable<HttpRequst<Object>> observable = registService.saveDzsb(data);

        doObservable(observable, observer, "0", 3, 3);
    }

    /**
     * After a submit, HomeMenu is opened with FLAG_ACTIVITY_CLEAR_TOP, which drops the activities
     * above an existing HomeMenu in the task. After a cancel, the shared declaration and barge
     * list are reset so later screens start empty, and this screen closes. Other types do nothing.
     */
    private void showSaveDzsb() {
        if ("1".equals(type)) {//申报
            Intent intent = new Intent(this, HomeMenu.class);
            ActivityUtils.show(this, getString(R.string.toast_declaration_success));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if ("3".equals(type)) {//取消
            LctCommon.DZSB_INFO_T = new TSbInfo();
            LctCommon.bcList = new ArrayList<>();
            ActivityUtils.show(this, getString(R.string.toast_declaration_cancel));
            finish();
        }
    }

    private void okPostHttp() {
        // The blacklist query bypasses Retrofit and builds its URL from the Retrofit base URL plus
        // a fixed path.
        String url = retrofit.baseUrl() + "/data/zsh/whetherHMD";


        StringBuilder bcCmch = new StringBuilder();
        // Joins barge ship names with commas without a trailing comma. Names A, B, C give "A,B,C",
        // and an empty list gives "".
        for (int i = 0; i < LctCommon.bcList.size(); i++) {
            bcCmch.append(LctCommon.bcList.get(i).getCmch());
            if (i < LctCommon.bcList.size() - 1) {
                bcCmch.append(",");
            }
        }

        FormBody.Builder builder = new FormBody.Builder();
        // The ship name comes from the SHIP_INFO refreshed by doLogin. A missing value is sent as
        // the text "null".
        builder.add("cmch", String.valueOf(LctCommon.SHIP_INFO.get("cmch")));
        builder.add("bcCmch", bcCmch.toString());
        RequestBody requestBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // A new client is built for each query.
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the call on an OkHttp worker thread, so both callbacks only post messages
        // to the handler instead of touching views.
        call.enqueue(new okhttp3.Callback() {
            //请求失败时调用
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: e=" + e.getMessage());
                //此处为非UI线程
                handler.sendEmptyMessage(RESULT_NET_ERROR);
            }

            //请求成功时调用，此方法在非UI线程，想要更新UI，需要使用handler
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success. Reading the body with string() consumes it,
                // while other statuses close the response explicitly and report an error.
                if (response.code() == 200) {

                    String result = response.body().string();
                    Log.d(TAG, "onResponse: result=" + result);

                    //子线程 Thread 中异步获取到数据并且在主线程用Handler更新界面
                    Bundle bundle = new Bundle();

                    bundle.putString("result", result);
                    //发送消息
                    Message msg = handler.obtainMessage();
                    msg.what = RESULT_NET_SUCCESS;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    handler.sendEmptyMessage(RESULT_NET_ERROR);
                }
            }
        });
    }

    /**
     * Confirmation dialog for cancelling. The cancel text and the close button only dismiss it,
     * and the confirm text dismisses it and then sends the cancel request.
     */
    private void showQXSBConfirm() {
        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is shown before its content view is set, and the title bar is removed before
        // showing.
        builder.show();

        View viewDialog = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_zdy_dialog, null);

        builder.setContentView(viewDialog);

        TextView textViewts = (TextView) viewDialog.findViewById(R.id.sctp_ts);
        textViewts.setText(getString(R.string.cyfb_wycx_fbts));
        TextView textViewa = (TextView) viewDialog.findViewById(R.id.gzsb_top_cancel);
        textViewa.setText(getString(R.string.login_btn_sb_cancel));
        textViewa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        ImageButton del = (ImageButton) viewDialog.findViewById(R.id.del);
        del.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                }
        );
        TextView textViewb = (TextView) viewDialog.findViewById(R.id.gzsb_top_queding);
        textViewb.setText(getString(R.string.login_btn_sb_ok));
        textViewb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                returnShipSave();
            }
        });
    }

    /**
     * Sends only the declaration id. A "0000" reply goes to showSaveDzsb, which with type "3"
     * clears the shared declaration and closes the screen.
     */
    private void returnShipSave() {
        Map<String, String> map = new HashMap<>();
        map.put("cbId", shipId);
        Observable<HttpRequst<Object>> observable = registService.cancelDzsb(map);
        BaseObserver<HttpRequst<Object>> observer = new BaseObserver<HttpRequst<Object>>() {
            @Override
            protected String getUrl() {
                return "data/dzsb/cancelDzsb";
            }

            @Override
            protected String getFun() {
                return "returnShipSave";
            }

            @Override
            protected Context getActivityContext() {
                return ConfirmRegist.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.show(ConfirmRegist.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<Object> objectHttpRequst) throws Exception {
                String code = objectHttpRequst.getCode();
                String msg = objectHttpRequst.getMsg();
                Object data = objectHttpRequst.getData();
                if ("0000".equals(code)) {
                    showSaveDzsb();
                } else {//失败
                    // On a failure code the progress dialog is closed and the server message is
                    // shown.
                    ActivityUtils.dismissProgressDialog();
                    ActivityUtils.show(ConfirmRegist.this, msg);
                }
            }
        };

        doObservable(observable, observer, "0", 3, 3);
    }

    /**
     * 回调接收返回信息
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:

                if (data != null) {
                    Log.d(TAG, "onActivityResult: data=" + data);
                }
                break;
        }
    }

}
