/*
 * Runs one HTTP request on whatever thread executes it. A subclass's getRequestResult opens the
 * connection and returns a stream, and run reads it fully and hands the decoded string to a
 * ParseCallback. It then reports either the parsed object or the raw stream to a ResultCallback.
 * Another thread can call setInterrupted to stop it: run checks the flag before connecting, before
 * reading, before parsing and before the callback, and if it is set, run returns without calling
 * either callback. A null stream, an IOException or a JSONException is reported through onFail
 * with a fixed message.
 */
package com.alsabex.nj.toolutils.net;

import android.util.Log;

import com.alibaba.fastjson.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Map;

public abstract class AsyncBaseRequest implements Runnable, Serializable {

    private static final long serialVersionUID = 1L; // 序列化版本标识

    private final static String TAG = "AsyncBaseRequest";

    private ParseCallback parseHandler; // 解析回调
    private ResultCallback requestCallback; //自定义的接口回调
    protected String requestUrl; // 请求的URL地址
    protected HttpURLConnection mHttpURLConn; // 连接，根据请求类型区分
    protected InputStream mInStream; // 链接获得的流，要求访问者手动释放资源
    /**
     * Both timeouts default to 5000 (5 * 1000), and subclasses can change them before run.
     */
    protected int connectTimeout = 5 * 1000; // 链接超时设置
    protected int readTimeout = 5 * 1000; // 读取返回的超时设置
    protected Map<String, String> parameter;

    /**
     * Stores references only. handler may be null to receive the raw stream, but requestCallback
     * is called without a null check on every uninterrupted path, so it must be set.
     */
    public AsyncBaseRequest(String url, Map<String, String> parameter, ParseCallback handler, ResultCallback requestCallback) {
        this.parseHandler = handler;
        this.requestUrl = url;
        this.parameter = parameter;
        this.requestCallback = requestCallback;
    }

    protected void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    protected void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    @Override
    public void run() {
        // Checked first, so an already-cancelled request never opens a connection and never calls
        // a callback.
        if (interrupted) {
            Log.i(TAG, "访问网络前中断业务处理线程(终止)");
            return;
        }
        try {
            // The subclass connects and returns the response stream; a null result leads to the
            // else branch's onFail.
            mInStream = getRequestResult(); // 1.获得Http访问链接

            if (mInStream != null) {
                if (interrupted) {
                    Log.i(TAG, "读取数据前中断业务处理线程(终止)");
                    return;
                }
                Object parseData = null;
                if (parseHandler != null) {
                    // read closes mInStream, so after this step the stream held in the field is
                    // already closed.
                    byte[] data = read(mInStream); // 2.获得流信息
                    if (interrupted) {
                        Log.i(TAG, "解析数据前中断业务处理线程(终止)");
                        return;
                    }

                    //3.将返回的字符串交给解析回调
                    String s = new String(data);
                    parseData = parseHandler.parse(s);
                }
                if (interrupted) {
                    Log.i(TAG, "刷新UI前中断业务处理线程(终止)");
                } else {
                    // With a parse handler onSuccess receives its result, even null; only without
                    // one does it receive the unread mInStream.
                    if (parseHandler != null) {
                        requestCallback.onSuccess(parseData);//回调onSuccess(T t)
                    } else {
                        requestCallback.onSuccess(mInStream);//回调onSuccess(T t)
                    }
                }
            } else {
                Log.i(TAG, "get InputStream By HttpURLConnection return result is NULL.");
                requestCallback.onFail("数据加载异常，请联系系统管理员！");
            }
        } catch (JSONException je) {
            // A JSONException from parse lands here. Because fastjson's JSONException is
            // unchecked, one thrown by onSuccess lands here too, so onFail can follow onSuccess.
            requestCallback.onFail("数据加载异常，请联系系统管理员！");
            je.printStackTrace();
        } catch (IOException ie) {
            requestCallback.onFail("数据加载异常，请联系系统管理员！");
            ie.printStackTrace();
        }
    }

    /**
     * 与服务器建立连接获取数据
     *
     * @return 请求返回的输入流
     * @throws IOException
     */
    protected abstract InputStream getRequestResult() throws IOException;

    /**
     * 获得连接，避免强制终止
     *
     * @return 获得的连接
     */
    public HttpURLConnection getRequestConn() {
        // Lets another thread reach the connection. It stays null until a subclass assigns
        // mHttpURLConn.
        return mHttpURLConn;
    }

    /* 业务线程被中断标记，中断点只在无缝的点插入 */
    private volatile boolean interrupted;

    public boolean isInterrupted() {
        return interrupted;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, then closes both streams. For example, a
     * 2500-byte body arrives as 1024, 1024 and 452 bytes.
     */
    public static byte[] read(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }
}
