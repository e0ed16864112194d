/*
 * Base for network requests with a begin/end callback pair. startSearch checks connectivity first:
 * when offline it sets an error and posts onProtocolEnd; otherwise it clears the results and
 * starts a BaseProtocolThread. The thread calls onProtocolBegin and then posts onProtocolEnd
 * through mHandler. Subclasses fetch data with postRequest, getRequest or getRequestByte, which
 * record mHttpStatus and mError and add traffic to a shared counter. getByteArrayBuffer drains and
 * closes a returned stream.
 */
package com.fenvalio.android.core;

import android.os.Handler;

import com.fenvalio.android.Device.NetworkManager;
import com.fenvalio.engine.TiandituSoftParam;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求
 */
public abstract class BaseProtocol {

	/**
	 * Both values are in milliseconds and apply to postRequest and getRequest. getRequestByte sets
	 * its own 30000 ms instead.
	 */
	protected int TIME_OUT_CONNECTION = 10000; // 连接超时时间 10秒。
	protected int TIME_OUT_LONG = 10000; // 10秒
	
	/**
	 * Reset to 0 on each start and on cancel. The helpers set -2 for an unsupported form encoding
	 * and -3 for no network or a non-200 status. They set -4 for other exceptions, -6 for a socket
	 * timeout and -7 for OutOfMemoryError.
	 */
	protected int mError = 0; // 错误类型
	protected int mHttpStatus = 0;// protocol结束时，HTTP的响应status
	
	/**
	 * new Handler() binds to the constructing thread's Looper, so an instance must be built on a
	 * thread that has one. Posted end callbacks run on that thread.
	 */
	private Handler mHandler = new Handler();
	private BaseProtocolThread mThread = null;
	private OnBaseProtocolListener mProtocolListener = null;//回调监听
	protected void setListener(OnBaseProtocolListener listener) {
		mProtocolListener = listener;
	}

