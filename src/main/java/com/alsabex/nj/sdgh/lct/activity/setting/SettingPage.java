/*
 * Builds the settings screen: it attaches a listener to each row, shows or hides rows based on the
 * account data in LctCommon.SHIP_INFO, and refreshes the locally stored base data when asked.
 * setupView looks up the views and attaches the listeners. initializData reads those same view
 * fields, so it must run after setupView. When isCd is "1", a plain OkHttp call fetches a flag on
 * a background thread and hands the body to mHandler, which shows or hides the fleet-grouping row
 * on the main thread. The base-data refresh is an RxJava chain: fetch and parse four dictionaries
 * into one shared TBaseInfo, fetch bills for the current ship, then write everything to the local
 * Database.
 */
package com.alsabex.nj.sdgh.lct.activity.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.LoginActivity;
import com.alsabex.nj.sdgh.lct.activity.other.FpPage;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TBaseInfo;
import com.alsabex.nj.sdgh.lct.entiy.TCzs;
import com.alsabex.nj.sdgh.lct.entiy.TFp;
import com.alsabex.nj.sdgh.lct.entiy.TGldw;
import com.alsabex.nj.sdgh.lct.entiy.THwzl;
import com.alsabex.nj.sdgh.lct.entiy.TYjqqd;
import com.alsabex.nj.sdgh.lct.service.SettingService;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.datastore.Database;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * The screen is driven by the base activity's hooks: getLayoutId, setupView and initializData,
 * with setupRetrofit supplying the shared client.
 */
public class SettingPage extends AppBaseRetrofitActivity {
    /**
     * Log tag shared by the OkHttp callback and mHandler.
     */
    private static final String TAG = "SettingPage";

    /**
     * Message.what value that onResponse sets and mHandler switches on; the two must match or the
     * message is ignored.
     */
    private static final int RESULT_NET_SUCCESS = 1;
    /**
     * Local store opened in initializData; loadBaseInfo's second stage and its observer delete and
     * save rows through it, so it must be set before a refresh starts.
     */
    private Database database;

    @Override
    protected Retrofit setupRetrofit() {
        // Reuses the application's Retrofit instance, so SettingService calls share its base URL;
        // initializData also builds the flag URL from retrofit.baseUrl().
        return ((LctApplication) getApplication()).retrofit;
    }

    // 标题栏
    private NavigationBar navBar = null;
    // 船舶信息 页
    private Intent intentShipInfo = null;

    @Override
    protected int getLayoutId() {
        // Status bar styling is applied here, as part of supplying the layout id.
        Common.setStatusBarNoColor(this);
        return R.layout.activity_setting_page;
    }

    /**
     * Row views assigned in setupView; initializData and mHandler change their visibility, so they
     * stay null until setupView has run.
     */
    private LinearLayout setting_ship_info, updatedata_layout,marfhInfo,setting_cdbz,setting_sys_notice;
    private View setting_cdbz_line;
    /**
     * Retrofit-generated service created in setupView and used only by loadBaseInfo.
     */
    private SettingService settingService;

    @Override
    protected void initializData() {
        this.database = Database.getDatabase(SettingPage.this, "LCT_DATA");
        // When CBDJ_TYPE is "mt", the dangerous-goods row is shown and the ship and notice rows
        // are hidden; all other accounts get the reverse and may also see the fleet-grouping row.
        // For example, "mt" leaves marfhInfo VISIBLE and setting_ship_info GONE.
        if ("mt".equals(LctCommon.CBDJ_TYPE)) {
            setting_ship_info.setVisibility(View.GONE);
            marfhInfo.setVisibility(View.VISIBLE);
            setting_sys_notice.setVisibility(View.GONE);
        } else {
            marfhInfo.setVisibility(View.GONE);
            setting_ship_info.setVisibility(View.VISIBLE);
            setting_sys_notice.setVisibility(View.VISIBLE);
            String isCd = (String) LctCommon.SHIP_INFO.get("isCd");//1有舰队  ;0无舰队
            // Only an isCd of exactly "1" triggers the flag request; any other value, or a missing
            // key, leaves setting_cdbz as the layout defines it.
            if ("1".equals(isCd)){
                // The reply arrives later through mHandler, which shows or hides setting_cdbz and
                // its divider.
                onHttp_get(retrofit.baseUrl() + "data/dzsb/getCdbzFlag");

            }
        }
        // 标题栏
        navBar.setTitle("设置");
        TextView setting_ship_info_name = findViewById(R.id.setting_ship_info_name);
        // Shows the "cmch" entry when SHIP_INFO has that key, otherwise the "wharfName" entry; the
        // phone line below works the same way, using "scdh" with "linitPhone" as the fallback.
        setting_ship_info_name.setText(String.valueOf(LctCommon.SHIP_INFO.containsKey("cmch") ? LctCommon.SHIP_INFO.get("cmch") : LctCommon.SHIP_INFO.get("wharfName")));
        TextView setting_ship_info_tel = findViewById(R.id.setting_ship_info_tel);
        setting_ship_info_tel.setText(String.valueOf(LctCommon.SHIP_INFO.containsKey("scdh") ? LctCommon.SHIP_INFO.get("scdh") : LctCommon.SHIP_INFO.get("linitPhone")));
    }

