/*
 * Shows a list of water records fetched from the server's swd/waterQuery path. Each onResume
 * builds a fresh WaterQueryAdapter, attaches it to the RecyclerView found in setupView, and sends
 * an asynchronous GET. The OkHttp callback runs off the main thread, so it packs either the body
 * text or the error text into a Bundle and posts it to the handler. On the handler's thread, the
 * JSON goes to UpdateAdapter, which appends rows to the adapter, and errors become toasts.
 * onResume relies on mRecyclerView already being set by setupView.
 */
package com.alsabex.nj.sdgh.lct.activity.water;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.widget.SpacesItemDecoration;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class WaterQueryActivity extends AppBaseRetrofitActivity {

    private ImageButton btn_back_img, btn_home;
    private RecyclerView mRecyclerView;
    private static final String TAG = "WaterQueryActivity";
    /**
     * This is replaced on every onResume, so the list starts empty each time the screen returns
     * and is refilled by the new request.
     */
    private WaterQueryAdapter mWaterQueryAdapter;

    /**
     * The handler is created with the activity, so messages run on that thread and the adapter and
     * toasts are only touched there. msg.what picks the case, and the Bundle carries the text
     * under "result" or "error". Any other what value falls through the switch unhandled.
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
                        UpdateAdapter(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RESULT_NET_ERROR:
                    try {
                        String error = msg.getData().getString("error");
                        // The "" + prefix turns a missing error string into the text "null"
                        // instead of throwing.
                        Toast.makeText(WaterQueryActivity.this, "" + error, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }

        }

    };
    private static final int RESULT_NET_SUCCESS = 1;
    private static final int RESULT_NET_ERROR = 2;

    /**
     * Only a string code of "1" counts as success. Then data is read as text, parsed again as a
     * JSON array, and every element is appended in order; for example, two objects in data add two
     * rows. Any other code shows errMsg, and optString yields an empty toast when it is absent. A
     * parse failure or a non-object element stops the loop at that point, keeps the rows already
     * added, and shows the exception text.
     */
    private void UpdateAdapter(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                String code = jsonObject.getString("code");
                String errMsg = jsonObject.optString("errMsg");
                if ("1".equals(code)) {
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject o = (JSONObject) jsonArray.get(i);
                        mWaterQueryAdapter.addItem(o);
                    }
                } else {
                    Toast.makeText(this, "" + errMsg, Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "" + e, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * No Retrofit is handed to the base class; the request below takes its base URL from the
     * application's instance instead.
     */
    @Override
    protected Retrofit setupRetrofit() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        // Getting the layout id also sets the status bar style as a side effect.
        Common.setStatusBarNoColor(this);
        return R.layout.activity_water_query;
    }

    @Override
    protected void setupView() {
        btn_back_img = findViewById(R.id.btn_back_img);
        btn_home = findViewById(R.id.btn_home);
        btn_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.finishActivityByName(WaterQueryActivity.class.getName());
            }
        });
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.goMenu(HomeMenu.class.getSimpleName());
            }
        });
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(2));


    }

    @Override
    protected void initializData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mWaterQueryAdapter = new WaterQueryAdapter(this);
        mRecyclerView.setAdapter(mWaterQueryAdapter);

        // This runs on every resume, so coming back to the screen reloads the list from the
        // server.
        onHttpGet_waterQuery();

    }

    private void onHttpGet_waterQuery() {

        // Retrofit base URLs end in a slash, so plain appending gives base + "swd/waterQuery".
        String loadUrl = ((LctApplication) getApplication()).retrofit.baseUrl() + "swd/waterQuery";
        Request request = new Request.Builder().url(loadUrl).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's worker threads, which is why both callbacks hand their
        // results to the handler rather than touching views.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Bundle b = new Bundle();
                // String.valueOf gives the exception's class name and message, which the toast
                // shows unchanged.
                b.putString("error", String.valueOf(e));
                Message msg = handler.obtainMessage();
                msg.what = RESULT_NET_ERROR;
                msg.setData(b);
                handler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                Log.d(TAG, "onResponse: code=" + code);
                // Only status 200 counts as success. Any other status, for example 404, closes the
                // response and is reported through onFailure as "HTTP 404", so the user sees the
                // same toast as for a network error.
                if (code == 200) {
                    // string() reads the whole body and closes it, so this path needs no separate
                    // close.
                    String result = response.body().string();
                    Log.d(TAG, "onResponse: result=" + result);
                    Bundle b = new Bundle();
                    b.putString("result", result);
                    Message msg = handler.obtainMessage();
                    msg.what = RESULT_NET_SUCCESS;
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    onFailure(call, new IOException("HTTP " + code));
                }

            }
        });
    }
}
