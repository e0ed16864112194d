/*
 * Base for list screens that repeats the common onCreate setup: register with ActivityManager,
 * create the request list, pool, application context and Handler, then set the layout and call
 * setupView followed by initializData. Codes 3, 4 and 5 only close the progress dialog and all
 * other codes are dropped unless a subclass overrides handleMyMessage. onPause and onDestroy close
 * the dialog and drain mAsyncRequests, marking each request interrupted. Public getters hand out
 * the Handler, the pool and the live request list, so outside code can queue work and register
 * requests for cancellation.
 */
package com.alsabex.nj.toolutils.base.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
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
public abstract class AppBaseListActivity extends ListActivity {

	/**
	 * 所有的异步请求都应该加入到此链表里去，当onPause或onDestroy时将一一取消
	 */
	protected List<AsyncBaseRequest> mAsyncRequests;

	protected DefaultThreadPool mDefaultThreadPool;

	protected Context mContext;

	protected Handler mHandler;

	protected ProgressDialog progressDialog;
   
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
		// setupView runs only after the layout is set, and initializData only after setupView.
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
		// Only codes 3, 4 and 5 close the dialog; any other code, for example 9, does nothing
		// here.
		switch (msg.what) {
		case 3:
			ActivityUtils.dismissProgressDialog();

			break;
		case 4:
			ActivityUtils.dismissProgressDialog();

			break;
		case 5:
			ActivityUtils.dismissProgressDialog();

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
		if (mAsyncRequests == null || mAsyncRequests.size() <= 0) {
			return;
		}
		try {
			// Each pass takes index 0 and removes it, so the list ends empty unless an exception
			// stops the loop early.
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
	public Handler getHandler() {
		return mHandler;
	}
	public DefaultThreadPool getDefaultThreadPool() {
		return mDefaultThreadPool;
	}
	/**
	 * Returns the list itself, so requests added through it are the ones cancelRequest later
	 * interrupts.
	 */
	public List<AsyncBaseRequest> getAsyncRequests() {
		return mAsyncRequests;
	}

}
