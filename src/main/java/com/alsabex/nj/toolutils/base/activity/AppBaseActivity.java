/*
 * Base activity that, in onCreate, registers itself with ActivityManager, creates an empty request
 * list, takes the pool from DefaultThreadPool.getInstance(), keeps the application context and
 * builds a Handler. It then sets the subclass layout and calls setupView and initializData in that
 * order. Messages posted through sendMessage come back to handleMyMessage, which only closes the
 * progress dialog for a fixed set of codes and passes every other code to handleOtherMessage. On
 * both onPause and onDestroy it closes the dialog and drains mAsyncRequests, marking each request
 * interrupted, so only requests a subclass has added to that list are stopped.
 */
package com.alsabex.nj.toolutils.base.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alsabex.nj.toolutils.net.AsyncBaseRequest;
import com.alsabex.nj.toolutils.net.DefaultThreadPool;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有Activity的基类,用来处理一些公共的常用操作,比如发送异步Message,显示 ProgressDialog等
 */
public abstract class AppBaseActivity extends Activity {
    /**
     * 所有的异步请求都应该加入到此链表里去，当onPause或onDestroy时将一一取消
     */
    protected List<AsyncBaseRequest> mAsyncRequests;

    protected DefaultThreadPool mDefaultThreadPool;

    protected Context mContext;

    /**
     * Built in onCreate without a Looper argument, so it is bound to the thread running onCreate,
     * the UI thread; calling sendMessage before onCreate fails because this is still null.
     */
    protected Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
        mAsyncRequests = new ArrayList<AsyncBaseRequest>();
        mDefaultThreadPool =  DefaultThreadPool.getInstance();
        mContext = getApplicationContext();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMyMessage(msg);
                super.handleMessage(msg);
            }
        };
        // The layout is set first so setupView can find its views, and initializData runs last,
        // once the views exist.
        setContentView(getLayoutId());
        setupView();
        initializData();
    }

    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void setupView();

    /**
     * 初始化数据
     */
    protected abstract void initializData();

    /**
     * 通过handler发送异步Message
     */
    protected boolean sendMessage(int what, Bundle bundle) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        // Returns the result of Handler.sendMessage, which is false when the message could not be
        // queued.
        return mHandler.sendMessage(msg);
    }

    /**
     * 通过handler发送的异步处理事件
     */
    protected void handleMyMessage(Message msg) {
        // Codes 3 to 8, 10 and 10000 stop here after closing the dialog; for example what 3 never
        // reaches the subclass, while what 9 falls to the default branch and goes to
        // handleOtherMessage.
        switch (msg.what) {
            case 3:
                //网络请求IO异常
                ActivityUtils.dismissProgressDialog();
                break;
            case 4:
                //返回数据为空
                ActivityUtils.dismissProgressDialog();
                break;
            case 5:
                //返回解析错误
                ActivityUtils.dismissProgressDialog();
                break;
            case 6:
                ActivityUtils.dismissProgressDialog();
                break;
            case 7:
                ActivityUtils.dismissProgressDialog();
                break;
            case 8:
                ActivityUtils.dismissProgressDialog();
                break;
            case 10:
                ActivityUtils.dismissProgressDialog();
                break;
            case 10000:
                ActivityUtils.dismissProgressDialog();
                break;
            default:
                handleOtherMessage(msg);
                break;
        }
    }

    /**
     * 该方法由子类实现具体的异步事件处理函数
     */
    protected abstract void handleOtherMessage(Message msg);

    /**
     * 标记所有异步请求为中断并从链表中移除
     */
    private void cancelRequest() {
        if (mAsyncRequests == null || mAsyncRequests.size() <= 0) {
            return;
        }
        try {
            // Always takes the head element and then removes it, so the loop ends once the list is
            // empty; the connection is read only to log its URL.
            while (!mAsyncRequests.isEmpty()) {
                AsyncBaseRequest r = mAsyncRequests.get(0);
                if (!r.isInterrupted()) {
                    r.setInterrupted(true);
                }
                HttpURLConnection connection = r.getRequestConn();
                if (connection != null) {
                    System.err.println("onDestroy disconnect URL: "
                            + connection.getURL());
                }
                mAsyncRequests.remove(r);
            }
        } catch (Exception e) {
            // An exception from any request ends the loop, so the requests after it stay in the
            // list until the next pause or destroy.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        ActivityUtils.dismissProgressDialog();
        cancelRequest();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ActivityUtils.dismissProgressDialog();
        cancelRequest();
        super.onDestroy();
    }

    public Context getContext() {
        return mContext;
    }

}
