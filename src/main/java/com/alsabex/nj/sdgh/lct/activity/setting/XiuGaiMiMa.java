/*
 * Changes the account's password. setupView creates the SettingService client, makes the new and
 * confirm fields reject spaces, and wires the confirm button. initializData opens the "LCT_DATA"
 * database, loads the login record for the current LctCommon.CBDJ_TYPE and shows its app name,
 * which needs loginText already bound by setupView. doConfirm checks the three inputs, hashes the
 * old and new passwords and posts them: "mt" accounts use RegisterUserSerivce.updatePassword and
 * all other types use SettingService.mmxg. On success the saved password of the matching login
 * record is blanked and LoginActivity is started.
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
import com.alsabex.nj.sdgh.lct.activity.login.LoginActivity;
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

public class XiuGaiMiMa extends AppBaseRetrofitActivity {
    /**
     * Created in setupView and used only by the non-"mt" branch of doConfirm.
     */
    private SettingService settingService;
    private Database database;
    /**
     * Login record loaded in initializData; its app name is the account sent to the server.
     */
    private TLogin login;
    /**
     * Created in initializData and used only for "mt" accounts.
     */
    private RegisterUserSerivce registerUserSerivce;

    private TextView loginText;


    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication)getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.payment_xgzfmm;
    }
    @Override
    protected void setupView() {
        settingService = retrofit.create(SettingService.class);
        final  EditText xinmima = (EditText) findViewById(R.id.payment_xgzfmm_xinmima);
        xinmima.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every space wherever it was typed or pasted and keeps the cursor after
                // the inserted text. setText re-enters this watcher, which stops once the text
                // has no space.
                if (s.toString().contains(" ")) {
                    xinmima.setText(s.toString().replace(" ", ""));
                    xinmima.setSelection(s.subSequence(0, start + count).toString().replace(" ", "").length());
                    ActivityUtils.show(XiuGaiMiMa.this, "不可输入空格");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final  EditText querenmima = (EditText) findViewById(R.id.payment_xgzfmm_querenmima);
        querenmima.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same space removal as the new-password field. Example: with "ab" present,
                // pasting " c" at the end gives s = "ab c", start 2, count 2. The prefix "ab c"
                // without spaces is "abc", so after the text becomes "abc" the cursor lands at 3.
                if (s.toString().contains(" ")) {
                    querenmima.setText(s.toString().replace(" ", ""));
                    querenmima.setSelection(s.subSequence(0, start + count).toString().replace(" ", "").length());
                    ActivityUtils.show(XiuGaiMiMa.this, "不可输入空格");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final Button payment_xgzfmm_qd = (Button) findViewById(R.id.payment_xgzfmm_qd);
        payment_xgzfmm_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doConfirm();
            }
        });
        // Bound here and written in initializData, which must therefore run after this method.
        loginText = (TextView) findViewById(R.id.payment_xgzfmm_zhanghu);
    }

    @Override
    protected void initializData() {
        // Login records come from the local "LCT_DATA" store, and each account type keeps its
        // record under its own CODE value.
        database= Database.getDatabase(this, "LCT_DATA");
        registerUserSerivce=retrofit.create(RegisterUserSerivce.class);
        List<TLogin> loginList=new ArrayList<TLogin>();

        // Only the four types "cm", "qy", "mt" and "zsh" select a record; any other value leaves
        // the list empty.
        if ("cm".equals(LctCommon.CBDJ_TYPE)) {
            loginList = database.getInfoByKey(TLogin.class,"CODE","CODE_LOGIN_CM");
        }else if("qy".equals(LctCommon.CBDJ_TYPE)){
            loginList = database.getInfoByKey(TLogin.class,"CODE","CODE_LOGIN_QY");
        }else if("mt".equals(LctCommon.CBDJ_TYPE)){
            loginList = database.getInfoByKey(TLogin.class,"CODE","CODE_LOGIN_MT");
        }else if("zsh".equals(LctCommon.CBDJ_TYPE)){
            loginList = database.getInfoByKey(TLogin.class,"CODE","CODE_LOGIN_ZSH");
        }
        // The first matching record is used. An empty list makes get(0) throw
        // IndexOutOfBoundsException, so a stored login for the current type must exist before this
        // screen opens.
        login = loginList.get(0);
        loginText.setText(login.getAppName());
    }

    //确定修改缴费密码
    private void doConfirm() {
        // One EditText variable is reused to read the old, new and confirm fields in turn.
        EditText mEditText = (EditText) findViewById(R.id.payment_xgzfmm_jiumima);
        String jiumima = mEditText.getText().toString();
        mEditText = (EditText) findViewById(R.id.payment_xgzfmm_xinmima);
        String xinmima=mEditText.getText().toString();
        mEditText = (EditText) findViewById(R.id.payment_xgzfmm_querenmima);
        String querenmima=mEditText.getText().toString();
        // The checks run in this order and only the first failing one is shown: empty old, empty
        // new, empty confirm, then new and confirm that differ. The comparison uses the raw text,
        // before hashing.
        if(CommonUtils.isNull(jiumima)){
            ActivityUtils.show(this,getString(R.string.payment_xgzfmm_jmm_null));
        }else if(CommonUtils.isNull(xinmima)){
            ActivityUtils.show(this,getString(R.string.payment_xgzfmm_xmm_null));
        }else if(CommonUtils.isNull(querenmima)){
            ActivityUtils.show(this,getString(R.string.payment_xgzfmm_qrmm_null));
        }else if(!querenmima.equals(xinmima)){
            ActivityUtils.show(this,getString(R.string.payment_xgzfmm_xjmm_error));
        }else{
            // Only the old and new passwords are hashed and sent; the confirm value is used only
            // for the equality check above.
            jiumima= CommonUtils.hash(jiumima);
            xinmima= CommonUtils.hash(xinmima);
            // The progress dialog opened here is closed in updateUI or in handleException.
            ActivityUtils.showProgressDialogSubmit(this);
            Map<String,String> map = new HashMap<>();
            // The account key depends on the service: "account" for "mt" and "cbzh" otherwise.
            // Both carry the login's app name.
            if("mt".equals(LctCommon.CBDJ_TYPE)){
                map.put("account", login.getAppName());
                map.put("oldPassword",jiumima);
                map.put("newPassword",xinmima);
                Observable<HttpRequst<JSONObject>> observable = registerUserSerivce.updatePassword(map);
                BaseObserver<HttpRequst<JSONObject>> observer = new BaseObserver<HttpRequst<JSONObject>>() {
                    @Override
                    protected String getUrl() {
                        return "data/access/updatePassword";
                    }

                    @Override
                    protected String getFun() {
                        return "updatePassword";
                    }

                    @Override
                    protected Context getActivityContext() {
                        return XiuGaiMiMa.this;
                    }

                    @Override
                    protected void handleException(ApiException e) {
                        // Passes the failure to LctCommon, then closes the progress dialog and
                        // shows the generic error string.
                        LctCommon.throwExce(e);
                        ActivityUtils.dismissProgressDialog();
                        ActivityUtils.show(XiuGaiMiMa.this,getString(R.string.error));
                    }

                    @Override
                    protected void updateUI(HttpRequst<JSONObject> jsonObjectHttpRequst) throws Exception {
                        String code = jsonObjectHttpRequst.getCode();
                        String msg = jsonObjectHttpRequst.getMsg();
                        JSONObject data = jsonObjectHttpRequst.getData();
                        // The dialog is closed before the code is examined, so every reply ends
                        // it.
                        ActivityUtils.dismissProgressDialog();
                        if("0000".equals(code)){
                            // A "0000" reply counts as success only if data's "flag" is true;
                            // false shows the failure string. The value is cast straight to
                            // boolean.
                            if ((boolean)data.get("flag")) {
                                ActivityUtils.show(XiuGaiMiMa.this, getString(R.string.payment_xgzfmm_success));
                                // Reads the "mt" record from the database again instead of reusing
                                // login. It then blanks that record's saved password and writes it
                                // back, so the stored credentials no longer hold the old password
                                // when LoginActivity opens.
                                TLogin tLogin=database.getInfoByKey(TLogin.class,"CODE","CODE_LOGIN_MT").get(0);
                                tLogin.setAppPassword("");
                                database.updateInfo(tLogin);
                                Intent intent=new Intent(XiuGaiMiMa.this, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                ActivityUtils.show(XiuGaiMiMa.this, getString(R.string.payment_xgzfmm_fail));
                            }
                        }else{
                            // Any code other than "0000" shows the server's message.
                            ActivityUtils.show(XiuGaiMiMa.this,msg);
                        }
                    }
                };
                doObservable(observable,observer,"0",3,3);
            }else{
                // Non-"mt" accounts send the same hashed pair, keyed by "cbzh". This service
                // answers with a status string in data instead of an object.
                map.put("cbzh", login.getAppName());
                map.put("oldPassword",jiumima);
                map.put("newPassword",xinmima);
                Observable<HttpRequst<String>> observable = settingService.mmxg(map);
                BaseObserver<HttpRequst<String>> observer = new BaseObserver<HttpRequst<String>>() {
                    @Override
                    protected String getUrl() {
                        return "data/access/mmxg";
                    }

                    @Override
                    protected String getFun() {
                        return "mmxg";
                    }

                    @Override
                    protected Context getActivityContext() {
                        return XiuGaiMiMa.this;
                    }

                    @Override
                    protected void handleException(ApiException e) {
                        LctCommon.throwExce(e);
                        ActivityUtils.dismissProgressDialog();
                        ActivityUtils.show(XiuGaiMiMa.this,getString(R.string.error));
                    }

                    @Override
                    protected void updateUI(HttpRequst<String> stringHttpRequst) throws Exception {
                        String code = stringHttpRequst.getCode();
                        String msg = stringHttpRequst.getMsg();
                        String data = stringHttpRequst.getData();
                        ActivityUtils.dismissProgressDialog();
                        if("0000".equals(code)){
                            // "0" counts as success. "1" shows the old-password failure string
                            // resource, and "3" and "4" show fixed messages. Any other value under
                            // "0000" shows nothing more.
                            if ("0".equals(data)) {
                                ActivityUtils.show(XiuGaiMiMa.this, getString(R.string.payment_xgzfmm_success));
                                // The login record is looked up again by the current type, as in
                                // initializData, and its saved password is blanked before
                                // LoginActivity starts.
                                List<TLogin> loginList=new ArrayList<TLogin>();
                                if ("cm".equals(LctCommon.CBDJ_TYPE)) {
                                    loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_CM");
                                } else if ("qy".equals(LctCommon.CBDJ_TYPE)) {
                                    loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_QY");
                                } else if ("mt".equals(LctCommon.CBDJ_TYPE)) {
                                    loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_MT");
                                } else if ("zsh".equals(LctCommon.CBDJ_TYPE)) {
                                    loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_ZSH");
                                }
                                TLogin tLogin = loginList.get(0);
                                tLogin.setAppPassword("");
                                database.updateInfo(tLogin);
                                Intent intent=new Intent(XiuGaiMiMa.this, LoginActivity.class);
                                startActivity(intent);
                            } else if ("3".equals(data)) {
                                ActivityUtils.show(XiuGaiMiMa.this, "缴费账号不存在!");
                            } else if ("1".equals(data)) {
                                ActivityUtils.show(XiuGaiMiMa.this,  getString(R.string.payment_xgzfmm_jmm_fail));
                            } else if("4".equals(data)){
                                ActivityUtils.show(XiuGaiMiMa.this, "缴费账号不能为空!");
                            }
                        }else{
                            ActivityUtils.show(XiuGaiMiMa.this,msg);
                        }
                    }
                };
                doObservable(observable,observer,"0",3,3);
            }
        }
    }
}
