/*
 * Collects a ship's lock-passage declaration on one screen and fills the shared
 * LctCommon.DZSB_INFO_T record as the user chooses start and end points, cargo type, lock, queue,
 * course, draft, container count, barges and the dangerous-goods flag. Each choice opens a picker
 * activity with startActivityForResult, using a SELECTOR_ENUM value as the request code.
 * onActivityResult copies the returned extras into both the visible text and the shared record. On
 * submit, the typed fields are stored, check() validates the record, and checkHMD() posts the ship
 * and barge names to a blacklist-check endpoint through OkHttp. The main-thread handler then reads
 * the reply and opens either ConfirmRegist or BlacklistDialog.
 */
package com.alsabex.nj.sdgh.lct.activity.register;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.CourseEnum;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.TBcInfo;
import com.alsabex.nj.sdgh.lct.entiy.TCzs;
import com.alsabex.nj.sdgh.lct.entiy.TSbInfo;
import com.alsabex.nj.sdgh.lct.widget.BlacklistDialog;
import com.alsabex.nj.sdgh.lct.widget.GridViewForScrollView;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.datastore.Database;
import com.alsabex.nj.toolutils.utils.ActivityUtils;
import com.alsabex.nj.toolutils.utils.oldUtils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * The lifecycle hooks setupRetrofit, getLayoutId, initializData and setupView come from
 * AppBaseRetrofitActivity, and the retrofit field used in checkHMD is inherited from it.
 */
public class RegisterPage extends AppBaseRetrofitActivity  {
    /**
     * These are the message codes the OkHttp callback sends to handler. A success message carries
     * the response body in its Bundle under the key "result".
     */
    private static final int RESULT_NET_SUCCESS = 1;
    private static final int RESULT_NET_ERROR = 2;
    private static final String TAG = "RegisterPage";
    /**
     * These Intents are created once in setupView and reused for every launch.
     * declarationUnitSelector is left null when no locks are stored locally, which silently
     * disables both the lock picker and the queue picker.
     */
    private Intent areaSelector = null,
                goodsSelector = null,
                declarationUnitSelector = null;
    private TextView dzsb_begin_id,
                dzsb_end_id,
                dzsb_goods_text_id,
                dzsb_declaration_unit_text,
                dzsb_declaration_unit_text_id;
    private LinearLayout dzsb_declaration_unit;
    private Database database;
    private RelativeLayout cdbz, jzx_line_id, dzsb_declaration_bz_id;
    private LinearLayout dzsb_other_jzx_layout;
    private EditText dzsb_other_water_id;
    private EditText dzsb_other_jzx_id;
    private GridViewForScrollView cdbz_bc_grid_view;
    private View cdbz_line,cdbz_bc_line;
    private RelativeLayout cdbz_bc;
    private TextView cdbz_bc_xg;
    private CommonAdapter<TBcInfo> commonAdapter;
   private String shipId;

    private ImageView dzsb_up_sel_id, dzsb_down_sel_id;
    /**
     * Stays null until a course row is tapped. check() rejects the declaration while the record's
     * course is still empty.
     */
    private String shipCourse = null;//航向
    /**
     * Set from SHIP_INFO in initializData, and only used to reveal the barge section.
     */
    private Boolean isCd = false;
    private int jzxsl = 0;

    /**
     * 选择器
     */
    private enum SELECTOR_ENUM {
        /**
         * Doubles as the request code for each picker. onActivityResult switches on the literal
         * values 1 to 6, so any value changed here must also change there.
         */
        BEGIN(1), END(2), GOODS(3), UNIT(4), GZQ(5),  CDBZ(6);

        private int value = 0;

        SELECTOR_ENUM(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }


    @Override
    protected Retrofit setupRetrofit() {
        // Reuses the application-wide Retrofit instance. In this class only its baseUrl is read,
        // to build the OkHttp request in checkHMD.
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        // Also sets the status bar style as a side effect, before the layout id is returned.
        Common.setStatusBarNoColor(this);
        return R.layout.activity_dzsb_page;
    }

