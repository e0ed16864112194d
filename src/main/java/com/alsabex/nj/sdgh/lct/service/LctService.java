/*
 * Runs two polling loops for the current cbId and turns their replies into notifications, stored
 * rows and UI broadcasts. One Timer calls pushDxx; a message whose xxId differs from the last seen
 * is shown by pushMsg, saved or updated as TDxx rows and acknowledged by saveMsg. A second Timer,
 * started only when the ship info flag is "0", keeps a START_TIME row as the lower bound of a time
 * window and queries getNewThggMessage for that window. It then advances the bound, adds to
 * LctConstant.THGG_NUM and broadcasts action.updateUI. Requests run on the io scheduler; results
 * are handled on the main thread.
 */
package com.alsabex.nj.sdgh.lct.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TDxx;
import com.alsabex.nj.sdgh.lct.entiy.TStartTime;
import com.alsabex.nj.sdgh.lct.widget.SimpleDialog;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.datastore.Database;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Retrofit;

@SuppressLint("HandlerLeak")
public class LctService extends Service {
    private Timer timer;
    private Timer thggTimer;
    private String cbId;
    /**
     * Last xxId seen by pushDxx; it starts empty so the first non-empty id triggers a
     * notification, and it is also the key pushMsg and saveMsg use for the stored and acknowledged
     * message.
     */
    private String xxId = "";
    /**
     * Poll period in seconds: onStartCommand multiplies it by 1000 when scheduling, so the default
     * of 30 gives 30000 ms; thggDelayMillis works the same way.
     */
    private int delayMillis;
    private int thggDelayMillis;
    private Retrofit retrofit;
    private InfoService infoService;
    private Database database;
    private NotificationManager messageNotificatioManager;
    private Notification messageNotification;
    private PendingIntent messagePendingIntent;
    private static final String ID = "PUSH_NOTIFY_ID";
    private static final String NAME = "PUSH_NOTIFY_NAME";
    private static final int DEFAULT_DELAYMILLIS = 30;
    private static final int THGG_DEFAULT_DELAYMILLIS = 30;
    /**
     * Used both as notification id and PendingIntent request code and incremented after each
     * notify, so every message gets its own notification and its own intent extras instead of
     * replacing the previous one.
     */
    private int messageNotificationID = 1000;
    /**
     * Lower bound, in epoch milliseconds, of the next getNewThggMessage window, loaded from the
     * START_TIME row on each thgg timer tick.
     */
    private Long timeLong = 0L;
    public int NOTIFICATION_REQUEST_CODE = 0;



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The Retrofit instance, and with it the base URL, is taken from the application so
        // InfoService calls reach the same server as the rest of the app.
        retrofit = ((LctApplication)this.getApplication()).retrofit;
        infoService = retrofit.create(InfoService.class);
        // Both the TDxx messages and the TStartTime row live in the LCT_DATA store opened here.
        database = Database.getDatabase(this, "LCT_DATA");
        messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent must carry extras holding cbId; the two periods are optional and fall
        // back to 30 seconds each.
        cbId = intent.getExtras().getString("cbId");
        delayMillis = intent.getExtras().containsKey("delayMillis") ? intent.getExtras().getInt("delayMillis") : DEFAULT_DELAYMILLIS;
        thggDelayMillis = intent.getExtras().containsKey("thggDelayMillis") ? intent.getExtras().getInt("thggDelayMillis") : THGG_DEFAULT_DELAYMILLIS;
        // Each start cancels both existing timers before creating new ones, so a repeated start
        // with new periods replaces the loops instead of adding to them.
        if (timer != null) {
            timer.cancel();
        }
        if (thggTimer != null) {
            thggTimer.cancel();
        }
        timer = new Timer();
        timer.schedule(new BackgroundTask(), 8500, delayMillis * 1000);
        // String.valueOf turns a missing flag into "null", so the thgg loop starts only when
        // SHIP_INFO holds a flag whose text is exactly "0".
        if ("0".equals(String.valueOf(LctCommon.SHIP_INFO.get("flag")))) {
            thggTimer = new Timer();
            thggTimer.schedule(new BackgroundTaskByThgg(), 10000, thggDelayMillis * 1000);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if(thggTimer != null){
            thggTimer.cancel();
        }
    }

    /**
     * Builds into the messageNotification field instead of returning the notification, so callers
     * must call this before notify. On API 26 and above a low-importance channel is registered
     * each time; creating a channel with an existing id leaves it in place.
     */
    private void setNotification(String tickerText, String contextText, PendingIntent pi, Long timeLong) {
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = new NotificationChannel(ID, NAME, NotificationManager.IMPORTANCE_LOW);
            messageNotificatioManager.createNotificationChannel(mChannel);
            builder.setChannelId(ID);
        }

