/*
 * Started service that runs a repeating heartbeat on a java.util.Timer. onStartCommand posts
 * MSG_START to the main-thread handler, which (re)creates the Timer with a SendTask. The task
 * fires after 3 s and then every PUSH_TIME ms. Each run posts MSG_SEND back to the same handler,
 * which currently only logs. onDestroy cancels the Timer so the task stops firing.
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

import java.util.Timer;
import java.util.TimerTask;

public class AisStatueService extends Service {
    private static final String TAG = "AisStatueService";
    private String zygId = null;//将进入靠泊作业码头的作业id
    private static final int MSG_START = 101;
    private static final int MSG_SEND = 102;
    private static final int RESULT_NET_SUCCESS = 103;
    private Timer timer;
    /**
     * 30 * 1000 = 30,000 ms, the period between heartbeats once the first 3 s delay has passed.
     */
    private int PUSH_TIME = 30 * 1000;

    public void setZygId(String zygId) {
        this.zygId = zygId;
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each MSG_START cancels the previous Timer before creating a new one, so repeated
                // start commands leave one heartbeat running.
                case MSG_START:
                    //开启心跳
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new SendTask(), 3000, PUSH_TIME);
                    break;
                case MSG_SEND:
                    Log.d(TAG, "handleMessage: .......MSG_SEND......");


                    break;
                case RESULT_NET_SUCCESS:
                    Log.d(TAG, "handleMessage: .....RESULT_NET_SUCCESS........");
                    break;
                default:
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendMsg(MSG_START, null);
        // START_NOT_STICKY means the system does not recreate the service after killing it. The
        // heartbeat then resumes only on the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Safe to call from the Timer thread: it only enqueues a Message, and handleMessage runs later
     * on the handler's thread.
     */
    protected boolean sendMsg(int what, Bundle bundle) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        return mHandler.sendMessage(msg);
    }

    /**
     * 定时任务
     */
    class SendTask extends TimerTask {

        @Override
        public void run() {
            sendMsg(MSG_SEND, null);
        }
    }


}