    @Override
    protected void initializData() {
        // The cast requires the stored value to be a String or null. isCd becomes true only for
        // the exact text "1"; a missing key or any other value gives false.
        String iscd = (String) LctCommon.SHIP_INFO.get("isCd");
        if("1".equals(iscd)){
            isCd=true;
        }else {
            isCd=false;
        }

        // Only makes the barge section visible; this code never hides it again.
        if(isCd){
            cdbz.setVisibility(View.VISIBLE);
            cdbz_line.setVisibility(View.VISIBLE);
        }
        // String.valueOf turns a missing entry into the four-letter text "null" rather than a null
        // reference. The same applies to the ship name and phone number below.
        shipId = String.valueOf(LctCommon.SHIP_INFO.get("cbId"));
        LctCommon.DZSB_INFO_T.setCbId(shipId);
        String shipName = String.valueOf(LctCommon.SHIP_INFO.get("cmch"));
        TextView dzsb_ship_name = findViewById(R.id.dzsb_ship_name);
        dzsb_ship_name.setText(shipName);
        LctCommon.DZSB_INFO_T.setCmch(shipName);
        String shipTelNo = String.valueOf(LctCommon.SHIP_INFO.get("scdh"));
        TextView ship_telephone = findViewById(R.id.ship_telephone);
        ship_telephone.setText(shipTelNo);
        LctCommon.DZSB_INFO_T.setScdh(shipTelNo);
    }