    /**
     * Sends a GET to url on OkHttp's dispatcher thread and forwards the raw body to mHandler;
     * views are not touched here because the callbacks run off the main thread.
     */
    private void onHttp_get(String url) {
        // 通过new Request.Builder()的方式进行链式调用,最终调用build方法生成Request对象
        Request request = new Request.Builder()
                .url(url)
                .build();
        // 创建OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();
        // 构建Call(回调)接收响应返回结果
        Call call = okHttpClient.newCall(request);
        // 加入队列中异步执行
        call.enqueue(new Callback() {
            //请求失败的回调任务
            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, so the fleet-grouping row keeps its layout
                // visibility.
                Log.d(TAG, "onFailure: ");
            }

            //请求成功的回调任务
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                    //获取结果值
                    String result = response.body().string();
                Log.d(TAG, "onResponse: result="+result);
                //创建消息
                    Bundle bundle = new Bundle();
                    // The body string travels under the key "result", which handleMessage reads
                    // back under the same key.
                    bundle.putString("result", result);
                    // obtainMessage takes a pooled Message whose target is already mHandler.
                    Message msg = mHandler.obtainMessage();
                    //将消息的标识设置为0x0001
                    msg.what = RESULT_NET_SUCCESS;
                    //将消息的内容设置为上面的bundle对象
                    msg.setData(bundle);
                    //发送消息
                    mHandler.sendMessage(msg);

            }
        });
    }

    // 线程返回更新UI
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        // Runs on the main thread, because the Handler was created without an explicit Looper
        // while the activity was being constructed there.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only RESULT_NET_SUCCESS is handled; messages with any other what value fall through
            // without effect.
            switch(msg.what){
                case RESULT_NET_SUCCESS:
                    try {
                        String result = msg.getData().getString("result");
                        Log.d(TAG, "handleMessage: result="+result);
                        // Expects a JSON object with string fields "code" and "data"; malformed
                        // text or a missing field throws and lands in the catch below, leaving the
                        // row's visibility unchanged.
                        JSONObject object = new JSONObject(result);
                        if(object!=null){
                            String code  = object.getString("code");
                            //成功
                            if("0000".equals(code)){
                                String data = object.getString("data");
                                if("1".equals(data)){
                                    setting_cdbz.setVisibility(View.VISIBLE);
                                    setting_cdbz_line.setVisibility(View.VISIBLE);
                                }else{
                                    setting_cdbz.setVisibility(View.GONE);
                                    setting_cdbz_line.setVisibility(View.GONE);
                                }
                            }else{
                                setting_cdbz.setVisibility(View.GONE);
                                setting_cdbz_line.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void setupView() {
        // Created here so the service exists before any tap can reach loadBaseInfo.
        settingService = retrofit.create(SettingService.class);
        // 标题栏
        if (this.navBar == null) {
            this.navBar = findViewById(R.id.setting_navbar);
        }

        if (this.intentShipInfo == null) {
            // Built once with the application context and reused on every tap of the ship row.
            this.intentShipInfo = new Intent(getApplicationContext(), ShipInfo.class);
        }
        //我的船舶
        setting_ship_info = findViewById(R.id.setting_ship_info);
        setting_ship_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intentShipInfo);
            }
        });

        //危险货物信息

        marfhInfo = findViewById(R.id.setting_marfh_info);
        marfhInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MarfhInfo.class);
                startActivity(intent);
            }
        });

        //修改密码
        LinearLayout setting_password_update = findViewById(R.id.setting_password_update);
        setting_password_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent xgmm = new Intent(SettingPage.this, XiuGaiMiMa.class);
                startActivity(xgmm);
            }
        });
        //修改手机号
        LinearLayout setting_tel_update = findViewById(R.id.setting_tel_update);
        setting_tel_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent xgsjh = new Intent(SettingPage.this, XiuGaiSJH.class);
                startActivity(xgsjh);
            }
        });

        //基础数据更新
        updatedata_layout = findViewById(R.id.setting_basedata_update);
        updatedata_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog and the clickable flag are undone when the refresh ends:
                // on success, on a "9999" result and in handleException.
                ActivityUtils.showProgressDialog(SettingPage.this);
                // Disabling the row stops a second tap from starting a parallel refresh while the
                // first is still running.
                updatedata_layout.setClickable(false);
                // loadBaseInfo builds the request chain and subscribes it at once.
                loadBaseInfo();
            }
        });

        //编组调度列表
        setting_cdbz = findViewById(R.id.setting_cdbz);
        setting_cdbz_line = findViewById(R.id.setting_cdbz_line);
        setting_cdbz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cdbz = new Intent(SettingPage.this, FleetList.class);
                startActivity(cdbz);
            }
        });

        //系统通知
        setting_sys_notice = findViewById(R.id.setting_sys_notice);
        setting_sys_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fp = new Intent(SettingPage.this, FpPage.class);
                // Opens FpPage with the extra "type" set to "1".
                fp.putExtra("type","1");
                startActivity(fp);
            }
        });


        // 关于
        LinearLayout setting_about = findViewById(R.id.setting_about);
        setting_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows static text only; see showAboutDialog.
                showAboutDialog();
            }
        });

        final TextView login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换账号
                ActivityManager.goMenu(LoginActivity.class.getSimpleName());
            }
        });

    }

    //基础数据更新

    private void loadBaseInfo() {
        // One TBaseInfo is shared by both flatMap stages: the first fills the four dictionary
        // lists, and the second adds the bills and wraps it for the observer. Because the second
        // stage wraps it on every path, the object reaches the observer even with code 9999, where
        // updateUI does not read it.
        final TBaseInfo tBaseInfo = new TBaseInfo();
        // Chains baseInfo and then getBillByCbId into one stream, so the observer receives a
        // single result that covers both requests.
        Observable<HttpRequst<TBaseInfo>> observable = settingService.baseInfo()
                .flatMap(new Function<HttpRequst<com.alibaba.fastjson.JSONObject>, Observable<HttpRequst<List<TFp>>>>() {
                    @Override
                    public Observable<HttpRequst<List<TFp>>> apply(HttpRequst<com.alibaba.fastjson.JSONObject> jsonObjectHttpRequst) throws Exception {
                        String code = jsonObjectHttpRequst.getCode();
                        final String msg = jsonObjectHttpRequst.getMsg();
                        Observable<HttpRequst<List<TFp>>> requstObservable;
                        final com.alibaba.fastjson.JSONObject data = jsonObjectHttpRequst.getData();
                        // Dictionaries are parsed only for code "0000" with a non-empty data
                        // object; otherwise a synthetic 9999 response carrying the server message
                        // takes the place of the bill request.
                        if ("0000".equals(code)) {
                            if (!data.isEmpty()) {

                                List<THwzl> tHwzls = new ArrayList<>();
                                // The keys "hwzl", "gldw" and "czs" must each be present; a
                                // missing one throws a NullPointerException inside apply, which
                                // RxJava delivers as an error signal instead of an item.
                                List<Map<String, Object>> hwzl = (List<Map<String, Object>>) data.get("hwzl");
                                for (int i = 0; i < hwzl.size(); i++) {
                                    Map<String, Object> jsonObject = hwzl.get(i);
                                    THwzl tHwzl = new THwzl();
                                    // Every field falls back to "" when absent, so stored rows
                                    // never hold null for these columns.
                                    tHwzl.setXtzdId(jsonObject.get("xtzdId") == null ? "" : jsonObject.get("xtzdId").toString());//系统字典ID
                                    tHwzl.setImageS(jsonObject.get("imageS") == null ? "" : jsonObject.get("imageS").toString());//小图标
                                    tHwzl.setZdnr(jsonObject.get("zdnr") == null ? "" : jsonObject.get("zdnr").toString());//字典内容
                                    // The CODE value here must match the key used by
                                    // deleteInfoByKey in updateUI, or the next update will not
                                    // remove these rows.
                                    tHwzl.setCode("CODE_HWZL");// 代码表标示
                                    tHwzl.setXtzdKey(jsonObject.get("xtzdKey") == null ? "" : jsonObject.get("xtzdKey").toString());//字典项Key
                                    tHwzls.add(tHwzl);

                                }
                                tBaseInfo.settHwzls(tHwzls);
                                List<TYjqqd> tYjqqds = new ArrayList<>();
                                // Unlike the other lists, these entries sit one level down under
                                // qqd.yjQqd. They are re-parsed from their string form into a
                                // fastjson JSONArray, and each item is cast to JSONObject.
                                com.alibaba.fastjson.JSONObject placeObj = data.getJSONObject("qqd");
                                JSONArray qqd = JSONArray.parseArray(placeObj.get("yjQqd").toString());
                                for (int i = 0; i < qqd.size(); i++) {
                                    com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) qqd.get(i);
                                    TYjqqd tYjqqd = new TYjqqd();
                                    tYjqqd.setQqdId(jsonObject.get("qqdId") == null ? "" : jsonObject.get("qqdId").toString());//牵引点id
                                    tYjqqd.setDeletedFlag(jsonObject.get("deletedFlag") == null ? "" : jsonObject.get("deletedFlag").toString());//删除标识
                                    tYjqqd.setJp(jsonObject.get("jp") == null ? "" : jsonObject.get("jp").toString());//简拼
                                    tYjqqd.setMsxx(jsonObject.get("msxx") == null ? "" : jsonObject.get("msxx").toString());//描述信息
                                    tYjqqd.setQp(jsonObject.get("qp") == null ? "" : jsonObject.get("qp").toString());//全拼
                                    tYjqqd.setQqdlx(jsonObject.get("qqdlx") == null ? "" : jsonObject.get("qqdlx").toString());//牵引点类型
                                    tYjqqd.setQqdmc(jsonObject.get("qqdmc") == null ? "" : jsonObject.get("qqdmc").toString());//牵引点名称
                                    tYjqqd.setZdpx(jsonObject.get("zdpx") == null ? "" : jsonObject.get("zdpx").toString());
                                    // Each dictionary gets its own CODE tag, and updateUI deletes
                                    // by the same tags before saving, so the four sets are
                                    // replaced independently of each other.
                                    tYjqqd.setCode("CODE_YJQQD");// 代码表标示
                                    tYjqqds.add(tYjqqd);


                                }
                                tBaseInfo.settYjqqds(tYjqqds);

                                List<TGldw> tGldws = new ArrayList<>();
                                List<Map<String, Object>> gldw = (List<Map<String, Object>>) data.get("gldw");
                                for (int i = 0; i < gldw.size(); i++) {
                                    Map<String, Object> jsonObject = gldw.get(i);
                                    TGldw tGldw = new TGldw();
                                    tGldw.setOrgId(jsonObject.get("orgId") == null ? "" : jsonObject.get("orgId").toString());//关联单位id
                                    tGldw.setOrgName(jsonObject.get("orgName") == null ? "" : jsonObject.get("orgName").toString());//名称
                                    tGldw.setOrgSimpleName(jsonObject.get("orgSimpleName") == null ? "" : jsonObject.get("orgSimpleName").toString());//简称
                                    tGldw.setCode("CODE_GLDW");// 代码表标示
                                    tGldws.add(tGldw);

                                }
                                tBaseInfo.settGldws(tGldws);

                                List<TCzs> tCzss = new ArrayList<>();
                                List<Map<String, Object>> czs = (List<Map<String, Object>>) data.get("czs");
                                for (int i = 0; i < czs.size(); i++) {
                                    Map<String, Object> jsonObject = czs.get(i);
                                    TCzs tCzs = new TCzs();
                                    tCzs.setOrgId(jsonObject.get("orgId") == null ? "" : jsonObject.get("orgId").toString());//关联单位id
                                    tCzs.setOrgName(jsonObject.get("orgName") == null ? "" : jsonObject.get("orgName").toString());//名称
                                    tCzs.setOrgSimpleName(jsonObject.get("orgSimpleName") == null ? "" : jsonObject.get("orgSimpleName").toString());//简称
                                    // The server's "pId" key is stored as the parent field.
                                    tCzs.setParent(jsonObject.get("pId") == null ? "" : jsonObject.get("pId").toString());//上级单位id
                                    tCzs.setCode("CODE_CZS");// 代码表标示
                                    tCzss.add(tCzs);

                                }
                                tBaseInfo.settCzs(tCzss);

                                // Without a cbId there is no ship to request bills for, so a ready
                                // 0000 response with an empty list is emitted. The next stage then
                                // clears all CODE_FP rows and saves none.
                                if (LctCommon.SHIP_INFO.get("cbId") == null) {
                                    // 没有船舶的账号（码头）没有开票抬头：不取发票，按成功结束
                                    HttpRequst<List<TFp>> noBills = new HttpRequst<List<TFp>>();
                                    noBills.setCode("0000");
                                    noBills.setData(new ArrayList<TFp>());
                                    return Observable.just(noBills);
                                }
                                Map<String, String> map = new HashMap<>();
                                // Bills are requested only after the dictionaries parse, using the
                                // current ship's cbId.
                                map.put("cbId", LctCommon.SHIP_INFO.get("cbId").toString());

                                // The bill response goes straight to the second stage, which turns
                                // any code other than "0000" into 9999.
                                requstObservable = settingService.getBillByCbId(map);
                            } else {
                                // Emits one synthetic response with code 9999, an empty bill list
                                // and the baseInfo message, so the observer reports failure and
                                // leaves the stored dictionaries alone.
                                requstObservable = new Observable<HttpRequst<List<TFp>>>() {
                                    @Override
                                    protected void subscribeActual(Observer<? super HttpRequst<List<TFp>>> observer) {
                                        HttpRequst<List<TFp>> httpRequst = new HttpRequst<List<TFp>>();
                                        List<TFp> tFps = new ArrayList<>();
                                        httpRequst.setData(tFps);
                                        httpRequst.setCode("9999");
                                        httpRequst.setMsg(msg);
                                        observer.onNext(httpRequst);
                                    }
                                };
                            }
                        } else {
                            // Same synthetic 9999 response, used here when baseInfo itself returns
                            // a code other than "0000".
                            requstObservable = new Observable<HttpRequst<List<TFp>>>() {
                                @Override
                                protected void subscribeActual(Observer<? super HttpRequst<List<TFp>>> observer) {
                                    HttpRequst<List<TFp>> httpRequst = new HttpRequst<List<TFp>>();
                                    List<TFp> tFps = new ArrayList<>();
                                    httpRequst.setData(tFps);
                                    httpRequst.setCode("9999");
                                    httpRequst.setMsg(msg);
                                    observer.onNext(httpRequst);
                                }
                            };
                        }
                        return requstObservable;
                    }
                }).flatMap(new Function<HttpRequst<List<TFp>>, Observable<HttpRequst<TBaseInfo>>>() {
                    @Override
                    public Observable<HttpRequst<TBaseInfo>> apply(HttpRequst<List<TFp>> listHttpRequst) throws Exception {
                        final HttpRequst<TBaseInfo> baseInfoHttpRequst = new HttpRequst<TBaseInfo>();
                        String code = listHttpRequst.getCode();
                        String msg = listHttpRequst.getMsg();
                        List<TFp> tFps = listHttpRequst.getData();
                        // This stage only ever emits "0000" or "9999", so updateUI never receives
                        // any other code.
                        if (code.equals("0000")) {

                            // Old bill rows are removed here as soon as the bill result is 0000,
                            // while the four dictionaries are removed later in updateUI; the new
                            // bills are saved only in updateUI.
                            database.deleteInfoByKey(TFp.class, "CODE", "CODE_FP");
                            for (TFp fp : tFps) {
                                // Tagging each bill with CODE_FP lets the delete above find these
                                // rows on the next refresh.
                                fp.setCode("CODE_FP");
                            }
                            tBaseInfo.settFps(tFps);
                            baseInfoHttpRequst.setCode(code);
                            baseInfoHttpRequst.setMsg(msg);
                        } else {
                            baseInfoHttpRequst.setCode("9999");
                            baseInfoHttpRequst.setMsg(msg);
                        }
                        baseInfoHttpRequst.setData(tBaseInfo);
                        // Wraps the finished result in an Observable that emits it once to each
                        // subscriber.
                        return new Observable<HttpRequst<TBaseInfo>>() {
                            @Override
                            protected void subscribeActual(Observer<? super HttpRequst<TBaseInfo>> observer) {
                                observer.onNext(baseInfoHttpRequst);
                            }
                        };
                    }
                });

        BaseObserver<HttpRequst<TBaseInfo>> observer = new BaseObserver<HttpRequst<TBaseInfo>>() {
            @Override
            protected String getUrl() {
                // Endpoint path and function name that BaseObserver reads through getUrl and
                // getFun.
                return "data/access/syxzInfo";
            }

            @Override
            protected String getFun() {
                return "syxzInfo";
            }

            @Override
            protected Context getActivityContext() {
                return SettingPage.this;
            }

            @Override
            protected void handleException(ApiException e) {
                // 异常处理
                LctCommon.throwExce(e);
                // 关闭进度条
                ActivityUtils.dismissProgressDialog();
                // Shows the generic error text and re-enables the row so the user can retry.
                ActivityUtils.show(SettingPage.this, getString(R.string.error));
                updatedata_layout.setClickable(true);
            }

            @Override
            protected void updateUI(HttpRequst<TBaseInfo> jsonObjectHttpRequst) throws Exception {
                String code = jsonObjectHttpRequst.getCode();
                String msg = jsonObjectHttpRequst.getMsg();
                TBaseInfo data = jsonObjectHttpRequst.getData();
                // Example: both requests return 0000, so all four dictionary tags are deleted and
                // then the five lists, bills included, are saved in order.
                if ("0000".equals(code)) {
                    // 两次请求都成功后才删除旧的字典表，失败时保留原有数据
                    // 删除，危险货物类名
                    database.deleteInfoByKey(THwzl.class, "CODE", "CODE_HWZL");

                    // 删除，应急牵引点
                    database.deleteInfoByKey(TYjqqd.class, "CODE", "CODE_YJQQD");

                    // 删除，关联单位
                    database.deleteInfoByKey(TGldw.class, "CODE", "CODE_GLDW");

                    // 删除，船闸
                    database.deleteInfoByKey(TCzs.class, "CODE", "CODE_CZS");
                    // 批量保存
                    database.saveInfoList(data.gettHwzls());
                    database.saveInfoList(data.gettYjqqds());
                    database.saveInfoList(data.gettGldws());
                    database.saveInfoList(data.gettCzs());
                    database.saveInfoList(data.gettFps());
                    // 关闭进度条
                    ActivityUtils.dismissProgressDialog();
                    ActivityUtils.show(SettingPage.this, "基础数据" + getString(R.string.update_success));
                    updatedata_layout.setClickable(true);

                } else if("9999".equals(code)) {
                    // A 9999 from either request ends here: the progress dialog is closed, the row
                    // is re-enabled and a failure popup is shown, while the stored dictionary rows
                    // stay as they were.
                    ActivityUtils.dismissProgressDialog();
                    updatedata_layout.setClickable(true);
                    showWifiConfirm(getString(R.string.loading_page_base_info_failure));
                }
            }
        };
        // Subscribes the chain, passing "0", 3 and 3 to the base activity's doObservable; none of
        // the requests run until this call.
        doObservable(observable, observer, "0", 3, 3);
    }

    // 弹出对话框
    private void showWifiConfirm(String msg) {
        // Custom failure popup using the dialog style; its only control is the error button, which
        // dismisses it.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // Inflated with no parent, so the root view's own layout params are dropped and the dialog
        // window sizes the content.
        View viewDialog = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_wifi_dialog, null);
        dialog.setContentView(viewDialog);
        ImageButton imageButton = viewDialog.findViewById(R.id.error_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示软件的关于对话框
     */
    private void showAboutDialog() {
        // 创建一个AlertDialog.Builder
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        // 设置对话框的标题和消息
        ad.setTitle(R.string.login_title_about);
        ad.setMessage(R.string.login_msg_about);
        // 设置作为"确定"按钮的文字
        ad.setPositiveButton(R.string.login_btn_ok, new DialogInterface.OnClickListener() {
            // An empty listener is enough, because AlertDialog dismisses itself after any of its
            // buttons is pressed.
            public void onClick(DialogInterface dialoginterface, int i) {
            }
        });
        // 让对话框显示
        ad.show();
    }
}