	/**
	 * 发送信息
	 */
	public boolean startSearch() {
		boolean bSuccess = false;
		// 无网络连接时直接回调结束
		if (!NetworkManager.isNetConnect()) {
			// No thread is started here, yet the end callback is still posted, so listeners always
			// receive onProtocolEnd. The method returns false at once.
			mError = -3;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProtocolListener != null) {
						mProtocolListener.onProtocolEnd();
					}
				}
			});
			return bSuccess;
		}
		// Clearing both results before the new thread starts keeps a previous request's status out
		// of this one.
		mError = 0;
		mHttpStatus = 0;
		mThread = new BaseProtocolThread();
		mThread.startThread();
		bSuccess = true;
		return bSuccess;
	}

	/**
	 * 停止发送信息
	 */
	public void cancelSearch() {
		mError = 0;
		mHttpStatus = 0;
		if (mThread != null) {
			mThread.stopThread();
		}
		// Dropping the reference makes isRunning return false at once, even while a posted end
		// callback is still queued.
		mThread = null;
	}

	public boolean isRunning() {
		if (mThread != null)
			return mThread.mRunning;
		else
			return false;
	}

	// 获取HTTP状态码
	public int getHttpStatus() {
		return mHttpStatus;
	}

	// POST 获取输入流
	protected InputStream postRequest(String url, List<NameValuePair> params) {

		// A null or empty url returns null and leaves mError unchanged. On a 200 response, the
		// entity's open stream is returned and the caller must read and close it. Any other status
		// shuts the connection manager down and returns null.
		InputStream in = null;
		if (url == null || url.length() == 0)
			return in;
		//超时设置
		HttpParams httpParams = new BasicHttpParams(); // 存放基本的HTTP参数
		HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_LONG);
		
		HttpPost httpPost = new HttpPost(url);//请求
		HttpClient client = new DefaultHttpClient(httpParams);// 执行请求的对象
		//设置参数
		if (params != null) {
			// A null params list sends the POST with no body.
			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mError = -2;
				return null;
			}

			httpPost.setEntity(entity);
		}
		//尝试获取网络数据
		try {
			HttpResponse response = client.execute(httpPost);
			in = response.getEntity().getContent();
			// Traffic is counted before the status check, so rejected responses count too.
			// getContentLength is negative when the length is unknown, so a length of -1 adds 499.
			TiandituSoftParam.Add_NetFlowCounter((int) (response.getEntity().getContentLength()+500));// 继承500字节表示HTTP头部长度
			mHttpStatus = response.getStatusLine().getStatusCode();//获取状态码
			if (mHttpStatus != HttpStatus.SC_OK) {
				mError = -3;
				client.getConnectionManager().shutdown();
				in = null;

			}
			return in;

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			mError = -6;
		} catch (OutOfMemoryError e) {//内存不足
			mError = -7;
			e.printStackTrace();
		} catch (Exception e) {
			mError = -4;
			e.printStackTrace();
		}

		return null;

	}
	
	//post请求
	protected InputStream postRequest(String url) {
		return postRequest(url, null);
	}
	
	//get请求
	public InputStream getRequest(String url) {
		// Has the same contract as postRequest for a GET. A null or empty url gives null; a 200
		// returns the open content stream for the caller to close. Another status or an exception
		// gives null with mError set.
		InputStream in = null;
		if (url == null || url.length() == 0)
			return in;

		BasicHttpParams m_httpParams = new BasicHttpParams(); // 存放基本的HTTP参数
		HttpConnectionParams.setConnectionTimeout(m_httpParams, TIME_OUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(m_httpParams, TIME_OUT_LONG);

		HttpGet httpGet = new HttpGet();
		HttpClient client = new DefaultHttpClient(m_httpParams);
		httpGet.setURI(URI.create(url));

		try {
			HttpResponse response = client.execute(httpGet);
			in = response.getEntity().getContent();
			TiandituSoftParam.Add_NetFlowCounter((int) (response.getEntity().getContentLength()+500));//继承500字节表示HTTP头部长度
			mHttpStatus = response.getStatusLine().getStatusCode();
			if (mHttpStatus != HttpStatus.SC_OK) {
				mError = -3;
				client.getConnectionManager().shutdown();
				in = null;
			}
			return in;

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			mError = -6;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			mError = -7;
		} catch (Exception e) {
			e.printStackTrace();
			mError = -4;
		}

		return null;

	}
	
//	get请求
	public byte[] getRequestByte(String url) {
		// Reads the whole 200 body into memory with 30-second timeouts fixed here. Unlike the
		// stream methods, traffic is counted only on success, using the real byte count plus 500.
		byte[] in = null;
		if (url == null || url.length() == 0)
			return in;

		BasicHttpParams m_httpParams = new BasicHttpParams(); // 存放基本的HTTP参数
		HttpConnectionParams.setConnectionTimeout(m_httpParams, 30000);
		HttpConnectionParams.setSoTimeout(m_httpParams, 30000);

		HttpGet httpGet = new HttpGet();
		HttpClient client = new DefaultHttpClient(m_httpParams);
		httpGet.setURI(URI.create(url));

		try {
			HttpResponse response = client.execute(httpGet);
			mHttpStatus = response.getStatusLine().getStatusCode();
			if (mHttpStatus != HttpStatus.SC_OK) {
				mError = -3;
				client.getConnectionManager().shutdown();
			} else {
				in = EntityUtils.toByteArray(response.getEntity());

				TiandituSoftParam.Add_NetFlowCounter(in.length + 500);
				return in;
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			mError = -6;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			mError = -7;
		} catch (Exception e) {
			e.printStackTrace();
			mError = -4;
		}

		return null;

	}
	
	// 将InputStream转换为ByteArrayBuffer
	protected ByteArrayBuffer getByteArrayBuffer(InputStream in) {
		// Copies the stream into a growable buffer in 1024-byte reads. For example, a 2500-byte
		// body takes reads of 1024, 1024 and 452 before read returns -1. A read error yields null,
		// and any non-null stream is closed afterwards.
		ByteArrayBuffer arrBuf = null;
		if (in == null)
			return arrBuf;
		int iReadSize = 0;
		try {
			byte[] readBuf = new byte[1024];
			arrBuf = new ByteArrayBuffer(1024);
			while (true) {
				iReadSize = in.read(readBuf);
				if (iReadSize == -1)
					break;

				arrBuf.append(readBuf, 0, iReadSize);
			}

		} catch (Exception e) {
			e.printStackTrace();
			arrBuf = null;
		}

		try {
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return arrBuf;

	}
	
	/**
	 * onProtocolBegin is called directly inside run, while onProtocolEnd is posted to mHandler.
	 * mRunning is cleared only when that posted task runs, so isRunning stays true until the
	 * handler's thread reaches it.
	 */
	class BaseProtocolThread extends BaseThread {

		@Override
		public void run() {

			if (mProtocolListener != null && mRunning) {
				mProtocolListener.onProtocolBegin();
			}
			//post，协议监听接口是异步执行的
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProtocolListener != null && mRunning) {
						mProtocolListener.onProtocolEnd();
					}
					mRunning = false;
				}
			});
		}
	}
	
}