    @Override
    protected void setupView() {
        cdbz = this.findViewById(R.id.cdbz);
        cdbz_line = findViewById(R.id.cdbz_line);
        cdbz_bc = findViewById(R.id.cdbz_bc);
        cdbz_bc_grid_view = findViewById(R.id.cdbz_bc_grid_view);
        cdbz_bc_line = findViewById(R.id.cdbz_bc_line);
        cdbz_bc_xg = findViewById(R.id.cdbz_bc_xg);
        dzsb_other_jzx_id = findViewById(R.id.dzsb_other_jzx_id);
        dzsb_other_jzx_layout = findViewById(R.id.dzsb_other_jzx_layout);
        jzx_line_id = findViewById(R.id.jzx_line_id);
        dzsb_declaration_bz_id = findViewById(R.id.dzsb_declaration_bz_id);
        // Opens barge selection with request code CDBZ. Its result handler ignores the returned
        // extras and rebuilds the barge display from LctCommon.bcList instead.
        dzsb_declaration_bz_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterPage.this,SelectBzActivity.class);
                startActivityForResult(intent,SELECTOR_ENUM.CDBZ.value());
            }
        });
        // Assigns a new declaration record and an empty barge list. Every picker result and
        // check() then work on these instances.
        LctCommon.DZSB_INFO_T = new TSbInfo();
        LctCommon.bcList = new ArrayList<>();
        database = Database.getDatabase(this, "LCT_DATA");
        // Reads the locally stored lock list, looked up by CODE = "CODE_CZS". If the list is
        // empty, the submit image is disabled and no lock picker Intent is created.
        List<TCzs> tCzses = database.getInfoByKey(TCzs.class, "CODE", "CODE_CZS");
        if(tCzses.size()>0){
            if (declarationUnitSelector == null) {
                declarationUnitSelector = new Intent(this, DeclarationUtilSelector.class);
            }
        }else {
            ActivityUtils.show(this,"船闸未开启，无法申报，请等待");
            ImageView dzsb_page_img_id = findViewById(R.id.dzsb_page_img_id);
            // The click listener attached to this image further down does not re-enable it,
            // because setOnClickListener only makes the view clickable. A disabled view still
            // ignores taps.
            dzsb_page_img_id.setEnabled(false);
        }
        NavigationBar navigationBar = findViewById(R.id.dzsb_detail_navbar);
        navigationBar.setTitle("电子申报");
        if (areaSelector == null) {
            areaSelector = new Intent(this, SelectQQD.class);
        }
        if (goodsSelector == null) {
            goodsSelector = new Intent(this, HwzlSelectActivity.class);
        }

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        // The flag defaults to "0" (not dangerous) before the user touches the radio group.
        LctCommon.DZSB_INFO_T.setIswxp("0");
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Selecting yes does not set the flag here. showBoolDialog sets "1" only when the
                // user confirms, and otherwise switches the radio back to no.
                if(checkedId==R.id.yes){
                    showBoolDialog();
                }else if(checkedId==R.id.no){
                    // The selected and unselected icons are swapped by hand for both buttons, so
                    // the visible marks follow the checked button.
                    RadioButton radioButton=(RadioButton) findViewById(R.id.no);
                    Drawable drawable = getResources().getDrawable(R.drawable.sbcz_select);
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    RadioButton radioButton1=(RadioButton) findViewById(R.id.yes);
                   Drawable drawable1 = getResources().getDrawable(R.drawable.sbcz_no_select);
                    radioButton1.setCompoundDrawablesWithIntrinsicBounds(drawable1,null,null,null);
                    LctCommon.DZSB_INFO_T.setIswxp("0");
                }
            }
        });
        dzsb_other_water_id = findViewById(R.id.dzsb_other_water_id);
        dzsb_other_water_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Limits the draft to one decimal digit by cutting the text two characters past
                // the dot. For example, "3.45" has its dot at index 1, and 4 - 1 - 1 = 2 > 1, so
                // it becomes "3.4". Each setText call re-enters this listener, but the shortened
                // text passes every rule, so it stops after one more call.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 1 + 1);
                        dzsb_other_water_id.setText(s);
                        dzsb_other_water_id.setSelection(s.length());
                    }
                }
                // Text that is only "." becomes "0." with the cursor after the dot at index 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    dzsb_other_water_id.setText(s);
                    dzsb_other_water_id.setSelection(2);
                }

                // Blocks leading zeros. For example, "05" starts with 0 and its second character
                // is not a dot, so the text is reset to "0". "0.5" is kept unchanged.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        dzsb_other_water_id.setText(s.subSequence(0, 1));
                        dzsb_other_water_id.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping anywhere on the draft row focuses the field and asks the input method to show
        // the keyboard.
        RelativeLayout waterLayout = (RelativeLayout) findViewById(R.id.dzsb_other_water_layout);
        waterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dzsb_other_water_id.setFocusable(true);
                dzsb_other_water_id.setFocusableInTouchMode(true);
                dzsb_other_water_id.requestFocus();
                dzsb_other_water_id.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(dzsb_other_water_id, 0);
            }
        });
        dzsb_begin_id = findViewById(R.id.dzsb_begin_id);
        dzsb_begin_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start and end rows share one Intent, so placeFlag is overwritten before each
                // launch. The two results come back under different extra names: strQD* for the
                // start and endZD* for the end.
                areaSelector.putExtra("placeFlag", "start");
                startActivityForResult(areaSelector, SELECTOR_ENUM.BEGIN.value());
            }
        });

        dzsb_end_id = findViewById(R.id.dzsb_end_id);
        dzsb_end_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaSelector.putExtra("placeFlag", "end");
                startActivityForResult(areaSelector, SELECTOR_ENUM.END.value());
            }
        });
        dzsb_goods_text_id = findViewById(R.id.dzsb_goods_text_id);
        LinearLayout dzsb_goods_id = findViewById(R.id.dzsb_goods_id);

        dzsb_goods_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(goodsSelector, SELECTOR_ENUM.GOODS.value());
            }
        });

        // These two images show which course is selected. Each row's handler sets one image to
        // select_1 and the other to select_2.
        dzsb_up_sel_id = (ImageView) findViewById(R.id.dzsb_up_sel_id);
        dzsb_down_sel_id = (ImageView) findViewById(R.id.dzsb_down_sel_id);
        RelativeLayout dzsb_up_id = (RelativeLayout) findViewById(R.id.dzsb_up_id);
        dzsb_up_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing. Tapping dzsb_up_id stores
                // CourseEnum.DOWN's value as the course.
                if (!CourseEnum.DOWN.value().equals(shipCourse)) {
                    dzsb_up_sel_id.setImageResource(R.drawable.home_page_business_select_1);
                    dzsb_down_sel_id.setImageResource(R.drawable.home_page_business_select_2);
                    shipCourse = CourseEnum.DOWN.value();
                    LctCommon.DZSB_INFO_T.setHx(shipCourse);
                }
            }
        });
        RelativeLayout dzsb_down_id = (RelativeLayout) findViewById(R.id.dzsb_down_id);
        dzsb_down_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping dzsb_down_id stores CourseEnum.UP's value, unless that value is already
                // selected.
                if (!CourseEnum.UP.value().equals(shipCourse)) {
                    dzsb_up_sel_id.setImageResource(R.drawable.home_page_business_select_2);
                    dzsb_down_sel_id.setImageResource(R.drawable.home_page_business_select_1);
                    shipCourse = CourseEnum.UP.value();
                    LctCommon.DZSB_INFO_T.setHx(shipCourse);
                }
            }
        });

        ImageView dzsb_page_img_id = findViewById(R.id.dzsb_page_img_id);
        dzsb_page_img_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft and container count are copied from the fields at submit time. A count
                // that CommonUtils.isNull treats as empty is stored as "0", and for container
                // cargo check() then rejects it with the "enter container count" message.
                String water = String.valueOf(dzsb_other_water_id.getText());
                String jzxsl = String.valueOf(dzsb_other_jzx_id.getText());
                LctCommon.DZSB_INFO_T.setCs(water);
                LctCommon.DZSB_INFO_T.setJzxsl(CommonUtils.isNull(jzxsl) ? "0" : jzxsl);
                // The network blacklist check runs only after every local validation has passed.
                if(check()){
                    checkHMD();
                }
            }
        });
        dzsb_declaration_unit_text = findViewById(R.id.dzsb_declaration_unit_text);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.dzsb_declaration_unit_select);

        dzsb_declaration_unit = findViewById(R.id.dzsb_declaration_unit);
        // Type "0" asks the shared picker for the lock list, and the result returns under request
        // code UNIT.
        dzsb_declaration_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (declarationUnitSelector != null) {
                    Log.d(TAG, "onClick:declarationUnitSelector= " + declarationUnitSelector);
                    declarationUnitSelector.putExtra("type", "0");
                    declarationUnitSelector.putExtra("title", "船闸选择");
                    startActivityForResult(declarationUnitSelector, SELECTOR_ENUM.UNIT.value());
                }
            }
        });

        dzsb_declaration_unit_text_id = findViewById(R.id.dzsb_declaration_unit_text_id);
        LinearLayout dzsb_declaration_unit_id = findViewById(R.id.dzsb_declaration_unit_id);
        dzsb_declaration_unit_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The queue list depends on the chosen lock. Until a lock is chosen, tapping here
                // only shows a prompt, and the lock id is passed as czsId once one exists.
                if (Common.stringIsNull(LctCommon.DZSB_INFO_T.getCzsId())) {
                    ActivityUtils.show(RegisterPage.this, "请先选择船舶将要过闸的船闸");
                } else if (declarationUnitSelector != null) {
                    Log.d(TAG, "onClick:declarationUnitSelector= " + declarationUnitSelector);
                    declarationUnitSelector.putExtra("type", "1");
                    declarationUnitSelector.putExtra("title", "过闸队列选择");
                    declarationUnitSelector.putExtra("czsId", LctCommon.DZSB_INFO_T.getCzsId());
                    startActivityForResult(declarationUnitSelector, SELECTOR_ENUM.GZQ.value());
                }
            }
        });
    }

    /**
     * Joins the barge names with commas, so barges "A" and "B" give "A,B", and an empty list sends
     * "". It then POSTs them with the ship name and lock id as a form. The callback runs off the
     * main thread, so it passes the outcome to handler instead of touching views.
     */
    private void checkHMD(){
        String czsid = LctCommon.DZSB_INFO_T.getCzsId();
        String cmch = String.valueOf(LctCommon.SHIP_INFO.get("cmch"));
        StringBuilder bcCmch = new StringBuilder();
        for (int i = 0; i < LctCommon.bcList.size(); i++){
            bcCmch.append( LctCommon.bcList.get(i).getCmch());
            if( i < LctCommon.bcList.size() - 1 ){
                bcCmch.append(",");
            }
        }
        String url = retrofit.baseUrl() + "/data/zsh/checkHMD";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("bcCmch", bcCmch.toString());
        builder.add("cmch",cmch);
        builder.add("czsId",czsid);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // A new OkHttpClient is built for each check. The Retrofit instance supplies only the base
        // URL.
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: e="+e.getMessage());
                handler.sendEmptyMessage(RESULT_NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 counts as a reply. body().string() reads the whole body once and
                // closes it, while other status codes close the response explicitly and report a
                // network error.
                if(response.code() == 200) {
                    String result = response.body().string();
                    Bundle bundle = new Bundle();
                    bundle.putString("result",result);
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
     * Created on the activity's thread during construction, so handleMessage runs there and may
     * update the UI. It needs code "0000". A data value of "0000" goes straight to confirmation;
     * any other data is parsed as JSON holding three flags.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESULT_NET_SUCCESS:
                    try {
                        String result = msg.getData().getString("result");
                        JSONObject object = new JSONObject(result);
                        if (object != null) {
                            String msgResult = object.getString("msg");
                            String code = object.getString("code");
                            if ("0000".equals(code)) {
                                String data = object.getString("data");
                                if("0000".equals(data)){
                                    goToConfirmRegist();
                                }else {
                                    JSONObject obj = new JSONObject(data);
                                    if (obj!=null){
                                        boolean hmdFlag = obj.getBoolean("hmdFlag");
                                        Log.d(TAG, "handleMessage:黑名单 hmdFlag=" +hmdFlag);
                                        boolean cbFlag = obj.getBoolean("cbFlag");
                                        Log.d(TAG, "handleMessage:轮头或货轮(活动中) cbFlag=" +cbFlag);
                                        boolean bcFlag = obj.getBoolean("bcFlag");
                                        Log.d(TAG, "handleMessage:驳船 bcFlag=" +bcFlag);
                                        // Decision table: no flags set leads to confirmation.
                                        // hmdFlag false with cbFlag true leads to confirmation
                                        // only for one lock name, and the blacklist dialog
                                        // otherwise. Any other case goes to the dialog, for
                                        // example hmdFlag false, cbFlag false and bcFlag true.
                                        if(!hmdFlag
                                                && !cbFlag
                                                && !bcFlag){
                                            //都没有
                                            goToConfirmRegist();
                                        }else if(!hmdFlag && cbFlag){
                                            // getCzsName is non-null here because it was set with
                                            // "" + orgName at the same time as czsId, and check()
                                            // requires czsId.
                                            if(LctCommon.DZSB_INFO_T.getCzsName().contains("嘉祥")){
                                                Log.d(TAG, "handleMessage: 111111111111111111");
                                                goToConfirmRegist();
                                            }else{
                                                Log.d(TAG, "handleMessage: 222222222222222");
                                                goToBlacklistDialog(result);
                                            }
                                        }else{
                                            Log.d(TAG, "handleMessage: 3333333333333333333");
                                            goToBlacklistDialog(result);
                                        }
                                    }
                                }
                            } else {
                                // A reply code other than "0000" shows the server's msg text. A
                                // JSON parse failure in this case block is only printed, and the
                                // user sees nothing.
                                Toast.makeText(RegisterPage.this, "" + msgResult, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RESULT_NET_ERROR:
                    // Reached after an OkHttp failure or a status other than 200.
                    ActivityUtils.show(RegisterPage.this, getString(R.string.error));
                    break;
            }
        }
    };

    /**
     * Hands the raw reply text to BlacklistDialog under the extra "result".
     */
    private void goToBlacklistDialog(String result){
        Intent intent = new Intent(RegisterPage.this,BlacklistDialog.class);
        intent.putExtra("result",result);
        startActivity(intent);
    }

    /**
     * Only the ship id and type "1" travel in the Intent. The declaration itself stays in
     * LctCommon.DZSB_INFO_T.
     */
    private void goToConfirmRegist(){
        Intent intent = new Intent(RegisterPage.this,ConfirmRegist.class);
          intent.putExtra("cbId", shipId);
          intent.putExtra("type", "1");
          startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: data= " + data);
        Log.d(TAG, "onActivityResult: resultCode= " + resultCode);
        Log.d(TAG, "onActivityResult: requestCode= " + requestCode);

        // resultCode is not checked, so any picker result that carries an Intent is applied. A
        // result with no Intent leaves both the views and the record unchanged.
        if (data != null) {
            switch (requestCode) {
                // 起点
                case 1:
                    if (data != null) {
                        String beginId = data.getStringExtra("strQDId");
                        String beginName = data.getStringExtra("strQD");
                        dzsb_begin_id.setText(beginName);
                        LctCommon.DZSB_INFO_T.setStartQDId(beginId);
                        LctCommon.DZSB_INFO_T.setStartQD(beginName);
                    }
                    break;
                // 终点
                case 2:
                    if (data != null) {
                        String endId = data.getStringExtra("endZDId");
                        String endName = data.getStringExtra("endZD");
                        dzsb_end_id.setText(endName);
                        LctCommon.DZSB_INFO_T.setEndZDId(endId);
                        LctCommon.DZSB_INFO_T.setEndZD(endName);
                    }
                    break;
                // 货物种类
                case 3:
                    if (data != null) {
                        String goodsId = data.getStringExtra("hwzlstrId");
                        String goodsName = data.getStringExtra("hwzlstr");
                        String goodsKey = data.getStringExtra("hwzlKey");
                        LctCommon.DZSB_INFO_T.setXtzdKey(goodsKey);
                        // Cargo key "JZX" reveals the container count field. Choosing any other
                        // cargo clears that text, so a stale count is not submitted, because the
                        // submit handler reads the field again.
                        if ("JZX".equals(goodsKey)) {
                            dzsb_other_jzx_id.setVisibility(View.VISIBLE);
                            dzsb_other_jzx_layout.setVisibility(View.VISIBLE);
                            jzx_line_id.setVisibility(View.VISIBLE);
                        } else {
                            dzsb_other_jzx_id.setText("");
                            dzsb_other_jzx_id.setVisibility(View.GONE);
                            dzsb_other_jzx_layout.setVisibility(View.GONE);
                            jzx_line_id.setVisibility(View.GONE);
                        }
                        dzsb_goods_text_id.setText(goodsName);
                        LctCommon.DZSB_INFO_T.setHwzlstrId(goodsId);
                        LctCommon.DZSB_INFO_T.setHwzlstr(goodsName);
                    }
                    break;
                // 申报单位
                case 4:
                    if (data != null) {
                        String orgId = data.getStringExtra("orgId");
                        String orgName = data.getStringExtra("orgName");
                        // If the returned orgId is null, the queue is kept but czsId becomes null.
                        // check() then reports that no lock is selected.
                        if (orgId != null && !orgId.equals(LctCommon.DZSB_INFO_T.getCzsId())) {//换了船闸，原过闸队列不再适用
                            dzsb_declaration_unit_text_id.setText("");
                            LctCommon.DZSB_INFO_T.setZyqId(null);
                            LctCommon.DZSB_INFO_T.setZyqmc(null);
                        }
                        dzsb_declaration_unit_text.setText("" + orgName);
                        LctCommon.DZSB_INFO_T.setCzsId(orgId);
                        LctCommon.DZSB_INFO_T.setCzsName("" + orgName);
                    }
                    break;
                // 过闸队列
                case 5:
                    if (data != null) {
                        String orgId = data.getStringExtra("orgId");
                        String orgName = data.getStringExtra("orgName");
                        // Stores the chosen queue, which check() requires before the blacklist
                        // call.
                        dzsb_declaration_unit_text_id.setText(orgName);
                        LctCommon.DZSB_INFO_T.setZyqId(orgId);
                        LctCommon.DZSB_INFO_T.setZyqmc(orgName);
                    }
                    break;
                case 6:
                    // With an empty barge list, nothing here changes, so any earlier display and
                    // bc value remain. Otherwise the grid adapter is rebuilt from the whole list
                    // each time.
                    if(LctCommon.bcList.size()>0){
                        cdbz_bc.setVisibility(View.VISIBLE);
                        cdbz_bc_line.setVisibility(View.VISIBLE);
                        commonAdapter = new CommonAdapter<TBcInfo>(this,LctCommon.bcList,R.layout.activity_select_cybz_bc_list_item) {
                            @Override
                            protected void setViewHolder(View view, TBcInfo tBcInfo, CommonViewHolder commonViewHolder) {
                                TextView bc_text = (TextView) view.findViewById(R.id.bc_text);
                                bc_text.setSelected(true);
                                commonViewHolder.set(R.id.bc_text,bc_text);
                            }

                            @Override
                            protected void setObject(View view, TBcInfo tBcInfo, CommonViewHolder commonViewHolder) {
                                 // Reuses the TextView cached by setViewHolder and shows the barge
                                 // name in it.
                                 TextView bc_text = (TextView) commonViewHolder.get(R.id.bc_text);
                                 bc_text.setSelected(true);
                                 bc_text.setText(tBcInfo.getCmch());
                            }
                        };
                        cdbz_bc_grid_view.setAdapter(commonAdapter);
                        String bc="";
                        for(TBcInfo bcInfo:LctCommon.bcList){
                               // Builds the barge ids with a trailing comma and then strips it.
                               // For example, ids 12 and 34 give "12,34," and then "12,34".
                               bc+=bcInfo.getCbId()+",";
                        }
                        if(LctCommon.bcList.size()>0){
                            bc= bc.substring(0, bc.length()-1);
                        }
                        LctCommon.DZSB_INFO_T.setBc(bc);
                     }
                    break;
                default:
                    break;
            }
        }
    }



    /**
     * 点击EditText之外的区域隐藏输入法
     *
     * @param ev 触屏事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, hides the keyboard when the focused view is an EditText and the touch falls
        // outside it, then dispatches normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            // For events other than a press, this follows Activity's own order: the window first,
            // then onTouchEvent.
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the event position with the view's window location using strict inequalities, so a
     * touch exactly on an edge counts as outside. For a field at left 100 with width 200, x = 150
     * keeps the keyboard, while x = 300 hides it. It also toggles the cursor as a side effect.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                ((EditText) v).setCursorVisible(true);
                return false;
            } else {
                ((EditText) v).setCursorVisible(false);
                return true;
            }
        }
        return false;
    }


    /**
     * Validates fields in a fixed order and shows only the first failing message. The
     * dangerous-goods flag and barges are not checked. Draft up to 10 passes and 10.5 fails. The
     * container count must be between 1 and 999 inclusive.
     */
    private boolean check() {
        boolean isChecked = false;
        if (CommonUtils.isNull(LctCommon.DZSB_INFO_T.getCmch()))
        {
            ActivityUtils.show(this,"船名船号不能为空");
        } else if (CommonUtils.isNull(LctCommon.DZSB_INFO_T.getStartQDId()))
        {
            ActivityUtils.show(this,"请选择起点");
        } else if (CommonUtils.isNull(LctCommon.DZSB_INFO_T.getEndZDId()))
        {
            ActivityUtils.show(this,"请选择讫点/终点");
        } else if (CommonUtils.isNull(LctCommon.DZSB_INFO_T.getHwzlstrId()))
        {
            ActivityUtils.show(this,"请选择货物种类");
        } else {
            if ("JZX".equals(LctCommon.DZSB_INFO_T.getXtzdKey()))
            {
                if (CommonUtils.isNull(LctCommon.DZSB_INFO_T.getJzxsl()))
                {
                    ActivityUtils.show(this,"请输入集装箱数量");
                    // The early returns skip the remaining lock, course, draft and queue checks
                    // once the container count fails.
                    return isChecked;
                }else {
                    if (Integer.parseInt(LctCommon.DZSB_INFO_T.getJzxsl())==0)
                    {
                        ActivityUtils.show(this,"请输入集装箱数量");
                        return isChecked;
                    }else if ((Integer.parseInt(LctCommon.DZSB_INFO_T.getJzxsl())>999))
                    {
                        ActivityUtils.show(this,"最多输入集装箱数量为999");
                        return isChecked;
                    }
                }
            }
            if (CommonUtils.isNull(LctCommon.DZSB_INFO_T.getCzsId()))
            {
                ActivityUtils.show(this,"请选择船舶将要过闸的船闸");
            } else if (CommonUtils.isNull(LctCommon.DZSB_INFO_T.getHx()))
            {
                ActivityUtils.show(this,"请选择船舶所在位置：上游或者下游");
            } else if (CommonUtils.isNull(LctCommon.DZSB_INFO_T.getCs()))
            {
                ActivityUtils.show(this,"请输入船舶吃水");
            } else if (Double.parseDouble(LctCommon.DZSB_INFO_T.getCs())>10)
            {
                ActivityUtils.show(this,"船舶吃水不能大于10米");
            } else if (CommonUtils.isNull(LctCommon.DZSB_INFO_T.getZyqId()))
            {
                ActivityUtils.show(this,"请选择过闸队列");
            } else
            {
                isChecked = true;
            }
        }
        return isChecked;
    }

    /**
     * Confirming sets the flag to "1" and swaps the radio icons. Any dismissal that leaves the
     * flag at "0" re-checks the no button. That fires the radio listener, which restores the icons
     * and stores "0" again.
     */
    private void showBoolDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("危险品提示")
                .setMessage("危险品船舶需缴2倍闸费，是否确认危险品？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RadioButton radioButton=(RadioButton) findViewById(R.id.yes);
                        Drawable drawable = getResources().getDrawable(R.drawable.sbcz_select);
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                        RadioButton radioButton1=(RadioButton) findViewById(R.id.no);
                        Drawable drawable1 = getResources().getDrawable(R.drawable.sbcz_no_select);
                        radioButton1.setCompoundDrawablesWithIntrinsicBounds(drawable1,null,null,null);
                        LctCommon.DZSB_INFO_T.setIswxp("1");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        // Runs after every dismissal, including the automatic one after confirming, so the
        // listener reads the flag to tell the two cases apart. It is attached after show(), but no
        // dismissal can happen before that.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(LctCommon.DZSB_INFO_T.getIswxp().equals("0")){
                    RadioButton radioButton=(RadioButton) findViewById(R.id.no);
                    radioButton.setChecked(true);
                }
            }
        });
    }
}
