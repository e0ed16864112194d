/*
 * Declares Retrofit calls that each return an RxJava Observable of an HttpRequst envelope, with a
 * payload type that differs per call. They are a form-encoded POST to doLogin, a version check
 * with appVersion in the path, two parameterless info lookups, and a bill list query keyed by the
 * map passed in.
 */
package com.alsabex.nj.sdgh.lct.service;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TFp;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * doLogin's map entries go out as url-encoded body fields, while the GET calls put theirs in the
 * query string or path.
 */
public interface LoginService {
    /**
     * POST
     * 登录 data/access/doLogin
     */
    @FormUrlEncoded
    @POST("data/access/doLogin")
    Observable<HttpRequst<Object>> doLogin(@FieldMap Map<String, String> params);
    /**
     * GET
     * data/access/checkUpdate/{appVersion}
     * @param appVersion : 版本号
     */
    @GET("data/access/checkUpdate/{appVersion}")
    Observable<HttpRequst<Object>> checkUpdate(@Path("appVersion") String appVersion);
    /**
     * GET
     * 系统基础信息 data/access/baseInfo
     * */
    @GET("data/access/baseInfo")
    Observable<HttpRequst<JSONObject>> baseInfo();
    /**
     * GET
     * 系统信息 data/access/syxzInfo
     * */
    @GET("data/access/syxzInfo")
    Observable<HttpRequst<String>> syxzInfo();
    /**
     * GET
     * data/dzsb/getBillByCbId
     * @param params : cbId
     */
    @GET("data/dzsb/getBillByCbId")
    Observable<HttpRequst<List<TFp>>> getBillByCbId(@QueryMap Map<String, String> params);
}
