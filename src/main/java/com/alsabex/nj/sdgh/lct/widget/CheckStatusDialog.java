/*
 * Keeps the user on a modal screen until the server accepts an update for the current ship.
 * Tapping confirm sends a GET to the Retrofit base URL plus data/dzsb/updateCbSfxl with the cbId
 * from LctCommon.SHIP_INFO, run by OkHttp off the main thread. The response body travels to the
 * main-thread handler in a Message; a JSON code of "0000" closes the screen, any other code toasts
 * the server's msg. Back-key presses and outside touches do not dismiss it.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * @packName com.alsabex.nj.sdgh.lct.widget
 */
public class CheckStatusDialog extends AppBaseActivity {
    private static final String TAG = "CheckStatusDialog";

    @Override
    protected int getLayoutId() {
        return R.layout.check_status_dialog;
    }

    private TextView tv_confirm, tv_content;
    /**
     * The handler acts only on messages carrying this what value.
     */
    private static final int RESULT_NET_SUCCESS = 1;

    @Override
    protected void initializData() {

    }

    @Override
    protected void setupView() {
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_content = findViewById(R.id.tv_content);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing cbId entry makes toString throw NullPointerException before any
                // request is built.
                String url = ((LctApplication) getApplication()).retrofit.baseUrl() + "data/dzsb/updateCbSfxl?cbId=" + LctCommon.SHIP_INFO.get("cbId").toString();
                Request request = new Request.Builder().url(url).build();
                // A fresh client and request on every tap, so repeated taps each send their own
                // request.
                OkHttpClient client = new OkHttpClient();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failures are logged and shown; the dialog stays open for another try.
                        Log.d(TAG, "onFailure: ");
                        // OkHttp calls back on a background thread, so the toast is posted to the
                        // handler, which was created on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CheckStatusDialog.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Non-2xx replies also arrive here rather than in onFailure, and their
                        // body is passed on and parsed like any other.
                        String result = response.body().string();
                        Log.d(TAG, "onResponse: result=" + result);
                        Bundle bundle = new Bundle();
                        bundle.putString("result", result);
                        Message message = handler.obtainMessage();
                        message.what = RESULT_NET_SUCCESS;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
            }
        });
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void handleOtherMessage(Message message) {

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESULT_NET_SUCCESS:
                    try {
                        String result = msg.getData().getString("result");
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            String code = jsonObject.getString("code");
                            // Only the exact string "0000" counts as success; any other code keeps
                            // the dialog open for another tap.
                            if ("0000".equals(code)) {
                                ActivityManager.finishActivityByName(CheckStatusDialog.class.getName());
                            } else {
                                String msgStr = jsonObject.getString("msg");
                                Toast.makeText(CheckStatusDialog.this, ""+msgStr, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing code or msg key ends up here and shows the
                        // generic error text.
                        e.printStackTrace();
                        Toast.makeText(CheckStatusDialog.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
