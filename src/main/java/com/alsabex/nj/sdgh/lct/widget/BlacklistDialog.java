/*
 * Shows a non-dismissable-by-touch screen listing the hmd entries, ship flags and a contact number
 * taken from the JSON text in the "result" intent extra. setupView parses the nested "data"
 * object, shows or hides three sections by hmdFlag, cbFlag and bcFlag, then sets the contact line
 * from lxdh. The confirm button closes the screen through ActivityManager by class name.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.annotation.SuppressLint;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @packName com.alsabex.nj.sdgh.lct.widget
 */
public class BlacklistDialog extends AppBaseActivity {
    private static final String TAG = "BlacklistDialog";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hmd_dialog;
    }

    private TextView tv_confirm, tv_hmdList, tv_cbFlag, tv_bcFlag, tv_lianxi;
    private LinearLayout ll_cbFlag, ll_bcFlag;

    @Override
    protected void initializData() {

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void setupView() {
        Log.d(TAG, "setupView: 进入  BlacklistDialog..........");
        String result = getIntent().getStringExtra("result");
        Log.d(TAG, "setupView: result=" + result);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_hmdList = findViewById(R.id.tv_hmdList);
        tv_cbFlag = findViewById(R.id.tv_cbFlag);
        tv_bcFlag = findViewById(R.id.tv_bcFlag);
        tv_lianxi = findViewById(R.id.tv_lianxi);
        ll_cbFlag = findViewById(R.id.ll_cbFlag);
        ll_bcFlag = findViewById(R.id.ll_bcFlag);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: BlacklistDialog finish ...");
                ActivityManager.finishActivityByName(BlacklistDialog.class.getName());
            }
        });
        setFinishOnTouchOutside(false);
        try {
            // The "data" value is read as a string and parsed again, so it works whether the
            // server sends it as embedded JSON text or as a nested object.
            JSONObject object = new JSONObject(result);
            if (object != null) {
                String data = object.getString("data");
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null) {
                    // A missing flag key throws JSONException, which skips every later view
                    // update; the catch only prints the stack trace, leaving the layout's default
                    // texts.
                    boolean hmdFlag = jsonObject.getBoolean("hmdFlag");
                    boolean cbFlag = jsonObject.getBoolean("cbFlag");
                    boolean bcFlag = jsonObject.getBoolean("bcFlag");
                    if (hmdFlag) {
                        tv_hmdList.setVisibility(View.VISIBLE);
                        String hmdList = jsonObject.getString("hmdList");
                        Log.d(TAG, "setupView: hmdList=" + hmdList);
                        JSONArray jsonArray = new JSONArray(hmdList);
                        StringBuilder builder = new StringBuilder();
                        // Joins each entry's cmch with commas and no trailing separator:
                        // [{"cmch":"A"},{"cmch":"B"}] gives 黑名单:A,B, and an empty array gives just
                        // the label.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String cmch = item.getString("cmch");
                            builder.append(cmch);
                            if (i < jsonArray.length() - 1) {
                                builder.append(",");
                            }
                        }

                        tv_hmdList.setText("黑名单:" + builder.toString());
                    } else {
                        tv_hmdList.setVisibility(View.GONE);
                    }

                    if (cbFlag) {
                        ll_cbFlag.setVisibility(View.VISIBLE);
                        // The ship name here comes from the app-wide LctCommon.SHIP_INFO map, not
                        // from the response, whereas the bcFlag section uses the response's
                        // bcActive.
                        tv_cbFlag.setText("船舶【" + LctCommon.SHIP_INFO.get("cmch") + "】");
                    } else {
                        ll_cbFlag.setVisibility(View.GONE);
                    }

                    if (bcFlag) {
                        ll_bcFlag.setVisibility(View.VISIBLE);
                        String bcActive = jsonObject.getString("bcActive");
                        tv_bcFlag.setText("船舶【" + bcActive + "】");
                    } else {
                        ll_bcFlag.setVisibility(View.GONE);
                    }

                    // Read after the three sections, so if lxdh is absent the sections are already
                    // filled but the contact line stays unset.
                    String lxdh = jsonObject.getString("lxdh");
                    tv_lianxi.setText("请联系:" + lxdh);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void handleOtherMessage(Message message) {

    }
}
