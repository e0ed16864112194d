/*
 * Activity base whose onCreate registers with ActivityManager, prepares the request list, pool,
 * application context and Handler, then sets the layout and runs setupView and initializData in
 * that order. handleMyMessage closes the progress dialog for codes 3 to 8, 10 and 10000 and sends
 * any other code to the abstract handleOtherMessage, so every subclass must implement that hook.
 * onPause and onDestroy close the dialog and drain mAsyncRequests, marking each request
 * interrupted. Requests left out of that list are not touched by either callback.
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
 * 所有Activity的基类,用来处理一些公共的常用操作,比如发送异步Message,显示ProgressDialog等
 * 
 */
public abstract class AppBaseMesActivity extends Activity {
	/**
	 * 所有的异步请求都应该加入到此链表里去，当onPause或onDestroy时将一一取消
	 */
	protected List<AsyncBaseRequest> mAsyncRequests;

	protected DefaultThreadPool mDefaultThreadPool;

	protected Context mContext;

	protected Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this);
		mAsyncRequests = new ArrayList<AsyncBaseRequest>();
		mDefaultThreadPool = DefaultThreadPool.getInstance();
		mContext = getApplicationContext();
		// Bound to the UI thread that runs onCreate; every message is handled here first and only
		// then by the default Handler behaviour.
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
	 * 通过handler发送异步Message
	 */
	protected boolean sendMessage(int what, Bundle bundle) {
		// obtainMessage gives a message already targeted at mHandler; the Bundle becomes its data
		// and may be null.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.setData(bundle);
		return mHandler.sendMessage(msg);
	}

	/**
	 * 处理网络消息队列
	 */
	protected void handleMyMessage(Message msg) {
		// For example what 4 only closes the dialog, while what 9 skips it and goes straight to
		// handleOtherMessage.
		switch (msg.what) {
		case 3:
			// 网络请求IO异常
			ActivityUtils.dismissProgressDialog();
			break;
		case 4:
			// 返回数据为空
			ActivityUtils.dismissProgressDialog();
			break;
		case 5:
			// 返回解析错误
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
			// Reads index 0 and removes it each pass until the list is empty; the connection is
			// only read to log its URL.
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
			// Any exception ends the drain, leaving later requests in the list for the next pause
			// or destroy.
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
