/*
 * Logs in with the stored account, a hashed password and a SIM-derived code, then lists the groups
 * from the response and lets the user pick one. initializData starts doLoginNet. Its observable
 * either emits a locally built error response (no network, or no SIM id) or calls
 * loginService.doLogin. The observer's updateUI shows the message for the local error codes. On
 * "0000" it stores the response data in the static LctCommon.SHIP_INFO, which setAdapter then
 * reads to build the list. Tapping a group copies its vessels into LctCommon.bcList and closes the
 * screen with result 0.
 */
package com.alsabex.nj.sdgh.lct.activity.register;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.common.LctUtil;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TBcInfo;
import com.alsabex.nj.sdgh.lct.service.LoginService;
import com.alsabex.nj.sdgh.lct.service.RegisterUserSerivce;
import com.alsabex.nj.sdgh.lct.widget.GridViewForScrollView;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.utils.ActivityUtils;
import com.alsabex.nj.toolutils.utils.oldUtils.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class SelectCybzActivity extends AppBaseRetrofitActivity{

    private static final String TAG = "SelectCybzActivity";

    private ListView select_cybz;
    /**
     * Outer adapter with one row per group; it is only built once a "0000" login response arrives.
     */
    private CommonAdapter<Map<String,Object>> jsonObjectCommonAdapter;
    private RegisterUserSerivce registerUserSerivce;
    private LoginService loginService;
    /**
     * Overwritten on every row bind, so it holds only the inner adapter of the row bound most
     * recently; each grid keeps its own reference.
     */
    private CommonAdapter<TBcInfo> commonAdapter;

    @Override
    protected Retrofit setupRetrofit() {
        // Reuses the Retrofit instance held by LctApplication instead of building a new one for
        // this screen.
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_cybz;
    }

    @Override
    protected void setupView() {
        select_cybz = (ListView) findViewById(R.id.select_cybz);
    }

    @Override
    protected void initializData() {
        // The login runs whenever data is initialised, and the list stays empty until a successful
        // response calls setAdapter.
        doLoginNet();
    }
    /**
     * 方法描述：登录 user account password code
     *
     */
    private void doLoginNet() {

        registerUserSerivce = retrofit.create(RegisterUserSerivce.class);
        // loginService must be created before the flatMap below runs, because apply calls
        // loginService.doLogin.
        loginService = retrofit.create(LoginService.class);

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
                return SelectCybzActivity.this;
            }

            // On a request failure, the progress dialog is closed, the exception goes to
            // LctCommon.throwExce and a generic error string is shown; no list is built.
            @Override
            protected void handleException(ApiException e) {
                // 拦截失败返回信息
                ActivityUtils.dismissProgressDialog();
                LctCommon.throwExce(e);
                ActivityUtils.show(SelectCybzActivity.this,getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<Object> jsonObjectHttpRequst) throws Exception {

                // A null code would throw a NullPointerException from the first equals below.
                String code = jsonObjectHttpRequst.getCode();
                String msg = jsonObjectHttpRequst.getMsg();
                Object data = jsonObjectHttpRequst.getData();

                Log.d(TAG, "updateUI: msg="+msg);
                Log.d(TAG, "updateUI: code="+code);
                Log.d(TAG, "updateUI: data="+data);

                // "9998" and "8000" are the codes the flatMap builds locally for a missing network
                // and for an empty SIM id; both only show msg. Any code other than these and
                // "0000" is ignored without feedback.
                if (code.equals("9998")) {
                    ActivityUtils.show(SelectCybzActivity.this,msg);

                }  else if (code.equals("8000")) {
                    ActivityUtils.show(SelectCybzActivity.this,msg);

                } else if (code.equals("0000")) {

                    // The cast assumes the data is a JSON object parsed into a LinkedTreeMap; any
                    // other shape throws ClassCastException. setAdapter reads the stored value
                    // back from this static field.
                    LctCommon.SHIP_INFO = (LinkedTreeMap<String, Object>) data;
                    setAdapter();
                }

            }
        };
        //请求参数
        Observable<HttpRequst<Object>> observable = Observable.just("")
                .flatMap(new Function<String, Observable<HttpRequst<Object>>>() {
                    // apply runs for the single empty-string item from Observable.just and ignores
                    // it. The choice between a local error response and the real request is made
                    // only when the chain is subscribed.
                    @Override
                    public Observable<HttpRequst<Object>> apply(String s) throws Exception {
                        Observable<HttpRequst<Object>> requstObservable;

                        // With no network, no request is sent; a synthetic response with code
                        // "9998" and the network message is emitted instead, so updateUI handles
                        // it like a server reply.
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
                            return requstObservable;
                        }

                        // Request body: the account, the password passed through CommonUtils.hash,
                        // and the SIM-derived code added below.
                        Map<String, String> map = new HashMap<>();
                        //账号
                        map.put("account", LctConstant.USER_NAME);
                        //密码
                        map.put("password", CommonUtils.hash(LctConstant.USER_PWD));

                        //code
                        String cd = LctUtil.getTelephoneSIMId(SelectCybzActivity.this);
                        Log.d(TAG, "apply: androidId="+cd);
                        // If CommonUtils.isNull judges the SIM id empty, the request is skipped
                        // and a local "8000" response is emitted instead.
                        if (CommonUtils.isNull(cd)) {
                            requstObservable = Observable.create(new ObservableOnSubscribe<HttpRequst<Object>>() {
                                @Override
                                public void subscribe(ObservableEmitter<HttpRequst<Object>> emitter) throws Exception {
                                    HttpRequst<Object> jsonObjectHttpRequst = new HttpRequst<>();
                                    jsonObjectHttpRequst.setCode("8000");
                                    jsonObjectHttpRequst.setData(null);
                                    jsonObjectHttpRequst.setMsg("未检测到SIM卡信息");
                                    emitter.onNext(jsonObjectHttpRequst);
                                }
                            });
                            return requstObservable;
                        }else{
                            map.put("code", cd);
                        }

                        // This is the only branch that reaches the server.
                        requstObservable = loginService.doLogin(map);
                        return requstObservable;
                    }
                });
        // Observable.just is cold, so none of the flatMap logic runs until the observable is
        // handed to doObservable here.
        doObservable(observable, observer, "0", 3, 3);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setAdapter() {

        // Expects SHIP_INFO to hold a list under "cdbzS". Each element is a map with a "cdbzMc"
        // name and a "cdbzmx" vessel list, and any other shape fails on the casts.
        List<Map<String, Object>> cdbzList =(List<Map<String, Object>>) LctCommon.SHIP_INFO.get("cdbzS");
        Log.d(TAG, "setAdapter: cdbzList="+cdbzList);
        // setViewHolder looks up the row's grid and title by id and stores them in the holder;
        // setObject reads them back from the holder to bind the data.
        jsonObjectCommonAdapter = new CommonAdapter<Map<String, Object>>(this,cdbzList,R.layout.activity_select_cybz_list_item) {

            @Override
            protected void setViewHolder(View convertView, Map<String, Object> jsonObject,
                                         CommonViewHolder commonViewHolder) {
                GridViewForScrollView barge_list_item_bz_bc =
                        (GridViewForScrollView) convertView.findViewById(R.id.barge_list_item_bz_bc);
                commonViewHolder.set(R.id.barge_list_item_bz_bc,barge_list_item_bz_bc);
                TextView barge_list_item_bz =
                        (TextView) convertView.findViewById(R.id.barge_list_item_bz);
                commonViewHolder.set(R.id.barge_list_item_bz,barge_list_item_bz);

            }
            @Override
            protected void setObject(View convertView, Map<String, Object> jsonObject, CommonViewHolder commonViewHolder) {

                GridViewForScrollView barge_list_item_bz_bc =
                        (GridViewForScrollView) commonViewHolder.get(R.id.barge_list_item_bz_bc);
                // A fresh vessel list is built from the row's "cdbzmx" entries on every bind, and
                // the click listener below captures that list.
                List<TBcInfo> bcInfoList = new ArrayList<>();

                List<Map<String, String>> mapList = (List<Map<String, String>>) jsonObject.get("cdbzmx");
                // A null "cdbzmx" value throws here. Each entry's keys carry a "cb." prefix, and a
                // missing key leaves the matching TBcInfo field null.
                for (Map<String,String> map:mapList) {
                    TBcInfo bcInfo = new TBcInfo();
                    bcInfo.setCmch(map.get("cb.cmch"));
                    bcInfo.setCbcd(map.get("cb.cbcd"));
                    bcInfo.setCbId(map.get("cb.cbId"));
                    bcInfo.setCbkd(map.get("cb.cbkd"));
                    bcInfo.setCbxs(map.get("cb.cbxs"));
                    bcInfo.setJfjs(map.get("cb.jfjs"));
                    bcInfo.setZzdw(map.get("cb.zzdw"));
                    bcInfoList.add(bcInfo);
                }
                Log.d(TAG, "setObject: mapList="+mapList);
                // A new inner adapter is created per bind. It shows getCmch() for each vessel in
                // the row's grid.
                commonAdapter = new CommonAdapter<TBcInfo>(SelectCybzActivity.this,bcInfoList,R.layout.activity_select_cybz_bc_list_item) {
                    @Override
                    protected void setViewHolder(View convertView, TBcInfo tBcInfo, CommonViewHolder commonViewHolder) {

                        final TextView bc_text = (TextView) convertView.findViewById(R.id.bc_text);
                        bc_text.setSelected(true);
                        commonViewHolder.set(R.id.bc_text,bc_text);

                    }

                    @Override
                    protected void setObject(View convertView, TBcInfo tBcInfo, CommonViewHolder commonViewHolder) {

                        TextView bc_text = (TextView) commonViewHolder.get(R.id.bc_text);
                        bc_text.setSelected(true);
                        bc_text.setText(tBcInfo.getCmch());

                    }
                };

                barge_list_item_bz_bc.setAdapter(commonAdapter);


                TextView barge_list_item_bz =
                        (TextView) commonViewHolder.get(R.id.barge_list_item_bz);

                // toString throws if "cdbzMc" is absent from the row's map.
                barge_list_item_bz.setText("编组名称："+jsonObject.get("cdbzMc").toString());

                // The listener is replaced on every bind, so a tap always acts on the list built
                // for the row's current data.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing first means only the tapped group's vessels remain. The id map
                        // then starts empty, so the loop keeps the first vessel for each getCbId()
                        // and drops later repeats. For example, ids [A, B, A] give bcList [A, B].
                        LctCommon.bcList.clear();
                        if (bcInfoList.size() > 0){
                            Map<String,Boolean> map = new HashMap<>();
                            for (TBcInfo tBcInfo:LctCommon.bcList) {
                                map.put(tBcInfo.getCbId(),true);
                            }
                            for (TBcInfo bcInfo : bcInfoList) {
                                if (!map.containsKey(bcInfo.getCbId())){
                                    LctCommon.bcList.add(bcInfo);
                                    map.put(bcInfo.getCbId(),true);
                                }
                            }
                        }else{
                            // A group with no vessels makes bcList refer to that same empty list
                            // object.
                            LctCommon.bcList = bcInfoList;
                        }

                        Intent intent = new Intent();
                        // The intent carries no extras, so the chosen vessels reach the caller
                        // only through LctCommon.bcList.
                        setResult(0, intent);
                        finish();

                    }
                });
            }
        };

        // Attached only after a "0000" login response, from updateUI.
        select_cybz.setAdapter(jsonObjectCommonAdapter);
    }
}
