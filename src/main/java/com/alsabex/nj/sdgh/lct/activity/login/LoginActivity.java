/*
 * Runs the login screen for four account types chosen in a radio group and routes a successful
 * login to RiverActivity. On resume it checks the app version, then shows a forced or planned
 * update prompt or downloads base lookup data into the local Database. A login sends the hashed
 * password to the wharf, zsh or general endpoint, chosen by the static LctCommon.CBDJ_TYPE. The
 * server's user map becomes the shared LctCommon.SHIP_INFO, and the field login is saved or
 * updated as the stored record for that type. waitDate then either goes straight to RiverActivity
 * or, for the type equal to LctConstant.MUNE_LOGIN_TYPE_CM, first checks activation and the
 * promise book through raw OkHttp calls whose results come back through the Handler.
 */
package com.alsabex.nj.sdgh.lct.activity.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.internal.LinkedTreeMap;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.common.LctUtil;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TCzs;
import com.alsabex.nj.sdgh.lct.entiy.TFp;
import com.alsabex.nj.sdgh.lct.entiy.TGldw;
import com.alsabex.nj.sdgh.lct.entiy.THwzl;
import com.alsabex.nj.sdgh.lct.entiy.TLogin;
import com.alsabex.nj.sdgh.lct.entiy.TYjqqd;
import com.alsabex.nj.sdgh.lct.service.DownloadService;
import com.alsabex.nj.sdgh.lct.service.GPSService;
import com.alsabex.nj.sdgh.lct.service.LctService;
import com.alsabex.nj.sdgh.lct.service.LoginService;
import com.alsabex.nj.sdgh.lct.service.RegisterUserSerivce;
import com.alsabex.nj.sdgh.lct.widget.HorizontalProgressBar;
import com.alsabex.nj.sdgh.lct.widget.LoginActivateDialog;
import com.alsabex.nj.sdgh.lct.widget.SyxzDialog;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitPermissionActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.datastore.Database;
import com.alsabex.nj.toolutils.utils.ActivityUtils;
import com.alsabex.nj.toolutils.utils.oldUtils.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * 登录
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class LoginActivity extends AppBaseRetrofitPermissionActivity {
    // Compared with the "necessary" field of the update info in update(). When the two match, the
    // 下次再说 button is not added and the dialog is not cancelable, so the user can't dismiss the
    // prompt without choosing 立即更新.
    static final String NECESSARY_UPDATE = "1"; //软件更新级别 1强制更新
    // Shown after the title text in startupView and sent to checkUpdate, so the server decides
    // from this string whether an update applies.
    static final String app_version = "V3.5";
    private static final String TAG = "LoginActivity";
    private Database database;
    private TextView edt_admin;
    private TextView edt_password;
    private String userName;
    private String password;
    private RadioGroup login_type;
    private TextView tv_login_zc;
    // Stored credential record for the selected account type. A null id means it was never saved,
    // so a successful login inserts it with saveInfo; otherwise it is rewritten with updateInfo.
    // It is replaced by a fresh TLogin whenever the selected type changes.
    private TLogin login = new TLogin();
    private RegisterUserSerivce registerUserSerivce;
    private TextView tv_login_btn;
    private ImageView imageView;
    // Data map from a checkUpdate reply with code "0000". update, planUpdate and download read its
    // "status", "necessary", "v-desc", "planTime", "address" and "downUrl" keys, so checkVersion
    // must have stored it before any of them runs.
    private LinkedTreeMap updateVersion;
    // Kept so that update and planUpdate can dismiss a prompt that is still showing before they
    // build a new one.
    private AlertDialog updateDialog = null;        //升级提示框
    // One builder is shared by update and planUpdate and keeps the buttons set by earlier calls.
    // It is created in initializData, so that must run before either update method.
    private AlertDialog.Builder builder = null;
    private ProgressDialog dialog = null;            //升级进度框
    // Counts refused location-permission requests. getGPSPerssion stops asking once it reaches 3
    // and then starts GPSService anyway, resetting the count to 0.
    private int deniedCount = 0;
    private Button rl_login;
    private LoginService loginService;
    private HorizontalProgressBar horizontalProgressBar;
    private Button btn_AA;
    private Button btn_A;
    private Button btn_B;
    private Button btn_C;
    private Button btn_D;

    @Override
    protected String[] initializePermissions() {
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
    }

    @Override
    protected int initializePermissionLayout() {
        return R.layout.activity_permissions;
    }

    @Override
    protected Retrofit setupRetrofit() {
        // Reuses the application's Retrofit instance. The services created here and the URLs built
        // from retrofit.baseUrl() in checkPromiseBook, checkActivate and download therefore share
        // one base address.
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_login;
    }

    /**
     * 界面加载
     */
    @Override
    protected void startupView() {
        // The progress animation starts as soon as the view loads. The five buttons below each
        // give the bar a new colour, range and animated target; for example, AA sets the range to
        // 30–100000 and animates to 85296.
        horizontalProgressBar = findViewById(R.id.horizontal_progress_view);
        horizontalProgressBar.startProgressAnimation();

        btn_D = (Button) findViewById(R.id.btn_D);
        btn_C = (Button) findViewById(R.id.btn_C);
        btn_B = (Button) findViewById(R.id.btn_B);
        btn_A = (Button) findViewById(R.id.btn_A);
        btn_AA = (Button) findViewById(R.id.btn_AA);
        btn_D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizontalProgressBar.setProgressColor(0xFF18B8D4);
                horizontalProgressBar.setMaxProgress(100f);
                horizontalProgressBar.setMinProgress(15f);
                horizontalProgressBar.setProgressWithAnimation(45f);
            }
        });

        btn_C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizontalProgressBar.setProgressColor(0xFF3DA4F3);
                horizontalProgressBar.setMaxProgress(100f);
                horizontalProgressBar.setMinProgress(15f);
                horizontalProgressBar.setProgressWithAnimation(35f);
            }
        });

        btn_B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizontalProgressBar.setProgressColor(0xFF616BE3);
                horizontalProgressBar.setMaxProgress(100f);
                horizontalProgressBar.setMinProgress(10f);
                horizontalProgressBar.setProgressWithAnimation(50f);
            }
        });

        btn_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizontalProgressBar.setProgressColor(0xFFE5A13C);
                horizontalProgressBar.setMaxProgress(100f);
                horizontalProgressBar.setMinProgress(20f);
                horizontalProgressBar.setProgressWithAnimation(73f);
            }
        });

        btn_AA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizontalProgressBar.setProgressColor(0xFFF46C6C);
                horizontalProgressBar.setMaxProgress(100000f);
                horizontalProgressBar.setMinProgress(30f);
                horizontalProgressBar.setProgressWithAnimation(85296f);
            }
        });
        // Any request through loginService, such as the notice, version, base data or bill calls,
        // needs startupView to have run first, because the service is created here.
        loginService = retrofit.create(LoginService.class);
        TextView loginTitle = findViewById(R.id.tv_little_login_title);
        String loginTitleStr = getString(R.string.login_little_title) + app_version;
        loginTitle.setText(loginTitleStr);
        tv_login_btn = findViewById(R.id.tv_login_btn);
        edt_admin = findViewById(R.id.edt_admin);
        edt_password = findViewById(R.id.edt_password);
        imageView = findViewById(R.id.dly_qr_tp);
        // The image's tag works as the agreement checkbox: 1 means agreed and is the default, 0
        // means not agreed. The tag is stored as an Integer and read back through toString(), so
        // checkLogin compares it with the string "0".
        imageView.setTag(1);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Flips the agreement state. From "0" it switches to agreed and styles the login
                // button as active; otherwise it switches to not agreed and greys the button.
                // rl_login is assigned later in startupView, but this only runs on a click, after
                // startupView has finished.
                if (imageView.getTag().toString().equals("0")) {
                    imageView.setBackgroundResource(R.drawable.bd_on);
                    imageView.setTag(1);
                    rl_login.setBackgroundResource(R.drawable.backgroud_org_l);
                    tv_login_btn.setTextColor(getResources().getColor(R.color.login_t));
                } else {
                    imageView.setBackgroundResource(R.drawable.bd);
                    imageView.setTag(0);
                    rl_login.setBackgroundResource(R.drawable.backgroud_white_l);
                    tv_login_btn.setTextColor(getResources().getColor(R.color.login_no_t));
                }
            }
        });

        // 使用使用须知
        TextView textView = findViewById(R.id.dly_qr_mid);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下换线

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Fetches the usage-notice text. Code "0000" opens SyxzDialog with the text as its
                // "content" extra; any other code shows the syxz_access_error string, and a
                // request failure shows the generic error.
                Observable<HttpRequst<String>> observable = loginService.syxzInfo();
                BaseObserver<HttpRequst<String>> observer = new BaseObserver<HttpRequst<String>>() {
                    @Override
                    protected String getUrl() {
                        return "data/access/syxzInfo";
                    }

                    @Override
                    protected String getFun() {
                        return "syxzInfo";
                    }

                    @Override
                    protected Context getActivityContext() {
                        return LoginActivity.this;
                    }

                    @Override
                    protected void handleException(ApiException e) {
                        LctCommon.throwExce(e);
                        ActivityUtils.dismissProgressDialog();
                        ActivityUtils.show(LoginActivity.this, getString(R.string.error));
                    }

                    @Override
                    protected void updateUI(HttpRequst<String> stringHttpRequst) throws Exception {
                        //请求成功的回调
                        ActivityUtils.dismissProgressDialog();
                        String code = stringHttpRequst.getCode();
                        String msg = stringHttpRequst.getMsg();
                        String data = stringHttpRequst.getData();
                        if ("0000".equals(code)) {
                            ActivityUtils.showProgressDialog(LoginActivity.this);
                            Intent intentSyxz = new Intent(LoginActivity.this, SyxzDialog.class);
                            intentSyxz.putExtra("title", "使用须知");
                            intentSyxz.putExtra("content", data);
                            startActivity(intentSyxz);
                        } else {
                            ActivityUtils.show(LoginActivity.this, getString(R.string.syxz_access_error));
                        }
                    }
                };
                // Every doObservable call in this activity passes the same "0", 3, 3 arguments.
                doObservable(observable, observer, "0", 3, 3);
            }
        });
        //用户类型
        login_type = findViewById(R.id.login_type);
        // 绑定一个匿名监听器
        login_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            //获取变化后的选中项的ID
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A type change first drops the current record and clears both fields, so
                // credentials from one type never carry over to another. It then loads the stored
                // record for the new type, if there is one.
                login = new TLogin();
                edt_admin.setText("");
                edt_password.setText("");

                // 根据ID获取RadioButton的实例
                RadioButton login_cm = (RadioButton) findViewById(R.id.login_cm);
                RadioButton login_qy = (RadioButton) findViewById(R.id.login_qy);
                RadioButton login_mt = (RadioButton) findViewById(R.id.login_mt);
                RadioButton login_zsh = (RadioButton) findViewById(R.id.login_zsh);


                List<TLogin> loginList = new ArrayList<>();
                // Each branch highlights its own button and unhighlights the other three. It sets
                // CBDJ_TYPE, which later picks the login endpoint in doLogin and the CODE the
                // record is saved under. The register link is visible only for "mt".
                if (R.id.login_cm == checkedId) {
                    login_cm.setBackground(getResources().getDrawable(R.drawable.cmdl_xz));
                    login_qy.setBackground(getResources().getDrawable(R.drawable.qy_wxz));
                    login_mt.setBackground(getResources().getDrawable(R.drawable.mt_wxz));
                    login_zsh.setBackground(getResources().getDrawable(R.drawable.zsh_wxz));
                    //船舶登记的类型
                    LctCommon.CBDJ_TYPE = LctConstant.MUNE_LOGIN_TYPE_CM;
                    tv_login_zc.setVisibility(View.INVISIBLE);
                    // Stored records are looked up by their CODE column, for example CODE_LOGIN_CM
                    // for this type. doLogin and loadFpInfo save records under the same values.
                    loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_CM");
                } else if (R.id.login_qy == checkedId) {
                    login_cm.setBackground(getResources().getDrawable(R.drawable.cmdl_wxz));
                    login_qy.setBackground(getResources().getDrawable(R.drawable.qy_xz));
                    login_mt.setBackground(getResources().getDrawable(R.drawable.mt_wxz));
                    login_zsh.setBackground(getResources().getDrawable(R.drawable.zsh_wxz));
                    //船舶登记的类型
                    LctCommon.CBDJ_TYPE = "qy";
                    tv_login_zc.setVisibility(View.INVISIBLE);
                    loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_QY");
                } else if (R.id.login_mt == checkedId) {
                    login_cm.setBackground(getResources().getDrawable(R.drawable.cmdl_wxz));
                    login_qy.setBackground(getResources().getDrawable(R.drawable.qy_wxz));
                    login_mt.setBackground(getResources().getDrawable(R.drawable.mt_xz));
                    login_zsh.setBackground(getResources().getDrawable(R.drawable.zsh_wxz));
                    //船舶登记的类型
                    LctCommon.CBDJ_TYPE = "mt";
                    tv_login_zc.setVisibility(View.VISIBLE);
                    loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_MT");
                } else if (R.id.login_zsh == checkedId) {
                    login_cm.setBackground(getResources().getDrawable(R.drawable.cmdl_wxz));
                    login_qy.setBackground(getResources().getDrawable(R.drawable.qy_wxz));
                    login_mt.setBackground(getResources().getDrawable(R.drawable.mt_wxz));
                    login_zsh.setBackground(getResources().getDrawable(R.drawable.zsh_xz));
                    //船舶登记的类型
                    LctCommon.CBDJ_TYPE = "zsh";
                    tv_login_zc.setVisibility(View.INVISIBLE);
                    loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_ZSH");
                }

                // Only the first stored record is used. An empty result leaves the fields blank
                // and login a fresh record with a null id, so the next successful login inserts a
                // new row.
                if (loginList.size() > 0) {
                    login = loginList.get(0);
                    edt_admin.setText(login.getAppName());
                    edt_password.setText(login.getAppPassword());
                }
            }
        });


        // Assigned after the radio listener that uses it is registered. This works because
        // setOnCheckedChangeListener does not fire at registration, only on later user changes.
        tv_login_zc = findViewById(R.id.tv_login_zc);
        tv_login_zc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        tv_login_zc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterUserActivity.class);
                // Request code 1 makes onActivityResultOther fill the name and password fields
                // from the "login" and "password" extras returned by RegisterUserActivity.
                startActivityForResult(intent, 1);
            }
        });

        // Looks up the same view id as tv_login_btn, typed here as a Button so the click listener
        // and the background changes in the agreement toggle can use it.
        rl_login = findViewById(R.id.tv_login_btn);

        rl_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkLogin();
            }
        });
    }

    /**
     * 登录检查
     */
    private void checkLogin() {
        // The checks run in this order: empty name, empty password, agreement not ticked, then the
        // double-click guard. doLogin runs only when all four pass; the first failing check shows
        // its message and stops there.
        userName = ((EditText) findViewById(R.id.edt_admin)).getText().toString().trim();
        password = ((EditText) findViewById(R.id.edt_password)).getText().toString().trim();
        if (CommonUtils.isNull(userName)) {
            ActivityUtils.show(this, getString(R.string.login_msg_user_name_empty));
        } else if (CommonUtils.isNull(password)) {
            ActivityUtils.show(this, getString(R.string.login_msg_password_empty));
        } else {
            if (imageView.getTag().toString().equals("0")) {
                ActivityUtils.show(this, getString(R.string.login_syxz_error));
            } else {
                // A repeated tap that LctUtil.isDoubleClick reports is dropped, so one tap sends
                // one login request.
                if (!LctUtil.isDoubleClick()) {
                    doLogin();
                }
            }
        }
    }

    /**
     * 用户登录
     */
    private void doLogin() {
        // The login progress dialog is shown before the request, and the success and failure
        // callbacks of every branch below dismiss it.
        ActivityUtils.showProgressDialogLogin(LoginActivity.this);

        // Picks the endpoint from the account type: "mt" uses wharfLogin, "zsh" uses zshLogin, and
        // every other value, including an unset one, uses doLogin with the device code.
        if ("mt".equals(LctCommon.CBDJ_TYPE)) {

            Map<String, String> map = new HashMap<>();
            map.put("account", userName);
            // Only the hash from CommonUtils.hash is sent. The plain text in the password field is
            // what gets stored in the TLogin record and later in LctConstant.USER_PWD.
            map.put("password", CommonUtils.hash(password));
            Observable<HttpRequst<com.alibaba.fastjson.JSONObject>> observable = registerUserSerivce.wharfLogin(map);
            BaseObserver<HttpRequst<com.alibaba.fastjson.JSONObject>> observer = new BaseObserver<HttpRequst<com.alibaba.fastjson.JSONObject>>() {
                @Override
                protected String getUrl() {
                    return "data/wharf/wharfLogin";
                }

                @Override
                protected String getFun() {
                    return "wharfLogin";
                }

                @Override
                protected Context getActivityContext() {
                    return LoginActivity.this;
                }

                @Override
                protected void handleException(ApiException e) {
                    LctCommon.throwExce(e);
                    ActivityUtils.dismissProgressDialog();
                    ActivityUtils.show(LoginActivity.this, getString(R.string.error));
                }

                @Override
                protected void updateUI(HttpRequst<com.alibaba.fastjson.JSONObject> jsonObjectHttpRequst) throws Exception {
                    //请求成功的回调
                    Log.d(TAG, "updateUI: 333333333333333333333333333333");
                    ActivityUtils.dismissProgressDialog();
                    String code = jsonObjectHttpRequst.getCode();
                    String msg = jsonObjectHttpRequst.getMsg();
                    com.alibaba.fastjson.JSONObject data = jsonObjectHttpRequst.getData();

                    // Codes "9998", "8000", "0001" and unknown codes only show the server's msg.
                    // Only "0000" continues the login.
                    if (code.equals("9998")) {
                        //网络异常
                        ActivityUtils.show(LoginActivity.this, msg);
                    } else if (code.equals("8000")) {
                        ActivityUtils.show(LoginActivity.this, msg);
                    } else if (code.equals("0000")) {

                        // The wharfUser map becomes the shared SHIP_INFO, and the top-level "flag"
                        // is copied into it. The record below reads "flag" and "id" from it, so
                        // the reply must contain both.
                        LctCommon.SHIP_INFO = (LinkedTreeMap) data.get("wharfUser");

                        Log.d(TAG, " LoginActivity ################# updateUI :  LctCommon.SHIP_INFO=" + LctCommon.SHIP_INFO);
                        LctCommon.SHIP_INFO.put("flag", data.getString("flag"));
                        // A null id means no record has been stored for this type yet, so it is
                        // inserted; otherwise the existing row is updated. Both paths write the
                        // same five fields with code CODE_LOGIN_MT.
                        if (login.getId() == null) {
                            login.setAppName(userName);
                            login.setAppPassword(password);
                            login.setCode("CODE_LOGIN_MT");
                            login.setLoginType(LctCommon.SHIP_INFO.get("flag").toString());
                            login.setCbId(LctCommon.SHIP_INFO.get("id").toString());
                            database.saveInfo(login);
                        } else {
                            login.setAppName(userName);
                            login.setAppPassword(password);
                            login.setCode("CODE_LOGIN_MT");
                            login.setLoginType(LctCommon.SHIP_INFO.get("flag").toString());
                            login.setCbId(LctCommon.SHIP_INFO.get("id").toString());
                            database.updateInfo(login);
                        }
                        //进入等待数据中
                        waitDate();
                    } else if (code.equals("0001")) {
                        ActivityUtils.dismissProgressDialog();
                        //自定义的异常
                        ActivityUtils.show(LoginActivity.this, msg);
                    } else {
                        ActivityUtils.dismissProgressDialog();
                        //未知的异常
                        ActivityUtils.show(LoginActivity.this, msg);
                    }
                }
            };
            // The wharf request is sent only after the observer is built.
            doObservable(observable, observer, "0", 3, 3);
        } else if ("zsh".equals(LctCommon.CBDJ_TYPE)) {
            Map<String, String> map = new HashMap<>();
            map.put("account", userName);
            map.put("password", CommonUtils.hash(password));
            Observable<HttpRequst<com.alibaba.fastjson.JSONObject>> observable = registerUserSerivce.zshLogin(map);
            BaseObserver<HttpRequst<com.alibaba.fastjson.JSONObject>> observer = new BaseObserver<HttpRequst<com.alibaba.fastjson.JSONObject>>() {
                @Override
                protected String getUrl() {
                    return "data/zsh/zshLogin";
                }

                @Override
                protected String getFun() {
                    return "zshLogin";
                }

                @Override
                protected Context getActivityContext() {
                    return LoginActivity.this;
                }

                @Override
                protected void handleException(ApiException e) {
                    LctCommon.throwExce(e);
                    ActivityUtils.dismissProgressDialog();
                    ActivityUtils.show(LoginActivity.this, getString(R.string.error));
                }

                @Override
                protected void updateUI(HttpRequst<com.alibaba.fastjson.JSONObject> jsonObjectHttpRequst) throws Exception {
                    //请求成功的回调
                    Log.d(TAG, "updateUI: 诛水河信息....");
                    ActivityUtils.dismissProgressDialog();
                    String code = jsonObjectHttpRequst.getCode();
                    String msg = jsonObjectHttpRequst.getMsg();
                    com.alibaba.fastjson.JSONObject data = jsonObjectHttpRequst.getData();

                    if (code.equals("9998")) {
                        //网络异常
                        ActivityUtils.show(LoginActivity.this, msg);
                    } else if (code.equals("8000")) {
                        ActivityUtils.show(LoginActivity.this, msg);
                    } else if (code.equals("0000")) {

                        // Same flow as the wharf branch, but the user map comes from "zshUser" and
                        // the record is stored under CODE_LOGIN_ZSH.
                        LctCommon.SHIP_INFO = (LinkedTreeMap) data.get("zshUser");

                        Log.d(TAG, "updateUI: 诛水河信息...####################  LctCommon.SHIP_INFO=" + LctCommon.SHIP_INFO);
                        LctCommon.SHIP_INFO.put("flag", data.getString("flag"));
                        if (login.getId() == null) {
                            login.setAppName(userName);
                            login.setAppPassword(password);
                            login.setCode("CODE_LOGIN_ZSH");
                            login.setLoginType(LctCommon.SHIP_INFO.get("flag").toString());
                            login.setCbId(LctCommon.SHIP_INFO.get("id").toString());
                            Log.d(TAG, "updateUI: login=" + login.toString());
                            database.saveInfo(login);
                        } else {
                            login.setAppName(userName);
                            login.setAppPassword(password);
                            login.setCode("CODE_LOGIN_ZSH");
                            login.setLoginType(LctCommon.SHIP_INFO.get("flag").toString());
                            login.setCbId(LctCommon.SHIP_INFO.get("id").toString());
                            Log.d(TAG, "updateUI: login=" + login.toString());
                            database.updateInfo(login);
                        }
                        //进入等待数据中
                        waitDate();
                    } else if (code.equals("0001")) {
                        ActivityUtils.dismissProgressDialog();
                        //自定义的异常
                        ActivityUtils.show(LoginActivity.this, msg);
                    } else {
                        ActivityUtils.dismissProgressDialog();
                        //未知的异常
                        ActivityUtils.show(LoginActivity.this, msg);
                    }
                }
            };
            doObservable(observable, observer, "0", 3, 3);
        } else {

            // Handles types other than "mt" and "zsh". Here the server data itself is the user map
            // and carries "cbId" and "flag" rather than an "id" key.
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
                    return LoginActivity.this;
                }

                @Override
                protected void handleException(ApiException e) {
                    //请求失败的回调
                    ActivityUtils.dismissProgressDialog();
                    LctCommon.throwExce(e);
                    ActivityUtils.show(LoginActivity.this, getString(R.string.error));
                }

                @Override
                protected void updateUI(HttpRequst<Object> jsonObjectHttpRequst) throws Exception {
                    //请求成功的回调
                    Log.d(TAG, "updateUI: 22222222222222222222222222");
                    ActivityUtils.dismissProgressDialog();
                    String code = jsonObjectHttpRequst.getCode();
                    String msg = jsonObjectHttpRequst.getMsg();
                    Object data = jsonObjectHttpRequst.getData();
                    Log.d(TAG, "updateUI: msg=" + msg);
                    Log.d(TAG, "updateUI: code=" + code);
                    Log.d(TAG, "updateUI: data=" + data);

                    if (code.equals("9998")) {
                        //网络异常
                        ActivityUtils.show(LoginActivity.this, msg);
                    } else if (code.equals("8000")) {
                        ActivityUtils.show(LoginActivity.this, msg);
                    } else if (code.equals("0000")) {

                        // The whole data object becomes SHIP_INFO, and its "cbId" decides the next
                        // step below.
                        LctCommon.SHIP_INFO = (LinkedTreeMap) data;
                        Log.d(TAG, "updateUI:   LctCommon.SHIP_INFO =" + LctCommon.SHIP_INFO);

                        // With no stored record, loadFpInfo fetches bills, saves the record and
                        // then calls waitDate. With a stored record whose cbId matches the
                        // server's, the record is updated and waitDate runs directly. With a
                        // different cbId, bills are reloaded through loadFpInfo.
                        if (login.getId() == null) {
                            loadFpInfo();
                        } else {
                            // Compares the stored String cbId with the map value through equals,
                            // so the match holds only when the server value is a String with the
                            // same text.
                            if (login.getCbId().equals(LctCommon.SHIP_INFO.get("cbId"))) {

                                if (login.getId() == null) {
                                    login.setAppName(userName);
                                    login.setAppPassword(password);
                                    login.setCbId(LctCommon.SHIP_INFO.get("cbId").toString());
                                    if (LctConstant.MUNE_LOGIN_TYPE_CM.equals(LctCommon.CBDJ_TYPE)) {
                                        login.setCode("CODE_LOGIN_CM");
                                    } else if ("qy".equals(LctCommon.CBDJ_TYPE)) {
                                        login.setCode("CODE_LOGIN_QY");
                                    } else if ("mt".equals(LctCommon.CBDJ_TYPE)) {
                                        login.setCode("CODE_LOGIN_MT");
                                    } else if ("CODE_LOGIN_ZSH".equals(LctCommon.CBDJ_TYPE)) {
                                        login.setCode("CODE_LOGIN_ZSH");
                                    }

                                    login.setLoginType(LctCommon.SHIP_INFO.get("flag").toString());
                                    database.saveInfo(login);
                                } else {
                                    login.setAppName(userName);
                                    login.setAppPassword(password);
                                    login.setCbId(LctCommon.SHIP_INFO.get("cbId").toString());
                                    if (LctConstant.MUNE_LOGIN_TYPE_CM.equals(LctCommon.CBDJ_TYPE)) {
                                        login.setCode("CODE_LOGIN_CM");
                                    } else if ("qy".equals(LctCommon.CBDJ_TYPE)) {
                                        login.setCode("CODE_LOGIN_QY");
                                    } else if ("mt".equals(LctCommon.CBDJ_TYPE)) {
                                        login.setCode("CODE_LOGIN_MT");
                                    } else if ("CODE_LOGIN_ZSH".equals(LctCommon.CBDJ_TYPE)) {
                                        login.setCode("CODE_LOGIN_ZSH");
                                    }
                                    login.setLoginType(LctCommon.SHIP_INFO.get("flag").toString());
                                    database.updateInfo(login);
                                }
                                //进入等待数据中
                                waitDate();
                            } else {
                                //加载发票信息
                                loadFpInfo();
                            }
                        }
                    } else if (code.equals("0001")) {
                        ActivityUtils.dismissProgressDialog();
                        //自定义的异常
                        ActivityUtils.show(LoginActivity.this, msg);
                    } else {
                        ActivityUtils.dismissProgressDialog();
                        //未知的异常
                        ActivityUtils.show(LoginActivity.this, msg);
                    }
                }
            };
            // Built inside flatMap so the network and SIM checks happen at subscription. When
            // offline it emits a local reply with code "9998". When the SIM id is empty it emits a
            // local reply with code "8000". Otherwise it calls doLogin, so every case reaches the
            // same updateUI code branches.
            Observable<HttpRequst<Object>> observable = Observable.just("").flatMap(new Function<String, Observable<HttpRequst<Object>>>() {
                @Override
                public Observable<HttpRequst<Object>> apply(String s) throws Exception {

                    Observable<HttpRequst<Object>> requstObservable;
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
                        map.put("account", userName);
                        map.put("password", CommonUtils.hash(password));
                        // The SIM identifier is sent as the "code" parameter. A null or empty
                        // value never reaches the server and produces the local "8000" reply
                        // instead.
                        String cd = LctUtil.getTelephoneSIMId(LoginActivity.this);
                        Log.d(TAG, "apply: androidId=" + cd);
                        Log.d(TAG, "apply: 1111111111111111111111111111111");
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
                        } else {
                            map.put("code", cd);
                            //调取登录接口
                            requstObservable = loginService.doLogin(map);
                        }

                    }
                    return requstObservable;
                }
            });
            doObservable(observable, observer, "0", 3, 3);
        }

    }


    /**
     * 数据初始化
     */
    @Override
    protected void initializData() {
        // The database is opened here, so the radio listener and login callbacks that read or
        // write records depend on initializData having run.
        database = Database.getDatabase(LoginActivity.this, "LCT_DATA");
        registerUserSerivce = retrofit.create(RegisterUserSerivce.class);
        List<TLogin> loginList = new ArrayList<>();
        // CBDJ_TYPE is static, so the type left from an earlier visit decides which stored
        // credentials are prefilled. A value matching none of the four leaves the list empty and
        // the fields blank.
        if (LctConstant.MUNE_LOGIN_TYPE_CM.equals(LctCommon.CBDJ_TYPE)) {
            loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_CM");
        } else if ("qy".equals(LctCommon.CBDJ_TYPE)) {
            loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_QY");
        } else if ("mt".equals(LctCommon.CBDJ_TYPE)) {
            loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_MT");
        } else if ("zsh".equals(LctCommon.CBDJ_TYPE)) {
            loginList = database.getInfoByKey(TLogin.class, "CODE", "CODE_LOGIN_ZSH");
        }

        if (loginList.size() > 0) {
            login = loginList.get(0);
            edt_admin.setText(login.getAppName());
            edt_password.setText(login.getAppPassword());
        }

        // Created once and reused. update and planUpdate use builder without a null check.
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
        }

        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
        }
    }

    @Override
    protected void onResumeOther() {
        // Observable.just("") only hops to the main thread. Its updateUI dismisses any progress
        // dialog and then starts checkVersion, so the version check runs each time onResumeOther
        // is called.
        BaseObserver<String> observer = new BaseObserver<String>() {
            @Override
            protected String getUrl() {
                return null;
            }

            @Override
            protected String getFun() {
                return "onResumeOther";
            }

            @Override
            protected Context getActivityContext() {
                return LoginActivity.this;
            }

            @Override
            protected void handleException(ApiException e) {
                //请求失败的回调
                LctCommon.throwExce(e);
                ActivityUtils.dismissProgressDialog();
                ActivityUtils.show(LoginActivity.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(String o) throws Exception {
                //请求成功的回调
                ActivityUtils.dismissProgressDialog();
                //检查版本
                checkVersion();
            }
        };
        Observable<String> observable = Observable.just("");
        observable.subscribeOn(Schedulers.io())                                 //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())                         //请求完成后在主线程更显UI
                .subscribe(observer);
        //获取GPS地位权限
        getGPSPerssion();

    }

    private static final int BAIDU_READ_PHONE_STATE = 100;

    //获取GPS地位权限方法
    private void getGPSPerssion() {
        // From Android M on, location is a runtime permission that must be requested. Below M, or
        // after three refusals, the else branch starts GPSService directly.
        if (deniedCount < 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //1 请求权限   一次请求多个权限, 如果是一个权限那么就 "Manifest.permission.ACCESS_FINE_LOCATION" 一个参数就可以
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                        BAIDU_READ_PHONE_STATE);//自定义的code
            } else {
                // With permission already granted, the refusal count resets and the location
                // service starts.
                deniedCount = 0;
                Log.d(TAG, "getGPSPerssion: gps....111........");
                Intent intent = new Intent(LoginActivity.this, GPSService.class);
                startService(intent);
            }
        } else {
            deniedCount = 0;
            Log.d(TAG, "getGPSPerssion: gps.....222.......");
            Intent intent = new Intent(LoginActivity.this, GPSService.class);
            startService(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only grantResults[0], the fine-location result, is checked. A grant only resets the
            // count; the service starts on a later getGPSPerssion call. A refusal asks again:
            // refusals one and two re-request, and on the third the count reaches 3 and the
            // service starts.
            case BAIDU_READ_PHONE_STATE:
                //2 权限被用户同意，可以去放肆了。
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: 获取到权限，作相应处理 == " + grantResults);
                    deniedCount = 0;
                } else {
                    //3 权限被用户拒绝了，洗洗睡吧。
                    deniedCount++;
                    getGPSPerssion();
                }
                break;
            default:
                break;
        }
    }


    // The two what-codes tell the handler which raw OkHttp reply it received. The callbacks run
    // off the main thread, so they pass the body in a Bundle and leave the UI work to
    // handleMessage.
    private static final int RESULT_NET_SUCCESS = 0X100;
    private static final int CHECK_ACTIVATE = 0X200;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reply from checkPromiseBook. Code "0000" opens PromiseActivity with "data" under
                // request code 2, whose return leads to RiverActivity; any other code toasts msg.
                // A parse error or missing key is caught and only printed.
                case RESULT_NET_SUCCESS:
                    try {
                        String result = msg.getData().getString("result");
                        Log.d(TAG, "handleMessage: result=" + result);
                        // Parsed with org.json, unlike the fastjson objects used by the Retrofit
                        // calls; getString throws when a key is missing, which the catch absorbs.
                        JSONObject object = new JSONObject(result);
                        if (null != object) {
                            //请求成功的回调
                            String msgResult = object.getString("msg");
                            String code = object.getString("code");
                            if ("0000".equals(code)) {
                                String data = object.getString("data");
                                Intent intent = new Intent(LoginActivity.this, PromiseActivity.class);
                                intent.putExtra("data", data);
                                startActivityForResult(intent, 2);
                            } else {
                                Toast.makeText(LoginActivity.this, "" + msgResult, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Reply from checkActivate. Only code "0000" moves on, and the "data" value
                // selects the next screen; other codes show msg.
                case CHECK_ACTIVATE:
                    try {
                        String result = msg.getData().getString("result");
                        JSONObject object = new JSONObject(result);
                        if (null != object) {
                            Log.d(TAG, "handleMessage: object=" + object.toString());
                            //请求成功的回调
                            String code = object.getString("code");
                            String msgResult = object.getString("msg");
                            if ("0000".equals(code)) {
                                String data = object.getString("data");
                                if (null != data) {
                                    Log.d(TAG, "handleMessage: data=" + data);
                                    // "true" opens LoginActivateDialog. Any other value checks
                                    // "cnsbs" in SHIP_INFO: "0" requires the promise book, and
                                    // anything else goes straight to RiverActivity.
                                    if ("true".equals(data)) {
                                        //自动激活
                                        Intent intentActivate = new Intent(LoginActivity.this, LoginActivateDialog.class);
                                        startActivity(intentActivate);
                                    } else {
                                        Log.d(TAG, "handleMessage: 用户账号未停用，进入验证承诺书环节");
                                        // A cnsbs value that is not a String, such as a number,
                                        // makes this cast throw; the catch below prints it and no
                                        // screen opens.
                                        String cnsbs = (String) LctCommon.SHIP_INFO.get("cnsbs");
                                        Log.d(TAG, "waitDate: cnsbs=" + cnsbs);
                                        if ("0".equals(cnsbs)) {
                                            checkPromiseBook();
                                        } else {
                                            //进入航段页面
                                            gotoRiverActivity();

                                        }
                                    }

                                }
                            } else {
                                ActivityUtils.show(LoginActivity.this, msgResult);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    //重写 onActivityResult 当目标 Activity 返回后,会执行这个回调
    @Override
    protected void onActivityResultOther(int requestCode, int resultCode, Intent intent) {
        // resultCode is not checked and a null intent is ignored. Code 1 comes from
        // RegisterUserActivity and prefills the fields; code 2 comes from PromiseActivity and
        // continues to RiverActivity.
        if (intent != null) {
            if (requestCode == 1) {
                //获取目标 Activity 跳转过来携带的数据
                Bundle bundle = intent.getExtras();
                //更新 View 上面的数据
                edt_admin.setText(bundle.getString("login"));
                edt_password.setText(bundle.get("password").toString());
            }
            if (requestCode == 2) {
                Log.d(TAG, "onActivityResultOther: 2222222222222222222222222222222");
                gotoRiverActivity();
            }
        }


    }

    /**
     * 检查版本接口调用
     */

    private void checkVersion() {
        // Reply "0000" parses "status" from the update data, "0007" is treated as status 0, and
        // any other code opens the error dialog. A request failure shows the generic error without
        // calling updateSelect, so base data is not loaded.
        BaseObserver<HttpRequst<Object>> observer = new BaseObserver<HttpRequst<Object>>() {
            @Override
            protected String getUrl() {
                return "data/access/checkUpdate";
            }

            @Override
            protected String getFun() {
                return "checkVersion";
            }

            @Override
            protected Context getActivityContext() {
                return LoginActivity.this;
            }

            @Override
            protected void handleException(ApiException e) {
                //请求失败的回调
                LctCommon.throwExce(e);
                ActivityUtils.dismissProgressDialog();
                ActivityUtils.show(LoginActivity.this, getString(R.string.error));

            }

            @Override
            protected void updateUI(HttpRequst<Object> objectHttpRequst) throws Exception {
                //请求成功的回调
                ActivityUtils.dismissProgressDialog();
                String code = objectHttpRequst.getCode();
                if ("0000".equals(code)) {
                    updateVersion = (LinkedTreeMap) objectHttpRequst.getData();
                    // The status arrives as a string and is parsed, for example "2" to 2, which
                    // updateSelect turns into planUpdate. A non-numeric value throws here.
                    int status = Integer.parseInt((String) updateVersion.get("status"));
                    Log.d(TAG, "updateUI: 需要更新#### status=" + status);
                    //判断是否需要更新
                    updateSelect(status);
                } else if ("0007".equals(code)) {
                    int status = 0;//0、不用更新；1、即时更新；2、计划更新
                    Log.d(TAG, "updateUI: 不用更新###### status=" + status);
                    updateSelect(status);
                } else {
                    String msg = objectHttpRequst.getMsg();
                    showWifiConfirm(msg);
                }

            }
        };
        Log.d(TAG, "checkVersion: app_version=" + app_version);
        // The app's own version string is sent so the server can decide whether an update applies.
        Observable<HttpRequst<Object>> observable = loginService.checkUpdate(app_version);
        doObservable(observable, observer, "0", 3, 3);

    }

    // Status 0 loads base data directly, 1 prompts an immediate update, 2 prompts a planned
    // update, and any other value does nothing, so base data is not loaded.
    private void updateSelect(int status) {
        if (status == 0) {//不用更新
            loadBaseInfo();
        } else if (1 == status) {//即时更新
            Log.d(TAG, "updateSelect: update loading ........");
            update();
        } else if (2 == status) {//计划更新
            planUpdate();
        }
    }

    // Builds the immediate-update prompt from "v-desc" and "necessary". The positive button starts
    // the download, and the negative button, when added, skips the update and loads base data.
    private void update() {
        String necessary = (String) updateVersion.get("necessary");
        // A prompt still showing from an earlier call is closed and released first, so only the
        // new one is shown.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();//先把提示对话框取消
            updateDialog = null;
        }
        //设置提示框不可取消
        builder.setCancelable(false);
        builder.setTitle("软件版本更新");
        builder.setMessage((String) updateVersion.get("v-desc"));
        // After the prompt closes, Observable.just("") moves to the main thread, shows the update
        // progress dialog and calls download.
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BaseObserver<String> observer = new BaseObserver<String>() {
                    @Override
                    protected String getUrl() {
                        return null;
                    }

                    @Override
                    protected String getFun() {
                        return "update";
                    }

                    @Override
                    protected Context getActivityContext() {
                        return LoginActivity.this;
                    }

                    @Override
                    protected void handleException(ApiException e) {
                        //请求失败的回调
                        LctCommon.throwExce(e);
                        ActivityUtils.dismissProgressDialog();
                        ActivityUtils.show(LoginActivity.this, getString(R.string.error));
                    }

                    @Override
                    protected void updateUI(String o) throws Exception {
                        //请求成功的回调
                        ActivityUtils.showProgressDialogUpdate(LoginActivity.this);
                        download();
                    }
                };
                Observable<String> observable = Observable.just("");
                observable.subscribeOn(Schedulers.io())                                 //请求在新的线程中执行
                        .observeOn(AndroidSchedulers.mainThread())                         //请求完成后在主线程更显UI
                        .subscribe(observer);
            }
        });

        // The negative button is added only when necessary differs from NECESSARY_UPDATE. For
        // example, necessary "1" gets no 下次再说 button, while "0" gets one that dismisses the prompt
        // and loads base data.
        if (!NECESSARY_UPDATE.equals(necessary)) {
            builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BaseObserver<String> observer = new BaseObserver<String>() {
                        @Override
                        protected String getUrl() {
                            return null;
                        }

                        @Override
                        protected String getFun() {
                            return "update";
                        }

                        @Override
                        protected Context getActivityContext() {
                            return LoginActivity.this;
                        }

                        @Override
                        protected void handleException(ApiException e) {
                            //请求失败的回调
                            LctCommon.throwExce(e);
                            ActivityUtils.dismissProgressDialog();
                            ActivityUtils.show(LoginActivity.this, getString(R.string.error));
                        }

                        @Override
                        protected void updateUI(String o) throws Exception {
                            //请求成功的回调
                            ActivityUtils.dismissProgressDialog();
                            // Choosing to postpone continues as if no update were needed.
                            loadBaseInfo();
                        }
                    };
                    Observable<String> observable = Observable.just("");
                    observable.subscribeOn(Schedulers.io())                                 //请求在新的线程中执行
                            .observeOn(AndroidSchedulers.mainThread())                         //请求完成后在主线程更显UI
                            .subscribe(observer);
                }
            });
        }

        // A new dialog is created from the shared builder on each call, using whatever buttons it
        // holds at that moment.
        updateDialog = builder.create();
        updateDialog.show();
    }


    // The planned-update prompt shows planTime in its title and continues to loadBaseInfo when
    // confirmed.
    private void planUpdate() {
        String necessary = (String) updateVersion.get("necessary");
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();//先把提示对话框取消
            updateDialog = null;
        }
        builder.setCancelable(false);
        builder.setTitle("软件版本计划更新（计划更新时间：" + updateVersion.get("planTime") + "）");
        builder.setMessage((String) updateVersion.get("v-desc"));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadBaseInfo();
            }
        });
        // Clears a 下次再说 button that an earlier update() call may have left on the shared builder,
        // so this prompt has one button.
        builder.setNegativeButton(null, null);
        updateDialog = builder.create();
        updateDialog.show();
    }

    // Builds the APK URL. "address" gets a leading slash if it lacks one: "apk/a.apk" becomes
    // "/apk/a.apk". A "downUrl" ending in ".apk" is used as it is; otherwise the path is appended,
    // so downUrl "S" gives "S/apk/a.apk". Without a downUrl the path goes after
    // retrofit.baseUrl().
    private void download() {
        String path;
        String downloadPath = (String) updateVersion.get("address");
        Log.d(TAG, "download: downloadPath= " + downloadPath);
        if (downloadPath.startsWith("/")) {
            path = downloadPath;
        } else {
            path = "/" + downloadPath;
        }
        Log.d(TAG, "download: path= " + path);
        String downloadAddress;
        if (updateVersion.containsKey("downUrl")) {
            String downUrl = (String) updateVersion.get("downUrl");
            if (downUrl.endsWith(".apk")) {
                downloadAddress = downUrl;
            } else {
                downloadAddress = downUrl + path;
            }
        } else {
            downloadAddress = retrofit.baseUrl() + path;
        }
        Log.d(TAG, "download: downUrl= " + downloadAddress);
        String url = downloadAddress;
        Log.d(TAG, "download: url= " + url);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the app's existing notifications before DownloadService starts.
        notificationManager.cancelAll();
        Intent intent = new Intent();
        intent.setClass(this, DownloadService.class);
        // DownloadService reads the URL, the file name LCTCode.apk, the short name and the app
        // label from these extras.
        intent.putExtra("app_url", url);
        intent.putExtra("apk_name", "LCTCode.apk"); //下载的应用名称
        intent.putExtra("name", "LCTCode");
        intent.putExtra("app_name", getString(R.string.app_name));
        startService(intent);
    }


    // Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
    private long exitTime = 0;

    /**
     * 双击退出程序
     */
    @Override
    public void onBackPressed() {
        // A second press within 2000 ms sends the task to the background instead of finishing it.
        // For example, a press at 10000 shows the hint and one at 11500 (1500 ms later) moves to
        // back, while one at 12500 would show the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            moveTaskToBack(true); // APP退出，回到HOME菜单
        }
    }


    /**
     * 承诺书验证
     */

    private void checkPromiseBook() {
        // Uses a fresh OkHttpClient rather than the Retrofit services, so the reply goes through
        // the handler instead of BaseObserver. A failure is only logged, and a non-200 reply is
        // closed without any message.
        String url = retrofit.baseUrl() + "data/access/getCbgzxyglbfNr";
        Request.Builder builder = new Request.Builder().url(url);
        Request request = builder.build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: e=" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    // The body is read into a string on the OkHttp callback thread, and the Bundle
                    // carries it to handleMessage on the main thread.
                    String result = response.body().string();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    Message msg = handler.obtainMessage();
                    msg.what = RESULT_NET_SUCCESS;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    response.close();
                }

            }
        });


    }

    /**
     * 基础数据加载
     */
    private void loadBaseInfo() {
        // Refreshes the cached lookup tables. When the reply code is "0000" and its data is not
        // empty, it deletes the four cached sets by CODE and then rewrites them from "hwzl",
        // "qqd".yjQqd, "gldw" and "czs". Empty data leaves the old rows in place, and other codes
        // show a failure message.
        Observable<HttpRequst<com.alibaba.fastjson.JSONObject>> observable = loginService.baseInfo();
        BaseObserver<HttpRequst<com.alibaba.fastjson.JSONObject>> observer = new BaseObserver<HttpRequst<com.alibaba.fastjson.JSONObject>>() {
            @Override
            protected String getUrl() {
                return "data/access/syxzInfo";
            }

            @Override
            protected String getFun() {
                return "syxzInfo";
            }

            @Override
            protected Context getActivityContext() {
                return LoginActivity.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.dismissProgressDialog();
                ActivityUtils.show(LoginActivity.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<com.alibaba.fastjson.JSONObject> jsonObjectHttpRequst) throws Exception {
                //请求成功的回调
                ActivityUtils.dismissProgressDialog();
                String code = jsonObjectHttpRequst.getCode();
                String msg = jsonObjectHttpRequst.getMsg();
                com.alibaba.fastjson.JSONObject data = jsonObjectHttpRequst.getData();
                if ("0000".equals(code)) {
                    if (!data.isEmpty()) {
                        //删除原有数据
                        database.deleteInfoByKey(THwzl.class, "CODE", "CODE_HWZL");
                        database.deleteInfoByKey(TYjqqd.class, "CODE", "CODE_YJQQD");
                        database.deleteInfoByKey(TGldw.class, "CODE", "CODE_GLDW");
                        database.deleteInfoByKey(TCzs.class, "CODE", "CODE_CZS");
                        //获取当前待操作数据列表。
                        List<THwzl> tHwzls = new ArrayList<>();
                        List<Map<String, Object>> hwzl = (List<Map<String, Object>>) data.get("hwzl");
                        for (int i = 0; i < hwzl.size(); i++) {
                            Map<String, Object> jsonObject = hwzl.get(i);
                            THwzl tHwzl = new THwzl();
                            // A null field becomes an empty string, so the saved records hold ""
                            // rather than null.
                            tHwzl.setXtzdId(jsonObject.get("xtzdId") == null ? "" : jsonObject.get("xtzdId").toString());
                            tHwzl.setImageS(jsonObject.get("imageS") == null ? "" : jsonObject.get("imageS").toString());
                            tHwzl.setZdnr(jsonObject.get("zdnr") == null ? "" : jsonObject.get("zdnr").toString());
                            tHwzl.setXtzdKey(jsonObject.get("xtzdKey") == null ? "" : jsonObject.get("xtzdKey").toString());
                            tHwzl.setCode("CODE_HWZL");
                            tHwzls.add(tHwzl);
                        }
                        database.saveInfoList(tHwzls);
                        List<TYjqqd> tYjqqds = new ArrayList<>();
                        com.alibaba.fastjson.JSONObject placeObj = data.getJSONObject("qqd");
                        // The yjQqd list is nested inside the "qqd" object and is re-parsed from
                        // its string form into a fastjson array, so its elements are fastjson
                        // JSONObjects instead of maps.
                        JSONArray qqd = JSONArray.parseArray(placeObj.get("yjQqd").toString());
                        for (int i = 0; i < qqd.size(); i++) {
                            com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) qqd.get(i);
                            TYjqqd tYjqqd = new TYjqqd();
                            tYjqqd.setQqdId(jsonObject.get("qqdId") == null ? "" : jsonObject.get("qqdId").toString());
                            tYjqqd.setDeletedFlag(jsonObject.get("deletedFlag") == null ? "" : jsonObject.get("deletedFlag").toString());
                            tYjqqd.setJp(jsonObject.get("jp") == null ? "" : jsonObject.get("jp").toString());
                            tYjqqd.setMsxx(jsonObject.get("msxx") == null ? "" : jsonObject.get("msxx").toString());
                            tYjqqd.setQp(jsonObject.get("qp") == null ? "" : jsonObject.get("qp").toString());
                            tYjqqd.setQqdlx(jsonObject.get("qqdlx") == null ? "" : jsonObject.get("qqdlx").toString());
                            tYjqqd.setQqdmc(jsonObject.get("qqdmc") == null ? "" : jsonObject.get("qqdmc").toString());
                            tYjqqd.setZdpx(jsonObject.get("zdpx") == null ? "" : jsonObject.get("zdpx").toString());
                            tYjqqd.setCode("CODE_YJQQD");
                            tYjqqds.add(tYjqqd);
                        }
                        database.saveInfoList(tYjqqds);
                        List<TGldw> tGldws = new ArrayList<>();
                        List<Map<String, Object>> gldw = (List<Map<String, Object>>) data.get("gldw");
                        for (int i = 0; i < gldw.size(); i++) {
                            Map<String, Object> jsonObject = gldw.get(i);
                            TGldw tGldw = new TGldw();
                            tGldw.setOrgId(jsonObject.get("orgId") == null ? "" : jsonObject.get("orgId").toString());
                            tGldw.setOrgName(jsonObject.get("orgName") == null ? "" : jsonObject.get("orgName").toString());
                            tGldw.setOrgSimpleName(jsonObject.get("orgSimpleName") == null ? "" : jsonObject.get("orgSimpleName").toString());
                            tGldw.setCode("CODE_GLDW");
                            tGldws.add(tGldw);
                        }
                        database.saveInfoList(tGldws);
                        List<TCzs> tCzss = new ArrayList<>();
                        List<Map<String, Object>> czs = (List<Map<String, Object>>) data.get("czs");
                        for (int i = 0; i < czs.size(); i++) {
                            Map<String, Object> jsonObject = czs.get(i);
                            TCzs tCzs = new TCzs();
                            tCzs.setOrgId(jsonObject.get("orgId") == null ? "" : jsonObject.get("orgId").toString());
                            tCzs.setOrgName(jsonObject.get("orgName") == null ? "" : jsonObject.get("orgName").toString());
                            tCzs.setOrgSimpleName(jsonObject.get("orgSimpleName") == null ? "" : jsonObject.get("orgSimpleName").toString());
                            // The server's "pId" field is stored as the parent.
                            tCzs.setParent(jsonObject.get("pId") == null ? "" : jsonObject.get("pId").toString());
                            tCzs.setCode("CODE_CZS");

                            tCzss.add(tCzs);
                        }
                        database.saveInfoList(tCzss);
                    }
                } else {
                    ActivityUtils.show(LoginActivity.this, getString(R.string.loading_page_check_base_info_failure));
                }
            }
        };
        doObservable(observable, observer, "0", 3, 3);
    }


    /**
     * 加载发票信息
     */
    private void loadFpInfo() {
        // Requires SHIP_INFO to hold "cbId". On "0000" it replaces the stored bills, saves or
        // updates the credential record under the current type's code, and then calls waitDate.
        // Any other code opens the error dialog and the login stops there.
        Map<String, String> map = new HashMap<>();
        map.put("cbId", LctCommon.SHIP_INFO.get("cbId").toString());
        Observable<HttpRequst<List<TFp>>> observable = loginService.getBillByCbId(map);
        BaseObserver<HttpRequst<List<TFp>>> observer = new BaseObserver<HttpRequst<List<TFp>>>() {
            @Override
            protected String getUrl() {
                return "data/dzsb/getBillByCbId";
            }

            @Override
            protected String getFun() {
                return "loadFpInfo";
            }

            @Override
            protected Context getActivityContext() {
                return LoginActivity.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.dismissProgressDialog();
                ActivityUtils.show(LoginActivity.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<List<TFp>> tFpHttpRequst) throws Exception {
                //请求成功的回调
                ActivityUtils.dismissProgressDialog();
                String code = tFpHttpRequst.getCode();
                String msg = tFpHttpRequst.getMsg();
                List<TFp> tFps = tFpHttpRequst.getData();
                Log.d(TAG, "updateUI: tFps=" + tFps);
                if (code.equals("0000")) {
                    // Old bills are removed by CODE_FP first. The new ones are tagged with the
                    // same code before saving, so the next load removes them too.
                    database.deleteInfoByKey(TFp.class, "CODE", "CODE_FP");
                    for (TFp tFp : tFps) {
                        tFp.setCode("CODE_FP");
                    }
                    database.saveInfoList(tFps);
                    // Only the CM, "qy" and "mt" types save a record here. Any other type skips
                    // the save but still goes on to waitDate.
                    if (LctConstant.MUNE_LOGIN_TYPE_CM.equals(LctCommon.CBDJ_TYPE)) {
                        if (login.getId() == null) {
                            login.setAppName(userName);
                            login.setAppPassword(password);
                            login.setCbId(LctCommon.SHIP_INFO.get("cbId").toString());
                            login.setCode("CODE_LOGIN_CM");
                            login.setLoginType(LctCommon.SHIP_INFO.get("flag").toString());
                            database.saveInfo(login);
                        } else {
                            login.setAppName(userName);
                            login.setAppPassword(password);
                            login.setCbId(LctCommon.SHIP_INFO.get("cbId").toString());
                            login.setCode("CODE_LOGIN_CM");
                            login.setLoginType(LctCommon.SHIP_INFO.get("flag").toString());
                            database.updateInfo(login);
                        }
                    } else if ("qy".equals(LctCommon.CBDJ_TYPE)) {
                        if (login.getId() == null) {
                            login.setAppName(userName);
                            login.setAppPassword(password);
                            login.setCbId(LctCommon.SHIP_INFO.get("cbId").toString());
                            login.setCode("CODE_LOGIN_QY");
                            login.setLoginType(LctCommon.SHIP_INFO.get("flag").toString());
                            database.saveInfo(login);
                        } else {
                            login.setAppName(userName);
                            login.setAppPassword(password);
                            login.setCbId(LctCommon.SHIP_INFO.get("cbId").toString());
                            login.setCode("CODE_LOGIN_QY");
                            login.setLoginType(LctCommon.SHIP_INFO.get("flag").toString());
                            database.updateInfo(login);
                        }
                    } else if ("mt".equals(LctCommon.CBDJ_TYPE)) {
                        if (login.getId() == null) {
                            login.setAppName(userName);
                            login.setAppPassword(password);
                            login.setCbId(LctCommon.SHIP_INFO.get("cbId").toString());
                            login.setCode("CODE_LOGIN_MT");
                            login.setLoginType(LctCommon.SHIP_INFO.get("flag").toString());
                            database.saveInfo(login);
                        } else {
                            login.setAppName(userName);
                            login.setAppPassword(password);
                            login.setCbId(LctCommon.SHIP_INFO.get("cbId").toString());
                            login.setCode("CODE_LOGIN_MT");
                            login.setLoginType(LctCommon.SHIP_INFO.get("flag").toString());
                            database.updateInfo(login);
                        }
                    }
                    //进入等待数据中
                    waitDate();
                } else {
                    showWifiConfirm(msg);
                }

            }
        };
        doObservable(observable, observer, "0", 3, 3);

    }

    /**
     * 显示服务器没有连接网络
     *
     * @param msg 错误信息
     */
    private void showWifiConfirm(String msg) {
        // Builds a title-less dialog from activity_wifi_dialog. It is shown before its content
        // view is set, and error_button dismisses it.
        final Dialog wifiDialog = new Dialog(LoginActivity.this, R.style.dialog);
        wifiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wifiDialog.show();
        View viewDialog = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_wifi_dialog, null);
        wifiDialog.setContentView(viewDialog);
        ImageButton imageButton = (ImageButton) viewDialog.findViewById(R.id.error_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                wifiDialog.dismiss();
            }
        });

    }

    /**
     * 数据加载中
     */
    private void waitDate() {
        Log.d(TAG, "waitDate: ");

            // Only the MUNE_LOGIN_TYPE_CM type goes through the activation check, whose handler
            // reply decides the next screen. Every other type enters RiverActivity at once.
            if (LctConstant.MUNE_LOGIN_TYPE_CM.equals(LctCommon.CBDJ_TYPE)) {
                Log.d(TAG, "waitDate: LctConstant.MUNE_LOGIN_TYPE_CM=" + LctConstant.MUNE_LOGIN_TYPE_CM);
                Log.d(TAG, "waitDate: LctCommon.CBDJ_TYPE=" + LctCommon.CBDJ_TYPE);
                Log.d(TAG, "waitDate: 船民.................");
                //检查用户船是否激活，返回true：没有激活，false：已激活
               checkActivate();
            } else {
                Log.d(TAG, "waitDate: .............other..............");
                //进入航段页面

                gotoRiverActivity();
            }

    }

    /**
     * 进入右航段页面
     */
    private void gotoRiverActivity() {
        //进入航段页面，启动航段定位服务
        accessActivities();
    }

    /**
     * 进入界面初始化
     */
    private void accessActivities() {
        // Except for "mt", clears notifications and starts LctService with the cbId. It then
        // stores the name and the plain password in LctConstant for later screens and opens
        // RiverActivity.
        Intent intent = new Intent();
        if (!"mt".equals(LctCommon.CBDJ_TYPE)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);    //创建新的消息通知的管理器。
            notificationManager.cancelAll();
            intent.setClass(getApplicationContext(), LctService.class);
            // String.valueOf turns a missing cbId into the text "null" instead of throwing.
            intent.putExtra("cbId", String.valueOf(LctCommon.SHIP_INFO.get("cbId")));
            startService(intent);
        }
        LctConstant.USER_NAME = userName;
        LctConstant.USER_PWD = password;
        Log.d(TAG, "waitDate: LctCommon.SHIP_INFO=" + LctCommon.SHIP_INFO.toString());
        Log.d(TAG, "waitDate:   LctConstant.USER_NAME=" + LctConstant.USER_NAME);
        Log.d(TAG, "waitDate:   LctCommon.SHIP_INFO=" + LctCommon.SHIP_INFO);
        Log.d(TAG, "waitDate:   flag=" + LctCommon.SHIP_INFO.get("flag"));

        Intent intent1 = new Intent(this, RiverActivity.class);
        startActivity(intent1);
    }

    /**
     * 判断是否已激活
     */
    private void checkActivate() {
        // String.valueOf turns a missing "cmch" into the text "null", which then becomes part of
        // the path. The reply reaches the handler as CHECK_ACTIVATE, while a failure or a non-200
        // reply is only logged or ignored, so no screen opens.
        String cmch = String.valueOf(LctCommon.SHIP_INFO.get("cmch"));
        String url = retrofit.baseUrl() + "creditApi/chechZhty/" + cmch;
        Request.Builder builder = new Request.Builder().url(url);
        Request request = builder.build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: e=" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String result = response.body().string();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    Message msg = handler.obtainMessage();
                    msg.what = CHECK_ACTIVATE;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

            }
        });
    }
}
