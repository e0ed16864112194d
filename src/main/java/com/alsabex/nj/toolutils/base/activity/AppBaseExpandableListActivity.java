/*
 * Base for expandable-list screens with the same onCreate setup as the plain base activity: it
 * registers with ActivityManager, creates the request list, pool, application context and Handler,
 * then sets the layout and calls setupView and initializData in that order. Messages reach
 * handleMyMessage, where codes 3, 4 and 5 close the progress dialog and show a short error text,
 * and every other code is ignored with no subclass hook. onPause and onDestroy close the dialog
 * and drain mAsyncRequests, marking each request interrupted. getHandler lets outside code post to
 * this screen.
 */
package com.alsabex.nj.toolutils.base.activity;

import android.app.ExpandableListActivity;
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
 *
 */
public abstract class AppBaseExpandableListActivity extends ExpandableListActivity {
	protected Context mContext;

	protected Handler mHandler;

	/**
	 * 所有的异步请求都应该加入到此链表里去，当onPause或onDestroy时将一一取消
	 */
	protected List<AsyncBaseRequest> mAsyncRequests;

	protected DefaultThreadPool mDefaultThreadPool;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this);
		mAsyncRequests = new ArrayList<AsyncBaseRequest>();
		mDefaultThreadPool =  DefaultThreadPool.getInstance();
		mContext = getApplicationContext();
		// Created on the UI thread in onCreate, so handleMyMessage always runs there and may touch
		// views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handleMyMessage(msg);
				super.handleMessage(msg);
			}
		};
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
	 * 通过handler发送的异步处理事件
	 */
	protected void handleMyMessage(Message msg) {
		// A subclass that needs other codes must override this method, since the default branch
		// drops them; for example what 6 does nothing here.
		switch (msg.what) {
		case 3:
			//网络请求IO异常
			ActivityUtils.dismissProgressDialog();
			ActivityUtils.show(mContext, "网络请求IO异常");
			break;
		case 4:
			//返回数据为空
			ActivityUtils.dismissProgressDialog();
			ActivityUtils.show(mContext, "网络请求返回空");
			break;
		case 5:
			ActivityUtils.dismissProgressDialog();
			ActivityUtils.show(mContext, "返回解析错误");
			break;
		default:
			break;
		}
	}
    
	/**
	 * 通过handler发送异步Message
	 */
	protected boolean sendMessage(int what, Bundle bundle) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.setData(bundle);
		return mHandler.sendMessage(msg);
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
    
	/**
	 * 标记所有异步请求为中断并从链表中移除
	 */
    private void cancelRequest() {
		// Drains from the head of the list; an exception from one request stops the loop and
		// leaves the rest in place.
		if (mAsyncRequests == null || mAsyncRequests.size() <= 0) {
			return;
		}
		try {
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
			e.printStackTrace();
		}
	}
    
	public Context getContext() {
		return mContext;
	}
    
	/**
	 * Hands out the same Handler, so messages posted from elsewhere arrive at handleMyMessage on
	 * the UI thread.
	 */
	public Handler getHandler() {
		return mHandler;
	}

}
