/*
 * Changes the phone number of the current account. setupView shows the current number from
 * LctCommon.SHIP_INFO, strips spaces from the new-number field and wires the confirm button.
 * initializData loads the login record for LctCommon.CBDJ_TYPE and shows its app name. doConfirm
 * requires exactly 11 characters and posts the number as "scdh": "mt" accounts use
 * RegisterUserSerivce.updatePhone with the cached "id", and other types use
 * SettingService.updateScdh with "cbId". On success only the in-memory SHIP_INFO entry is updated,
 * then SettingPage is started and this screen finishes; nothing is written to the database.
 */
package com.alsabex.nj.sdgh.lct.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TLogin;
import com.alsabex.nj.sdgh.lct.service.RegisterUserSerivce;
import com.alsabex.nj.sdgh.lct.service.SettingService;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.datastore.Database;
import com.alsabex.nj.toolutils.utils.ActivityUtils;
import com.alsabex.nj.toolutils.utils.oldUtils.CommonUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class XiuGaiSJH extends AppBaseRetrofitActivity {
    /**
     * Opened in initializData only to read the login record.
     */
    private Database database;
    /**
     * Record loaded in initializData; only its app name is used, for the account label.
     */
    private TLogin login;
    private RegisterUserSerivce registerUserSerivce;
    private SettingService settingService;
    private TextView loginText;
    /**
     * Set by doConfirm and read later by the success callback, which copies it into SHIP_INFO. A
     * second confirm before the reply arrives replaces the value the callback will use.
     */
    private String xinsjhm;

    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication)getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.payment_xgsjh;
    }

    @Override
    protected void setupView() {
        settingService = retrofit.create(SettingService.class);
        TextView jiusjh= (TextView) findViewById(R.id.payment_xgsjh_jiumima);
        // The current number comes from the cached ship record, not from the database; wharf
        // accounts keep it in "linitPhone".
        jiusjh.setText(String.valueOf(LctCommon.SHIP_INFO.get("mt".equals(LctCommon.CBDJ_TYPE) ? "linitPhone" : "scdh")));
        final EditText xinsjh= (EditText) findViewById(R.id.payment_xgsjh_xinmima);
        xinsjh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every space wherever it was typed or pasted and keeps the cursor after
                // the inserted text. setText re-enters this watcher, which stops once the text
                // has no space.
                if (s.toString().contains(" ")) {
                    xinsjh.setText(s.toString().replace(" ", ""));
                    xinsjh.setSelection(s.subSequence(0, start + count).toString().replace(" ", "").length());
                    ActivityUtils.show(XiuGaiSJH.this, "不可输入空格");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        final Button payment_xgsjh_qd= (Button) findViewById(R.id.payment_xgsjh_qd);
        payment_xgsjh_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doConfirm();
            }
        });
        // Bound here and filled by initializData, which must therefore run after setupView.
        loginText= (TextView) findViewById(R.id.payment_xgsjh_zhanghu);
    }

    @Override
    protected void initializData() {
        // Same record lookup as the password screen, with one CODE per account type in the
        // "LCT_DATA" store.
        database= Database.getDatabase(this, "LCT_DATA");
        registerUserSerivce=retrofit.create(RegisterUserSerivce.class);
        List<TLogin> loginList=new ArrayList<TLogin>();
        // Types other than "cm", "qy", "mt" and "zsh" leave loginList empty.
        if ("cm".equals(LctCommon.CBDJ_TYPE)) {
            loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_CM");
        } else if ("qy".equals(LctCommon.CBDJ_TYPE)) {
            loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_QY");
        } else if ("mt".equals(LctCommon.CBDJ_TYPE)) {
            loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_MT");
        } else if ("zsh".equals(LctCommon.CBDJ_TYPE)) {
            loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_ZSH");
        }
        // An empty list makes get(0) throw IndexOutOfBoundsException, so a stored login for the
        // current type is required.
        login=loginList.get(0);
        loginText.setText(login.getAppName());
    }

    //确定修改手机号
    private void doConfirm() {
        EditText mEditText = (EditText) findViewById(R.id.payment_xgsjh_xinmima);
        // Stored in a field instead of a local variable because the asynchronous success handler
        // reads it after this method returns.
        xinsjhm = mEditText.getText().toString();
        if(CommonUtils.isNull(xinsjhm)){
            ActivityUtils.show(this, getString(R.string.payment_xgsjh_xmm_null));
        }else if(xinsjhm.length()!=11){
            ActivityUtils.show(this, getString(R.string.payment_xgsjh_xmm_length));
        }else{
            // The dialog opened here is closed in updateUI for every code, or in handleException.
            ActivityUtils.showProgressDialogSubmit(this);
            Map<String, String> map = new HashMap<>();
            // Both branches send the new number under "scdh"; they differ in the id key and in the
            // service that is called.
            map.put("scdh", xinsjhm);
            if("mt".equals(LctCommon.CBDJ_TYPE)){
                // SHIP_INFO must hold "id" here; calling toString on a missing entry throws
                // NullPointerException.
                map.put("id",LctCommon.SHIP_INFO.get("id").toString());
                Observable<HttpRequst<JSONObject>> observable = registerUserSerivce.updatePhone(map);
                BaseObserver<HttpRequst<JSONObject>> observer = new BaseObserver<HttpRequst<JSONObject>>() {
                    @Override
                    protected String getUrl() {
                        return "data/access/updatePhone";
                    }

                    @Override
                    protected String getFun() {
                        return "updatePhone";
                    }

                    @Override
                    protected Context getActivityContext() {
                        return XiuGaiSJH.this;
                    }

                    @Override
                    protected void handleException(ApiException e) {
                        // Passes the error to LctCommon, closes the progress dialog and shows the
                        // generic error string. The cached number is left unchanged.
                        LctCommon.throwExce(e);
                        ActivityUtils.dismissProgressDialog();
                        ActivityUtils.show(XiuGaiSJH.this,getString(R.string.error));
                    }

                    @Override
                    protected void updateUI(HttpRequst<JSONObject> jsonObjectHttpRequst) throws Exception {
                        String code = jsonObjectHttpRequst.getCode();
                        String msg = jsonObjectHttpRequst.getMsg();
                        // For this service data is a JSONObject; the other branch receives a plain
                        // String.
                        JSONObject data = jsonObjectHttpRequst.getData();
                        // The dialog is dismissed for every code; other codes show the message.
                        if("0000".equals(code)){
                            ActivityUtils.dismissProgressDialog();
                            // Success needs both "0000" and a true "flag". A false flag shows the
                            // failure string and leaves this screen open for another try.
                            if ((boolean)data.get("flag")) {
                                ActivityUtils.show(XiuGaiSJH.this, getString(R.string.payment_xgzfmm_success));
                                // Wharf accounts keep the number under "linitPhone"; the other
                                // branch updates "scdh".
                                LctCommon.SHIP_INFO.put("linitPhone",xinsjhm);
                                // Opens SettingPage and finishes this activity, so this screen is
                                // closed once the change is accepted.
                                Intent intent = new Intent(XiuGaiSJH.this, SettingPage.class);
                                startActivity(intent);
                                finish();
                            } else {
                                ActivityUtils.show(XiuGaiSJH.this, getString(R.string.payment_xgzfmm_fail));
                            }
                        }else{
                            ActivityUtils.dismissProgressDialog();
                            ActivityUtils.show(XiuGaiSJH.this,msg);
                        }
                    }
                };
                doObservable(observable,observer,"0",3,3);
            }else{
                // Non-"mt" accounts identify the record by the cached "cbId", which must also be
                // present or toString throws.
                map.put("cbId",LctCommon.SHIP_INFO.get("cbId").toString());
                Observable<HttpRequst<String>> observable = settingService.updateScdh(map);
                BaseObserver<HttpRequst<String>> observer = new BaseObserver<HttpRequst<String>>() {
                    @Override
                    protected String getUrl() {
                        return "data/access/updateScdh";
                    }

                    @Override
                    protected String getFun() {
                        return "updateScdh";
                    }

                    @Override
                    protected Context getActivityContext() {
                        return XiuGaiSJH.this;
                    }

                    @Override
                    protected void handleException(ApiException e) {
                        LctCommon.throwExce(e);
                        ActivityUtils.dismissProgressDialog();
                        ActivityUtils.show(XiuGaiSJH.this,getString(R.string.error));
                    }

                    @Override
                    protected void updateUI(HttpRequst<String> stringHttpRequst) throws Exception {
                        String code = stringHttpRequst.getCode();
                        String msg = stringHttpRequst.getMsg();
                        String data = stringHttpRequst.getData();
                        // The dialog is dismissed for every code; other codes show the message.
                        if("0000".equals(code)){
                            ActivityUtils.dismissProgressDialog();
                            // This service reports success as the string "true"; any other value
                            // under "0000" shows the failure string.
                            if ("true".equals(data)) {
                                ActivityUtils.show(XiuGaiSJH.this, getString(R.string.payment_xgzfmm_success));
                                // Updating the cached entry lets ShipInfo and this screen show the
                                // new number the next time they are set up.
                                LctCommon.SHIP_INFO.put("scdh",xinsjhm);
                                Intent intent = new Intent(XiuGaiSJH.this, SettingPage.class);
                                startActivity(intent);
                                finish();
                            } else {
                                ActivityUtils.show(XiuGaiSJH.this, getString(R.string.payment_xgzfmm_fail));
                            }
                        }else{
                            ActivityUtils.dismissProgressDialog();
                            ActivityUtils.show(XiuGaiSJH.this,msg);
                        }
                    }
                };
                doObservable(observable,observer,"0",3,3);
            }
        }
    }
}
