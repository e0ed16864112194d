/*
 * Runs a wharf account sign-up form: it validates the fields, then registers the account through
 * two chained server calls. setupView binds the views and listeners, and initializData must create
 * registerUserSerivce before any submit. On submit, checkInfo runs first and getWarfInfo builds
 * the request map. The chain then asks checkWharfUser whether the login is taken, and calls
 * saveWharf only when it is free. Otherwise a locally built response is emitted, and updateUI
 * shows it as a toast. A successful save returns the login and the plain password to the caller
 * and closes the screen, while the map picker fills the coordinates through onActivityResult.
 */
package com.alsabex.nj.sdgh.lct.activity.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.common.LctUtil;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.service.RegisterUserSerivce;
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

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class RegisterUserActivity extends AppBaseRetrofitActivity {

    //码头账号
    private EditText register_user_login_text;
    //密码
    private EditText register_user_password_text;
    //确认密码
    private EditText register_user_res_password_text;
    //码头名称
    private EditText register_base_mtmc_text;
    //位置
    private EditText
            register_base_wz_text;
    //位置图标
    private ImageView register_base_wz_img;
    //联系人
    private EditText register_base_lxr_text;
    //联系电话
    private EditText register_use_lxrdh_text;
    //身份证号
    private EditText register_use_sfzh_text;
    //经度
    private TextView register_base_jd;
    //纬度
    private TextView register_base_wd;


    /**
     * Tapping this button starts validation and the two-step registration request.
     */
    private Button register_user_submit;

    private Button register_user_res;

    /**
     * Stays null until initializData runs, so the submit handler depends on that call having
     * happened.
     */
    private RegisterUserSerivce registerUserSerivce;

    @Override
    protected Retrofit setupRetrofit() {
        // Reuses the application's shared Retrofit instance, so the Application must be an
        // LctApplication or this cast throws.
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        // Sets the status bar style as a side effect each time the layout id is requested.
        Common.setStatusBarNoColor(this);
        return R.layout.activity_register_user;
    }

    @Override
    protected void setupView() {
        register_user_login_text = findViewById(R.id.register_user_login_text);
        register_user_password_text = findViewById(R.id.register_user_password_text);
        register_user_res_password_text = findViewById(R.id.register_user_res_password_text);
        register_base_mtmc_text = findViewById(R.id.register_base_mtmc_text);
        register_base_wz_text = findViewById(R.id.register_base_wz_text);
        register_base_wz_img = findViewById(R.id.register_base_wz_img);
        register_base_lxr_text = findViewById(R.id.register_base_lxr_text);
        register_use_lxrdh_text = findViewById(R.id.register_use_lxrdh_text);
        register_use_sfzh_text = findViewById(R.id.register_use_sfzh_text);
        register_base_jd = findViewById(R.id.register_base_jd);
        register_base_wd = findViewById(R.id.register_base_wd);
        register_user_submit = findViewById(R.id.register_user_submit);
        register_user_res = findViewById(R.id.register_user_res);

        register_user_login_text.clearFocus();

        register_user_login_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text is kept even when it fails the check; the toast is only a hint,
                // and checkInfo is what actually blocks submission.
                if (!textChange(s, start, before, count)) {
                    ActivityUtils.show(RegisterUserActivity.this, "请输入4-20位数字和字母组合");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        register_user_password_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password gets the same per-keystroke hint, but checkInfo only requires it to
                // be non-empty and equal to the confirmation, so a password of any characters and
                // length can still be submitted.
                if (!textChange(s, start, before, count)) {
                    ActivityUtils.show(RegisterUserActivity.this, "请输入4-20位数字和字母组合");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The two passwords are compared here when the confirm field loses focus, and again by
        // checkInfo on submit. On gaining focus it only warns if the first password is still empty.
        register_user_res_password_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // 此处为失去焦点时的处理内容
                    boolean same = register_user_password_text.getText().toString().equals(register_user_res_password_text.getText().toString());
                    if (!same) {
                        ActivityUtils.show(RegisterUserActivity.this, "密码不一致");
                    }
                } else {
                    // 此处为得到焦点时的处理内容
                    if (Common.stringIsNull(register_user_password_text.getText().toString())) {
                        ActivityUtils.show(RegisterUserActivity.this, "请先输入密码");
                    }
                }
            }
        });
        register_base_wz_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 must match the check in onActivityResult, or the picked location
                // is ignored.
                Intent intent=new Intent(RegisterUserActivity.this,MapSelectActivity.class);
                startActivityForResult(intent,0);
            }
        });
        register_user_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drops rapid repeat taps so that two registration chains are not started for one
                // press.
                if (LctUtil.isDoubleClick()) {
                    return;
                }
                Map<String, Object> map;
                if (checkInfo()) {
                    // Built only after validation passes; the login entry is an Editable, which is
                    // why toString() is called where it is read.
                    map = getWarfInfo();
                    // The first call checks the login; its result decides, inside flatMap, which
                    // observable the observer actually receives.
                    Observable<HttpRequst<JSONObject>> observable = registerUserSerivce.checkWharfUser(map.get("login").toString()).
                            flatMap(new Function<HttpRequst<JSONObject>, Observable<HttpRequst<JSONObject>>>() {
                                @Override
                                public Observable<HttpRequst<JSONObject>> apply(HttpRequst<JSONObject> jsonObjectHttpRequst) throws Exception {
                                    String code = jsonObjectHttpRequst.getCode();
                                    String msg = jsonObjectHttpRequst.getMsg();
                                    JSONObject data = jsonObjectHttpRequst.getData();
                                    Observable<HttpRequst<JSONObject>> next;
                                    if ("0000".equals(code)) {
                                        // The flag is unboxed directly, so a 0000 reply must carry
                                        // a boolean flag; false means the login is free and the
                                        // save request is sent.
                                        if (!(boolean) data.get("flag")) {
                                            next = registerUserSerivce.saveWharf(map);
                                        } else {
                                            // Emits one synthetic reply with code 7000 and does
                                            // not complete, letting updateUI report the duplicate
                                            // login the same way as a server reply.
                                            next = Observable.create(new ObservableOnSubscribe<HttpRequst<JSONObject>>() {
                                                @Override
                                                public void subscribe(ObservableEmitter<HttpRequst<JSONObject>> emitter) throws Exception {
                                                    HttpRequst<JSONObject> objectHttpRequst = new HttpRequst<>();
                                                    JSONObject jsonObject = new JSONObject();
                                                    objectHttpRequst.setMsg("帐号已存在，请重新输入");
                                                    objectHttpRequst.setData(jsonObject);
                                                    objectHttpRequst.setCode("7000");
                                                    emitter.onNext(objectHttpRequst);
                                                }
                                            });
                                        }
                                    }else{
                                        // Any non-0000 code from the check is replaced by code
                                        // 9999 with the generic error string, so the server's own
                                        // message is not shown.
                                        next = Observable.create(new ObservableOnSubscribe<HttpRequst<JSONObject>>() {
                                            @Override
                                            public void subscribe(ObservableEmitter<HttpRequst<JSONObject>> emitter) throws Exception {
                                                HttpRequst<JSONObject> objectHttpRequst = new HttpRequst<>();
                                                JSONObject jsonObject = new JSONObject();
                                                objectHttpRequst.setMsg(getString(R.string.error));
                                                objectHttpRequst.setData(jsonObject);
                                                objectHttpRequst.setCode("9999");
                                                emitter.onNext(objectHttpRequst);
                                            }
                                        });
                                    }
                                    return next;
                                }
                            });

                    // The URL and function name describe saveWharf even when the value delivered
                    // comes from the check step or a synthetic reply.
                    BaseObserver<HttpRequst<JSONObject>> observer = new BaseObserver<HttpRequst<JSONObject>>() {

                        @Override
                        protected String getUrl() {
                            return "data/wharf/saveWharf";
                        }

                        @Override
                        protected String getFun() {
                            return "saveWharf";
                        }

                        @Override
                        protected Context getActivityContext() {
                            return RegisterUserActivity.this;
                        }

                        @Override
                        protected void handleException(ApiException e) {
                            // The exception is handed to LctCommon first, then the progress dialog
                            // is dismissed before the generic error toast.
                            LctCommon.throwExce(e);
                            ActivityUtils.dismissProgressDialog();
                            ActivityUtils.show(RegisterUserActivity.this, RegisterUserActivity.this.getString(R.string.error));
                        }

                        @Override
                        protected void updateUI(HttpRequst<JSONObject> jsonObjectHttpRequst) throws Exception {
                            String code = jsonObjectHttpRequst.getCode();
                            String msg = jsonObjectHttpRequst.getMsg();
                            JSONObject data = jsonObjectHttpRequst.getData();
                            // A 0000 reply with flag false shows no message and leaves the form
                            // open; only 7000 and 9999 produce a toast besides success.
                            if ("0000".equals(code)) {
                                if ((boolean) data.get("flag")) {
                                    ActivityUtils.show(RegisterUserActivity.this, "注册成功");
                                    Intent intent=new Intent(RegisterUserActivity.this,LoginActivity.class);
                                    intent.putExtra("login",map.get("login").toString());
                                    // The unhashed password is passed back so the caller can fill
                                    // its login form, unlike the hashed value sent to the server;
                                    // result code 1 marks a successful registration.
                                    intent.putExtra("password",register_user_password_text.getText().toString());
                                    setResult(1,intent);
                                    RegisterUserActivity.this.finish();
                                }
                            } else if ("7000".equals(code)) {
                                ActivityUtils.show(RegisterUserActivity.this, msg);
                            }else if ("9999".equals(code)){
                                ActivityUtils.show(RegisterUserActivity.this, msg);
                            }
                        }
                    };
                    // Hands the chain and observer to the base class; no request is made before
                    // this point because the observable is built lazily.
                    doObservable(observable, observer, "0", 3, 3);
                }
            }
        });
    }

    /**
     * Most values are the live Editable or CharSequence objects rather than strings. Only the
     * password is converted, then passed through CommonUtils.hash, and bz is always an empty
     * string.
     */
    private Map<String, Object> getWarfInfo() {

        Map<String, Object> map = new HashMap<>();
        map.put("login", register_user_login_text.getText());
        map.put("password", CommonUtils.hash(String.valueOf(register_user_password_text.getText())));
        map.put("wharfName", register_base_mtmc_text.getText());
        map.put("wharfAddress", register_base_wz_text.getText());
        map.put("wharfJd", register_base_jd.getText());
        map.put("wharfWd", register_base_wd.getText());
        map.put("linitPerson", register_base_lxr_text.getText());
        map.put("linitPhone", register_use_lxrdh_text.getText());
        map.put("wharfIfCard", register_use_sfzh_text.getText());
        map.put("bz","");
        return map;
    }

    /**
     * Only s is used; start, before and count are ignored, so the whole current text is tested on
     * each change.
     */
    private boolean textChange(CharSequence s, int start, int before, int count) {
        String text_login_regex = "^([0-9]|[a-z]|[A-Z])*$";
        // Accepts only ASCII digits and letters, of any length and including the empty string. The
        // 4-20 length in the toast text is not checked here but in checkInfo, and each keystroke that
        // adds another character shows the toast again.
        return s.toString().matches(text_login_regex);//返回false或true
    }


    @Override
    protected void initializData() {
        // Uses the retrofit field supplied by the base class, which setupRetrofit fills from the
        // application.
        registerUserSerivce = retrofit.create(RegisterUserSerivce.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked: any reply with data for request 0 overwrites longitude,
        // latitude and address, and the icon is swapped to show that a location was picked.
        if (data!=null&&requestCode==0){
            register_base_jd.setText(data.getStringExtra("jd"));
            register_base_wd.setText(data.getStringExtra("wd"));
            register_base_wz_text.setText(data.getStringExtra("address"));
            register_base_wz_img.setImageDrawable(getResources().getDrawable(R.drawable.m2));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in a fixed order, and only the first failure is shown before returning false. For
     * example, login "abc" with every other field empty shows only the 4-20 message. Login "abcd"
     * with an empty password moves on and shows "请输入密码".
     */
    private boolean checkInfo() {
        if (Common.stringIsNull(register_user_login_text.getText().toString())) {
            ActivityUtils.show(this, "请输入帐号");
        } else if (!register_user_login_text.getText().toString().matches("^([0-9]|[a-z]|[A-Z]){4,20}$")) {
            ActivityUtils.show(this, "请输入4-20位数字和字母组合");
        } else if (Common.stringIsNull(register_user_password_text.getText().toString())) {
            ActivityUtils.show(this, "请输入密码");
        } else if (Common.stringIsNull(register_user_res_password_text.getText().toString())) {
            ActivityUtils.show(this, "请输入确认密码");
        } else if (!register_user_password_text.getText().toString().equals(register_user_res_password_text.getText().toString())) {
            ActivityUtils.show(this, "密码不一致");
        } else if (Common.stringIsNull(register_base_mtmc_text.getText().toString())) {
            ActivityUtils.show(this, "请输入码头名称");
        } else if (Common.stringIsNull(register_base_wz_text.getText().toString())) {
            ActivityUtils.show(this, "请输入位置");
        }else if (Common.stringIsNull(register_base_wd.getText().toString())) {
            ActivityUtils.show(this, "请选择码头在地图上的位置");
        }    else if (Common.stringIsNull(register_base_lxr_text.getText().toString())) {
            ActivityUtils.show(this, "请输入姓名");
        } else if (Common.stringIsNull(register_use_lxrdh_text.getText().toString())) {
            ActivityUtils.show(this, "请输入电话");
        } else if (register_use_lxrdh_text.getText().toString().length() != 11) {
            ActivityUtils.show(this, getString(R.string.payment_xgsjh_xmm_length));
        } else if (Common.stringIsNull(register_use_sfzh_text.getText().toString())) {
            ActivityUtils.show(this, "请输入身份证号");
        } else if (!LctCommon.checkIDCard(register_use_sfzh_text.getText().toString())) {
            ActivityUtils.show(this, "请输入正确的身份证号");
        } else {
            //返回true代表验证通过
            return true;
        }
        return false;

    }
}
