/*
 * Background service that polls several server endpoints on timers and reports the results to the
 * app. onCreate creates one shared Timer and starts GPS updates into mLocation. Each
 * onStartCommand posts MSG_SUCCESS, whose handler replaces four TimerTasks on that Timer. The
 * tasks only post messages. The main-thread handler then sends OkHttp requests, and the OkHttp
 * callbacks post result messages back, so JSON parsing and broadcasts run on the handler thread.
 * Results reach the app as broadcasts (action.shipStatue, action.checkVersion,
 * action.checkActivate), as a toast, or through the CallBack a bound client sets via MyBinder.
 */
package com.alsabex.nj.sdgh.lct.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.tools.GPSUtils;
import com.alsabex.nj.sdgh.lct.widget.CustomToast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class DynamicService extends Service {
    private static final String TAG = "DynamicService";
    /**
     * Message codes the handler switches on. Request codes are posted by the timer tasks, and the
     * RESULT_ codes are posted from OkHttp callbacks along with a "result" Bundle.
     */
    private static final int MSG_SEND_LOCATION = 1001;//发送本地位置
    private static final int MSG_UPDATE_JCG_ID = 1002;//获取监测点ID
    private static final int RESULT_NET_SUCCESS_JCG_ID = 1003;//获取监测点信息与报文
    private static final int MSG_UPDATE_ZYG_ID = 1004;//获取作业港id
    private static final int RESULT_NET_SUCCESS_ZYG_ID = 1005;//是否是作业港
    private static final int RESULT_NET_SUCCESS_CHECK_STATUE = 1006;//版本更新
    public static final int MSG_SUCCESS = 1000;//准备完毕
    private static final int RESULT_NET_SUCCESS_STATUE = 1007;//船舶状态更新
    private Timer mLocationTimer;
    private LocationTask mLocationTask;
    private CheckVersion checkVersion;
    private static final int  MSG_CHECK_ACTIVATE = 1010;//激活状态检查
    private static final int RESULT_ACTIVITY_STATE = 1011;//激活状态返回
    /**
     * Period of the CheckVersion task: 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes. It is public
     * and mutable, but it is read only when MSG_SUCCESS schedules, so a change takes effect on the
     * next start command.
     */
    public static int statueFreshTime = 30 * 60 * 1000;
    private static int chechZhtyFreshTime = 30*60*1000;
    /**
     * Static, unlike the other task fields, so the reference is shared across service instances.
     * MSG_SUCCESS cancels whatever it points to before replacing it.
     */
    private static CheckActivate checkActivate;

    private CallBack mCallBack;
    /**
     * Monitoring point id used by MSG_UPDATE_JCG_ID. While it is null, that periodic request is
     * skipped entirely.
     */
    private String jczId = null;
    /**
     * Port id for the working-port check. MSG_UPDATE_ZYG_ID sends nothing while this is null.
     */
    private String cjgid = null;
    /**
     * Latest GPS fix, written by the GPSUtils listener and read by MSG_SEND_LOCATION. It stays
     * null until the first fix arrives.
     */
    private Location mLocation;
    /**
     * LocationTask period, 30 minutes. zygFreshTime below is 60 * 60 * 1000 = 3,600,000 ms, or one
     * hour.
     */
    private int mLocationFreshTime = 30 * 60 * 1000;
    private ZYGTask zygTask;
    private int zygFreshTime = 60 * 60 * 1000;
    private String shipId;

    public void setJczId(String jczId) {
        this.jczId = jczId;
    }

    public interface CallBack {
        void onDataChanged(Location mLocation);
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Cancels the existing tasks instead of the Timer, so the same Timer is reused. A
                // second start command thus replaces the four tasks rather than running them
                // twice. Each new task first fires after 1 s and then at its own fixed-delay
                // period.
                case MSG_SUCCESS:
                    Log.d(TAG, "handleMessage: MSG_SUCCESS..................");
                    if (mLocationTimer != null) {
                        if (mLocationTask != null) {
                            mLocationTask.cancel();
                        }
                        if (zygTask != null) {
                            zygTask.cancel();
                        }
                        if (checkVersion != null) {
                            checkVersion.cancel();
                        }
                        if (checkActivate != null) {
                            checkActivate.cancel();
                        }
                    }
                    mLocationTask = new LocationTask();
                    mLocationTimer.schedule(mLocationTask, 1000, mLocationFreshTime);

                    zygTask = new ZYGTask();
                    mLocationTimer.schedule(zygTask, 1000, zygFreshTime);

                    checkVersion = new CheckVersion();
                    mLocationTimer.schedule(checkVersion, 1000, statueFreshTime);

                    checkActivate = new CheckActivate();
                    mLocationTimer.schedule(checkActivate, 1000, chechZhtyFreshTime);

                    break;
                // GET request with jczId in the query, resolved against the app's Retrofit base
                // URL. The reply is parsed later, under RESULT_NET_SUCCESS_JCG_ID.
                case MSG_UPDATE_JCG_ID:
                    Log.d(TAG, "handleMessage: MSG_UPDATE_JCG_ID...");
                    if (jczId != null) {
                        String url = ((LctApplication) getApplication()).retrofit.baseUrl() + "data/zsh/getJczhdsbById?id=" + jczId;
                        Log.d(TAG, "handleMessage: url=" + url);
                        Request.Builder builder = new Request.Builder();
                        builder.url(url);
                        Request request = builder.build();
                        OkHttpClient okHttpClient = new OkHttpClient();
                        Call call = okHttpClient.newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.d(TAG, "onFailure: e=" + e.getMessage());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Only HTTP 200 forwards the body. The body is read here on the
                                // OkHttp thread and passed as a string in the Bundle. Other status
                                // codes and failures produce only a log line.
                                if (response.code() == 200) {
                                    String result = response.body().string();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("result", result);
                                    sendMsg(RESULT_NET_SUCCESS_JCG_ID, bundle);
                                }
                                response.close();
                            }
                        });
                    }
                    break;
                // Two reply shapes lead to a broadcast. With code "0000" and data "0000", the
                // server's msg is forwarded. With code "0001", data is a JSON string whose "value"
                // is another JSON string holding hclx (1 in, 2 out, 3 port change) and shzt (1
                // approved, 2 rejected, with reason shyy). For example, hclx "2", shzt "2", shyy
                // "X" gives "您的出航道申请审核不通过。原因: X". Any missing key throws a JSONException, which
                // the catch below swallows, so nothing is broadcast.
                case RESULT_NET_SUCCESS_JCG_ID:
                    try {
                        Log.d(TAG, "handleMessage: RESULT_NET_SUCCESS_JCG_ID...");
                        String result = msg.getData().getString("result");
                        JSONObject object = new JSONObject(result);
                        if (object != null) {
                            String code = object.getString("code");
                            if ("0000".equals(code)) {
                                String data = object.getString("data");
                                if ("0000".equals(data)) {
                                    String msgData = object.getString("msg");
                                    Intent intent = new Intent();
                                    intent.setAction("action.shipStatue");
                                    intent.putExtra("msg", msgData);
                                    sendBroadcast(intent);
                                }
                            } else if ("0001".equals(code)) {
                                String data = object.getString("data");
                                JSONObject obj = new JSONObject(data);
                                if (obj != null) {
                                    String msgData = "您的";
                                    String value = obj.getString("value");
                                    JSONObject item = new JSONObject(value);
                                    if (item != null) {
                                        String hclx = item.getString("hclx");
                                        if ("1".equals(hclx)) {
                                            msgData += "进航道申请";
                                        } else if ("2".equals(hclx)) {
                                            msgData += "出航道申请";
                                        } else if ("3".equals(hclx)) {
                                            msgData += "转港申请";
                                        }
                                        String shzt = item.getString("shzt");
                                        // The reason is read even when shzt is "1", so a "0001"
                                        // reply without shyy never reaches the broadcast.
                                        String shyy = item.getString("shyy");
                                        if ("1".equals(shzt)) {
                                            msgData += "审核通过。";
                                        } else if ("2".equals(shzt)) {
                                            msgData += "审核不通过。原因: " + shyy;
                                        }
                                        Intent intent = new Intent();
                                        intent.setAction("action.shipStatue");
                                        intent.putExtra("msg", msgData);
                                        sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Hands the last known fix to the registered CallBack on the handler thread.
                // Nothing happens until both a fix and a callback exist.
                case MSG_SEND_LOCATION:
                    Log.d(TAG, "handleMessage: MSG_SEND_LOCATION...");
                    if (mLocation != null) {
                        Log.d(TAG, "handleMessage: getAltitude=" + mLocation.getAltitude());

                        Log.d(TAG, "handleMessage: getLongitude=" + mLocation.getLongitude());

                        if (mCallBack != null) {
                            mCallBack.onDataChanged(mLocation);
                        }
                    }
                    break;
                case MSG_UPDATE_ZYG_ID:
                    Log.d(TAG, "handleMessage: .........MSG_UPDATE_ZYG_ID.........");
                    if (cjgid != null) {
                        Log.d(TAG, "handleMessage: 判断船舶是否在作业港口........");
                        String url = ((LctApplication) getApplication()).retrofit.baseUrl() + "data/zsh/checkZyg";
                        FormBody.Builder builder = new FormBody.Builder();
                        // Requires LctCommon.SHIP_INFO to hold "cbId" when this runs, because
                        // toString() is called on the lookup result.
                        builder.add("cbId", LctCommon.SHIP_INFO.get("cbId").toString());
                        builder.add("zygId", cjgid);
                        RequestBody requestBody = builder.build();
                        Request request = new Request.Builder()
                                .url(url)
                                .post(requestBody)
                                .build();
                        Call call = new OkHttpClient().newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.d(TAG, "onFailure: e=" + e.getMessage());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.code() == 200) {
                                    String result = response.body().string();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("result", result);
                                    sendMsg(RESULT_NET_SUCCESS_ZYG_ID, bundle);
                                }
                                response.close();
                            }
                        });
                    }


                    break;
                // When the server reports code "0000" and flag is false, its msg is shown as a
                // toast. The Runnable goes through the handler's post, so the toast is shown after
                // this message finishes, on the same thread.
                case RESULT_NET_SUCCESS_ZYG_ID:
                    Log.d(TAG, "handleMessage: ................RESULT_NET_SUCCESS_ZYG_ID...............");
                    try {
                        String result = msg.getData().getString("result");
                        JSONObject object = new JSONObject(result);
                        if (object != null) {
                            String code = object.getString("code");
                            if ("0000".equals(code)) {
                                final String data = object.getString("data");
                                JSONObject itemData = new JSONObject(data);
                                final String tipMsg = itemData.getString("msg");
                                boolean flag = itemData.getBoolean("flag");
                                if (!flag) {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CustomToast toast = new CustomToast(DynamicService.this.getApplicationContext(), "" + tipMsg, Toast.LENGTH_SHORT);
                                            toast.showToast();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // No request is made here. The CheckVersion timer posts this code directly, and
                // receivers of action.checkVersion perform the actual check.
                case RESULT_NET_SUCCESS_CHECK_STATUE:
                    //检查版本
                    Intent intent = new Intent();
                    intent.setAction("action.checkVersion");
                    sendBroadcast(intent);
                    break;
                case MSG_CHECK_ACTIVATE://检测真航通有效激活状态
                    Log.d(TAG, "handleMessage: MSG_CHECK_ACTIVATE...");
                    // String.valueOf turns a missing "cmch" entry into the text "null", which then
                    // becomes part of the request path instead of causing an exception.
                    final String cmch = String.valueOf(LctCommon.SHIP_INFO.get("cmch"));
                    String url = ((LctApplication) getApplication()).retrofit.baseUrl() + "creditApi/chechZhty/" + cmch;
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    Request request = builder.build();
                    Call call = new OkHttpClient().newCall(request);
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.d(TAG, "onFailure: e");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.code() == 200) {
                                String result = response.body().string();
                                Bundle bundle = new Bundle();
                                bundle.putString("result", result);
                                sendMsg(RESULT_ACTIVITY_STATE, bundle);
                            }
                        }
                    });
                    break;
                // The activation broadcast is sent only when code is "0000" and data reads exactly
                // "true". Android's JSONObject.getString yields "true" whether the server sent a
                // boolean or a string.
                case RESULT_ACTIVITY_STATE:
                    try {
                        Log.d(TAG, "handleMessage: ...RESULT_ACTIVITY_STATE...");
                        String result = msg.getData().getString("result");
                        JSONObject object = new JSONObject(result);
                        if (object != null) {
                            Log.d(TAG, "handleMessage: object=" + object.toString());
                            String code = object.getString("code");
                            if ("0000".equals(code)) {
                                String data = object.getString("data");
                                Log.d(TAG, "handleMessage: data=" + data);
                                if ("true".equals(data)){
                                    // 发送激活广播
                                    Intent intentActivate = new Intent();
                                    intentActivate.setAction("action.checkActivate");
                                    sendBroadcast(intentActivate);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
            }
        }
    };

    /**
     * Lets a bound client call getService() and then setJczId or setCallBack on this instance.
     */
    public class MyBinder extends Binder {
        public DynamicService getService() {
            return DynamicService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: .....");
        return new MyBinder();
    }

    /**
     * Registers a GPSUtils listener once, from onCreate. Both the initial result and later changes
     * overwrite mLocation, and null locations are ignored so the previous fix is kept.
     */
    private void getGpsLocation() {
        GPSUtils.getInstance(getApplicationContext()).getLngAndLat(new GPSUtils.OnLocationResultListener() {
            @Override
            public void OnLocationResult(Location location) {
                if (location != null) {
                    mLocation = location;
                    Log.d(TAG, "OnLocationResult: longitude" + location.getLongitude());
                    Log.d(TAG, "OnLocationResult: latitude" + location.getLatitude());
                }
            }

            @Override
            public void OnLocationChange(Location location) {
                if (location != null) {
                    mLocation = location;
                    Log.d(TAG, "OnLocationChange: longitude" + location.getLongitude());
                    Log.d(TAG, "OnLocationChange: latitude" + location.getLatitude());
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: DynamicService ....");
        // The Timer must exist before the first MSG_SUCCESS, because that case schedules onto it
        // without creating one.
        mLocationTimer = new Timer();
        getGpsLocation();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start only triggers rescheduling. START_NOT_STICKY means the system does not
        // restart the polling after killing the service.
        sendMsg(MSG_SUCCESS, null);
        return START_NOT_STICKY;
    }

    /**
     * Called from Timer threads and OkHttp callback threads. It only enqueues, so handleMessage
     * always runs on the handler's own looper.
     */
    private void sendMsg(int what, Bundle bundle) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Drops pending messages and cancels the Timer with its tasks, so no periodic job posts to the
     * handler after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: DynamicService ...");
        mHandler.removeCallbacksAndMessages(null);
        mLocationTimer.cancel();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind: ....");
        return super.onUnbind(intent);
    }

    /**
     * 定时任务
     */
    public class LocationTask extends TimerTask {
        @Override
        public void run() {
            sendMsg(MSG_SEND_LOCATION, null);
            sendMsg(MSG_UPDATE_JCG_ID, null);
        }
    }

    /**
     * 作业港口判断
     */
    public class ZYGTask extends TimerTask {

        @Override
        public void run() {
            sendMsg(MSG_UPDATE_ZYG_ID, null);
        }
    }

    /**
     * 版本判断
     */
    public class CheckVersion extends TimerTask {

        @Override
        public void run() {
            sendMsg(RESULT_NET_SUCCESS_CHECK_STATUE, null);
        }
    }

    /**
     * 有效性验证
     */
    public class CheckActivate extends TimerTask {

        @Override
        public void run() {
            sendMsg(MSG_CHECK_ACTIVATE, null);
        }
    }

    /**
     * The callback is invoked from the handler thread, not from the GPS or Timer threads.
     */
    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }


}
