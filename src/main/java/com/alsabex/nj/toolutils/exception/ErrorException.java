/*
 * Maps a throwable to an ApiException that carries a numeric code, the throwable's message, the
 * caller's param and a short Chinese description. The code is chosen by the throwable's type, and
 * the first matching branch wins.
 */
package com.alsabex.nj.toolutils.exception;

import android.net.ParseException;

import com.alibaba.fastjson.JSONException;
import com.google.gson.JsonParseException;
import com.alsabex.nj.toolutils.base.entiy.ApiException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorException extends BaseException {

    // 未知错误
    public static final int UNKNOWN = 1000;
    // 解析错误
    public static final int PARSE_ERROR = 1001;
    // 网络错误
    public static final int NETWORK_ERROR = 1002;
    // 协议错误
    public static final int HTTP_ERROR = 1003;

    @Override
    public ApiException handleException(Throwable e, String param) {
        ApiException ae = null;
        // e must not be null: a null fails every instanceof test, reaches the else branch, and
        // e.getMessage() then throws.
        if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            ae = new ApiException(PARSE_ERROR, e.getMessage(), param);
            ae.setDescribe("解析错误");
        } else if (e instanceof ConnectException) {
            ae = new ApiException(NETWORK_ERROR, e.getMessage(), param);
            ae.setDescribe("网络错误");
        } else if (e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof SocketException) {
            ae = new ApiException(NETWORK_ERROR, e.getMessage(), param);
            ae.setDescribe("连接错误");
        } else {
            ae = new ApiException(UNKNOWN, e.getMessage(), param);
            ae.setDescribe("未知错误");
        }
        return ae;
    }

}
