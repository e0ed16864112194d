/*
 * Builds the app-wide Retrofit when the application starts. The base URL comes from the system
 * property lct.server when it is set and not blank; otherwise it comes from initializBaseUrl, and
 * a trailing "/" is added if absent. One timeout derived from initializTime covers connect, read
 * and write. createEx runs last, after retrofit is assigned.
 */
package com.alsabex.nj.toolutils.application;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application基类：创建全局使用的Retrofit
 */
public abstract class baseApplication extends Application {

    /**
     * 设置后服务器地址取此系统属性，不再使用initializBaseUrl()
     */
    private static final String SERVER_PROPERTY = "lct.server";

    /**
     * 全局的Retrofit（Gson解析、RxJava2回调）
     */
    public Retrofit retrofit;

    @Override
    public void onCreate() {
        super.onCreate();
        String baseUrl = System.getProperty(SERVER_PROPERTY);
        // A property that is empty or only whitespace counts as unset.
        if (baseUrl == null || baseUrl.trim().length() == 0) {
            baseUrl = initializBaseUrl();
        }
        // Retrofit要求地址以"/"结尾
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        // initializTime()为超时的档位，每档10秒
        long timeout = initializTime() * 10L;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Retrofit创建之后调用，扩展操作中可以使用retrofit
        createEx();
    }

    /**
     * 服务器地址
     */
    protected abstract String initializBaseUrl();

    /**
     * 请求超时（单位：10秒）
     */
    protected abstract int initializTime();

    /**
     * 扩展的初始化操作，在onCreate中调用
     */
    public abstract void createEx();
}
