/*
 * Polls the server every 30 seconds with the current cbId and broadcasts action.updateUI when the
 * reply's data carries flag "1". Control moves through one Handler: a start command posts
 * MSG_START, which schedules a Timer. Each tick posts MSG_XLQR, which fires an asynchronous OkHttp
 * GET. The response body comes back as MSG_XLQR_SUCCESS and is parsed there. The timer field is
 * the state shared between the handler and onDestroy, which cancels it.
 */
package com.alsabex.nj.sdgh.lct.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LSQRService extends Service {
    private static final String TAG = LSQRService.class.getSimpleName();
    private Timer timer;
    private int PUSH_TIME = 30000;
    private static final int MSG_START = 101;
    private static final int MSG_XLQR = 102;
    private static final int MSG_XLQR_SUCCESS = 103;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START:
                    // Cancelling the previous timer first keeps repeated start commands from
                    // stacking several polling timers.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new BackgroundTask(), 8500, PUSH_TIME);
                    break;
                case MSG_XLQR:
                    try {
                        //获取船编号
                        String cbId = (String) LctCommon.SHIP_INFO.get("cbId");
                        // The base URL comes from the application's Retrofit instance, so this
                        // plain OkHttp call reaches the same server as the Retrofit services.
                        String url = ((LctApplication) getApplication()).retrofit.baseUrl() + "data/dzsb/checkCbSfxl?cbId=" + cbId;
                        Request request = new Request.Builder().url(url).build();
                        OkHttpClient mOkHttpClient = new OkHttpClient();
                        Call call = mOkHttpClient.newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            // Network failures are only logged; the next timer tick simply tries
                            // again.
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.d(TAG, "onFailure: ");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body can be read once, so its text is copied into a Bundle
                                // and handed to the Handler instead of being parsed on this OkHttp
                                // worker thread.
                                String result = response.body().string();
                                Log.d(TAG, "onResponse: result=" + result);
                                Bundle data = new Bundle();
                                data.putString("result", result);
                                sendMsg(MSG_XLQR_SUCCESS, data);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_XLQR_SUCCESS:
                    try {
                        String result = msg.getData().getString("result");
                        Log.d(TAG, "handleMessage: result=" + result);
                        // A parse error, or a missing code, data or flag key, throws JSONException
                        // and is swallowed by the catch below, so a malformed reply ends this poll
                        // quietly.
                        JSONObject jsonResult = new JSONObject(result);

                        if (jsonResult != null) {
                            String code = jsonResult.getString("code");
                            Log.d(TAG, "handleMessage: code=" + code);
                            if ("0000".equals(code)) {
                                String data = jsonResult.getString("data");
                                Log.d(TAG, "handleMessage: data=" + data);
                                JSONObject jsonData = new JSONObject(data);
                                if (jsonData != null) {
                                    Log.d(TAG, "handleMessage: obj=" + jsonData);
                                    String flag = jsonData.getString("flag");
                                    // Only flag "1" broadcasts; unlike the action.updateUI
                                    // broadcasts from LctService, this one carries the flag as an
                                    // extra.
                                    if ("1".equals(flag)) {
                                        Log.d(TAG, "handleMessage: LSQRService ########### action.lanSenService ");
                                        Intent intent = new Intent();
                                        intent.putExtra("flag",flag);
                                        intent.setAction("action.updateUI");
                                        sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command, repeats included, goes through the Handler so the timer is rebuilt
        // on the main thread; START_NOT_STICKY keeps the system from recreating the service after
        // killing it.
        sendMsg(MSG_START, null);
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Returns sendMessage's result, which is false when the Handler's looper is quitting.
     */
    protected boolean sendMsg(int what, Bundle data) {
        boolean bRet;
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(data);
        bRet = mHandler.sendMessage(msg);
        return bRet;
    }



    /**
     * Runs on the Timer's own thread and only posts MSG_XLQR, so the request is issued from the
     * Handler.
     */
    class BackgroundTask extends TimerTask {
        @Override
        public void run() {
            //定时器去服务器请求接口线程
            sendMsg(MSG_XLQR, null);
        }
    }
}
