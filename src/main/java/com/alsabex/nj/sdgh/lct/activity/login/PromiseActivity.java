/*
 * Shows a commitment text and records the user's agreement on the server. The text is the HTML in
 * field "nr" of the JSON "data" extra. An image acts as a checkbox through its tag, 1 for checked
 * and 0 for unchecked, starting checked. Agree while checked sends an OkHttp GET with the cbzhId
 * from LctCommon.SHIP_INFO, and a 200 body is passed through handler to the main thread. There a
 * "code" of "0000" sets RESULT_OK and finishes this screen, and any other code shows the server's
 * "msg". Disagree finishes without setting a result.
 */
package com.alsabex.nj.sdgh.lct.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.widget.CustomToast;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * 页面用途: 过闸信息--承诺书
 */
public class PromiseActivity extends AppBaseRetrofitActivity {

    private static final String TAG = "PromiseActivity";
    private NavigationBar navBar;
    private String data;
    private TextView show_agree_info_txt;
    private ImageView agree_img;
    private Button btn_disagree;
    private Button btn_agree;
    private static final int REQUEST_CODE = 100;

    /**
     * Marks a handler message whose Bundle holds the body of an HTTP 200 response under the key
     * "result".
     */
    private static final int RESULT_NET_SUCCESS = 0x0100;



    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and can show toasts.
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

                        Log.d(TAG, "handleMessage: result=" + result);


                        // A body that is not a JSON object throws here. getString also throws when
                        // "msg" or "code" is missing, even if the code would have matched. Both
                        // cases end in the catch block's error toast.
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject != null) {
                            String msgResult = jsonObject.getString("msg");
                            String code = jsonObject.getString("code");

                            if ("0000".equals(code)) {
                                Intent intent = new Intent();
                                // The result is set before finishing, so the caller receives
                                // RESULT_OK with an empty intent.
                                PromiseActivity.this.setResult(RESULT_OK, intent);
                                ActivityManager.finishActivityByName(PromiseActivity.class.getName());
                            } else {
                                Toast.makeText(PromiseActivity.this, "" + msgResult, Toast.LENGTH_SHORT).show();
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PromiseActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }


                    break;
            }
        }
    };
    

    @Override
    protected Retrofit setupRetrofit() {
        // No Retrofit service is used here. updatePromiseBook still reads the base URL from the
        // application's Retrofit instance.
        return null;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_promise;
    }

    @Override
    protected void initializData() {

    }

    @Override
    protected void setupView() {

        data = getIntent().getStringExtra("data");

        navBar = findViewById(R.id.title_promise);
        navBar.setTitle("京杭运河山东段船舶过闸守信承诺书");
        show_agree_info_txt = findViewById(R.id.show_agree_info_txt);
        agree_img = findViewById(R.id.agree_img);
        btn_disagree = findViewById(R.id.btn_disagree);
        btn_agree = findViewById(R.id.btn_agree);

        // When "data" is not valid JSON or lacks "nr", the JSONException is only printed and the
        // text view stays as the layout defines it.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String nr = jsonObject.getString("nr");
            show_agree_info_txt.setText(Html.fromHtml(nr));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The tag holds an Integer, but the checks compare toString() with "0", so 1 means checked
        // and 0 means unchecked.
        agree_img.setTag(1);//默认勾选
        agree_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (agree_img.getTag().toString().equals("0")) {
                    agree_img.setBackgroundResource(R.drawable.bd_on);
                    agree_img.setTag(1);
                } else {
                    agree_img.setBackgroundResource(R.drawable.bd);
                    agree_img.setTag(0);
                }


            }
        });

        btn_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishes without calling setResult, so the caller sees the default
                // RESULT_CANCELED.
                ActivityManager.finishActivityByName(PromiseActivity.class.getName());


            }
        });

        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While unchecked, only a reminder toast appears and no request is sent.
                if (agree_img.getTag().toString().equals("0")) {
                    CustomToast customToast = new CustomToast(getApplicationContext(), "请勾选已阅读《承诺书》", Toast.LENGTH_SHORT);
                    customToast.showToast();
                } else {

                    updatePromiseBook();

                }

            }
        });


    }

    private void updatePromiseBook() {

        // The cast requires the stored value to be a String. A missing entry turns into the text
        // "null" in the query string.
        String cbzhId = (String) LctCommon.SHIP_INFO.get("cbzhId");

        // Relies on the Retrofit base URL ending in a slash, since the path is appended directly
        // with cbzhId as a query parameter.
        String url = ((LctApplication) getApplication()).retrofit.baseUrl() + "data/access/updateCbzhCns?cbzhId=" + cbzhId;

        Request.Builder reqBuild = new Request.Builder();

        reqBuild.url(url);
        Request request = reqBuild.build();

        OkHttpClient okHttpClient = new OkHttpClient();

        Call call = okHttpClient.newCall(request);

        // OkHttp runs these callbacks on its own worker thread, not the main thread, so every UI
        // update goes through handler.
        call.enqueue(new okhttp3.Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: e=" + e);
                // Posts the error toast to the main thread, because a toast cannot be shown from
                // the worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PromiseActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Only status 200 is forwarded. Any other status closes the response with no
                // message to the user.
                if (response.code() == 200) {
                    // string() reads the entire body and closes it.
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
}