        // A null time leaves the builder's default timestamp.
        if (timeLong != null) {
            builder = builder.setWhen(timeLong);
        }
        builder.setTicker(tickerText);
        builder.setContentTitle(tickerText);
        builder.setContentText(contextText);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setSmallIcon(R.drawable.app);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app));
        builder.setContentIntent(pi);
        builder.setAutoCancel(true);
        messageNotification = builder.build();
    }
    
    /**
     * Called on the Timer thread; the request moves to the io scheduler and updateUI is delivered
     * on the main thread, where the reply is compared with xxId.
     */
    private void pushDxx() {
        Map<String, String> params = new HashMap<>();
        params.put("cbId", cbId);
        Observable<HttpRequst<Object>> observable = infoService.queryDxxDetailByCbId(params);
        BaseObserver<HttpRequst<Object>> baseObserver = new BaseObserver<HttpRequst<Object>>() {
            @Override
            protected String getUrl() {
                return "data/dzsb/queryDxxDetailByCbId";
            }

            @Override
            protected String getFun() {
                return "pushDxx";
            }

            @Override
            protected Context getActivityContext() {
                return LctService.this;
            }
            @Override
            protected void handleException(ApiException serviceApiException) {
                LctCommon.throwExce(serviceApiException);
                ActivityUtils.show(LctService.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<Object> jsonObjectHttpRequst) throws Exception {
                String code = jsonObjectHttpRequst.getCode();
                String msg = jsonObjectHttpRequst.getMsg();
                Object data = jsonObjectHttpRequst.getData();
                if ("0000".equals(code)) {
                    // A data value of "0" means there is nothing to push; any other value must be
                    // a JSON string, which is parsed into an object.
                    if (!"0".equals(data)) {
                        JSONObject jsonObject = JSON.parseObject((String) data);
                        // Only a change of xxId triggers pushMsg, and xxId is updated first so
                        // pushMsg's database lookup and saveMsg both use the new id. Example:
                        // polls returning ids A, A, B notify twice, once for A and once for B.
                        if(!xxId.equals(jsonObject.getString("xxId"))) {
                            xxId = jsonObject.getString("xxId");
                            pushMsg(jsonObject);
                        }
                    }
                } else {
                    // A code other than "0000" clears any progress dialog and shows the server's
                    // msg.
                    ActivityUtils.dismissProgressDialog();
                    ActivityUtils.show(getApplicationContext(), msg);
                }
            }
        };
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * Does nothing when xxlx is 0, which getIntValue also returns for a missing field. Otherwise
     * every type opens SimpleDialog with the id, send time, title and content as extras. It then
     * notifies, writes the TDxx rows and acknowledges receipt through saveMsg, in that order.
     */
    private void pushMsg(com.alibaba.fastjson.JSONObject jsonObject){
        Intent messageIntent;
        int xxlx = jsonObject.getIntValue("xxlx");
        if (xxlx != 0) {

            switch (xxlx) {
                case 2:
                    messageIntent = new Intent(this, SimpleDialog.class);
                    break;
                case 4:
                    messageIntent = new Intent(this, SimpleDialog.class);
                    break;
                case 5:
                    messageIntent = new Intent(this, SimpleDialog.class);
                    break;
                default:
                    messageIntent = new Intent(this, SimpleDialog.class);
                    break;
            }

            messageIntent.putExtra("xxId", jsonObject.getString("xxId"));
            messageIntent.putExtra("fssj", jsonObject.getString("fssj"));
            messageIntent.putExtra("title", jsonObject.getString("xxbt"));
            //消息类型
            if(xxlx == 5) {
                messageIntent.putExtra("content", jsonObject.getString("xxnr"));
            } else {
                messageIntent.putExtra("content", jsonObject.getString("xxnr"));
            }
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT would only replace extras for a repeated request code; because
            // messageNotificationID grows each call, each PendingIntent keeps its own.
            messagePendingIntent = PendingIntent.getActivity(this, messageNotificationID, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Date dt = new Date();

            // Type 7 shows xxbt as the notification text; every other type shows xxnr.
            if(xxlx == 2 || xxlx == 3) {
                setNotification("新消息", jsonObject.getString("xxnr"), messagePendingIntent, dt.getTime());
            }else if (xxlx == 5){
                setNotification("新消息", jsonObject.getString("xxnr"), messagePendingIntent, dt.getTime());
            } else if (xxlx == 7){
                setNotification("新消息", jsonObject.getString("xxbt"), messagePendingIntent, dt.getTime());
            } else {
                setNotification("新消息", jsonObject.getString("xxnr"), messagePendingIntent, dt.getTime());
            }
            // The id is incremented only after notify, so the first message uses 1000, the next
            // 1001, and so on for the life of this service instance.
            messageNotificatioManager.notify(messageNotificationID, messageNotification);
            messageNotificationID++;

            // Rows are matched by the XXID column against the field xxId, which pushDxx set to
            // this message's id before calling. No row means insert; otherwise every matching row
            // is overwritten with the fresh values.
            List<TDxx> tDxxList = database.getInfoByKey(TDxx.class, "XXID", xxId);
            if (tDxxList.size() <= 0) {
                TDxx tDxx = new TDxx();
                // Each absent JSON field is stored as an empty string rather than null. State is
                // reset to "0", and code is taken from SHIP_INFO's cbId, which must be present or
                // toString throws.
                tDxx.setLsh(jsonObject.get("lsh") == null ? "" : jsonObject.get("lsh").toString());
                tDxx.setYxjzsj(jsonObject.get("yxjzsj") == null ? "" : jsonObject.get("yxjzsj").toString());
                tDxx.setXxId(jsonObject.get("xxId") == null ? "" : jsonObject.get("xxId").toString());
                tDxx.setSfWeb(jsonObject.get("sfWeb") == null ? "" : jsonObject.get("sfWeb").toString());
                tDxx.setJfje(jsonObject.get("jfje") == null ? "" : jsonObject.get("jfje").toString());
                tDxx.setSfZd(jsonObject.get("sfZd") == null ? "" : jsonObject.get("sfZd").toString());
                tDxx.setXxbt(jsonObject.get("xxbt") == null ? "" : jsonObject.get("xxbt").toString());
                tDxx.setSfyck(jsonObject.get("sfyck") == null ? "" : jsonObject.get("sfyck").toString());
                tDxx.setCksj(jsonObject.get("cksj") == null ? "" : jsonObject.get("cksj").toString());
                tDxx.setSfDx(jsonObject.get("sfDx") == null ? "" : jsonObject.get("sfDx").toString());
                tDxx.setFssj(jsonObject.get("fssj") == null ? "" : jsonObject.get("fssj").toString());
                tDxx.setXxlx(jsonObject.get("xxlx") == null ? "" : jsonObject.get("xxlx").toString());
                tDxx.setXxnr(jsonObject.get("xxnr") == null ? "" : jsonObject.get("xxnr").toString());
                tDxx.setState("0");
                tDxx.setCode(LctCommon.SHIP_INFO.get("cbId").toString());
                database.saveInfo(tDxx);
            } else {
                for (TDxx txx: tDxxList) {

                    txx.setLsh(jsonObject.get("lsh") == null ? "" : jsonObject.get("lsh").toString());
                    txx.setYxjzsj(jsonObject.get("yxjzsj") == null ? "" : jsonObject.get("yxjzsj").toString());
                    txx.setXxId(jsonObject.get("xxId") == null ? "" : jsonObject.get("xxId").toString());
                    txx.setSfWeb(jsonObject.get("sfWeb") == null ? "" : jsonObject.get("sfWeb").toString());
                    txx.setJfje(jsonObject.get("jfje") == null ? "" : jsonObject.get("jfje").toString());
                    txx.setSfZd(jsonObject.get("sfZd") == null ? "" : jsonObject.get("sfZd").toString());
                    txx.setXxbt(jsonObject.get("xxbt") == null ? "" : jsonObject.get("xxbt").toString());
                    txx.setSfyck(jsonObject.get("sfyck") == null ? "" : jsonObject.get("sfyck").toString());
                    txx.setCksj(jsonObject.get("cksj") == null ? "" : jsonObject.get("cksj").toString());
                    txx.setSfDx(jsonObject.get("sfDx") == null ? "" : jsonObject.get("sfDx").toString());
                    txx.setFssj(jsonObject.get("fssj") == null ? "" : jsonObject.get("fssj").toString());
                    txx.setXxlx(jsonObject.get("xxlx") == null ? "" : jsonObject.get("xxlx").toString());
                    txx.setXxnr(jsonObject.get("xxnr") == null ? "" : jsonObject.get("xxnr").toString());
                    txx.setState("0");
                    txx.setCode(LctCommon.SHIP_INFO.get("cbId").toString());

                    database.updateInfo(txx);
                }
            }
            // The acknowledgement is sent after the local write, on both the insert and the update
            // path.
            saveMsg();
        }
    }

    /**
     * Reports xxId together with SHIP_INFO's cbId to saveReceivedZdMsg; only a reply code other
     * than "0000" is surfaced, as the server's msg.
     */
    private void saveMsg(){
        Map<String, String> params = new HashMap<>();
        params.put("xxId", xxId);
        params.put("cbId", String.valueOf(LctCommon.SHIP_INFO.get("cbId")));
        Observable<HttpRequst<String>> observable = infoService.saveReceivedZdMsg(params);
        BaseObserver<HttpRequst<String>> baseObserver = new BaseObserver<HttpRequst<String>>() {
            @Override
            protected String getUrl() {
                return "data/dzsb/saveReceivedZdMsg";
            }

            @Override
            protected String getFun() {
                return "saveMsg";
            }
            @Override
            protected Context getActivityContext() {
                return LctService.this;
            }
            @Override
            protected void handleException(ApiException serviceApiException) {
                LctCommon.throwExce(serviceApiException);
                ActivityUtils.show(LctService.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<String> stringHttpRequst) throws Exception {
                String code = stringHttpRequst.getCode();
                String msg = stringHttpRequst.getMsg();
                if(!"0000".equals(code)) {
                    ActivityUtils.show(getApplicationContext(), msg);
                }
            }
        };
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * Does only the scheduling hop; pushDxx itself moves the network work to the io scheduler.
     */
    class BackgroundTask extends TimerTask {
        @Override
        public void run() {
            pushDxx();
        }
    }

    /**
     * The first tick on a fresh database only records the current time as START_TIME and sends no
     * request. Later ticks load that time into timeLong and query from it. Database access runs
     * here on the Timer thread.
     */
    class BackgroundTaskByThgg extends TimerTask {
        @Override
        public void run() {
            List<TStartTime> tstartTimeList = database.getInfoByKey(TStartTime.class, "CODE", "START_TIME");
            if (tstartTimeList.size() <= 0) {
                Date dt = new Date();
                timeLong = dt.getTime();
                TStartTime tStartTime = new TStartTime();
                tStartTime.setCode("START_TIME");
                tStartTime.setStartTime(timeLong);
                database.saveInfo(tStartTime);

            } else {
                timeLong = tstartTimeList.get(0).getStartTime();
                pushThgg();
            }
        }
    }

    /**
     * Asks for entries between timeLong and now, both as epoch millisecond strings. Example: a
     * stored start of 1000 and a current time of 5000 send min=1000 and max=5000.
     */
    private void pushThgg() {
        Date timeEnd = new Date();
        Map<String, String> params = new HashMap<>();
        params.put("min",String.valueOf(timeLong));
        params.put("max",String.valueOf(timeEnd.getTime()));
        Observable<HttpRequst<Object>> observable = infoService.getNewThggMessage(params);
        BaseObserver<HttpRequst<Object>> baseObserver = new BaseObserver<HttpRequst<Object>>() {
            @Override
            protected String getUrl() {
                return "data/dzsb/getNewThggMessage";
            }

            @Override
            protected String getFun() {
                return "getNewThggMessage";
            }
            @Override
            protected Context getActivityContext() {
                return LctService.this;
            }
            @Override
            protected void handleException(ApiException serviceApiException) {
                LctCommon.throwExce(serviceApiException);
                ActivityUtils.show(LctService.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<Object> jsonObjectHttpRequst) throws Exception {
                String code = jsonObjectHttpRequst.getCode();
                String msg = jsonObjectHttpRequst.getMsg();
                Object data = jsonObjectHttpRequst.getData();
                if ("0000".equals(code)) {
                    // Data "0" leaves the window start unchanged, so the next tick asks again from
                    // the same timeLong up to a later max.
                    if (!"0".equals(data)) {
                        JSONObject jsonObject = JSON.parseObject((String) data);
                        String maxTime = jsonObject.getString("maxTime");
                        JSONArray dataThgg = (JSONArray) jsonObject.get("date");
                        // Only a non-empty batch moves the window: START_TIME becomes maxTime + 1,
                        // so with maxTime 4200 the next request sends min=4201 and an entry at
                        // 4200 falls outside it. The START_TIME row written by
                        // BackgroundTaskByThgg must already exist, because get(0) assumes it.
                        if (dataThgg.size() > 0) {
                            List<TStartTime> tstartTimeList = database.getInfoByKey(TStartTime.class, "CODE", "START_TIME");
                            TStartTime tStartTime = tstartTimeList.get(0);
                            tStartTime.setCode("START_TIME");
                            tStartTime.setStartTime(Long.parseLong(maxTime) + 1);
                            database.updateInfo(tStartTime);
                            //更新未读消息数量
                            LctConstant.THGG_NUM += dataThgg.size();
                            //发送广播去更新UI
                            Intent intent = new Intent();
                            intent.setAction("action.updateUI");
                            LctService.this.sendBroadcast(intent);
                        }
                    }
                } else {
                    ActivityUtils.dismissProgressDialog();
                    ActivityUtils.show(getApplicationContext(), msg);
                }
            }
        };
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }
}
