package com.alsabex.nj.sdgh.lct.service;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TBcInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit interface for lock declarations. Here getBcxxByCmch is typed as TBcInfo, while
 * SettingService reads the same path as JSONObject. A null value in a field map makes Retrofit
 * throw.
 */
public interface RegistService {
    /**
     * GET
     * 过闸队列 data/access/gzdlInfo
     * @param czsId : 船闸id
     */
    @GET("data/access/gzdlInfo")
    Observable<HttpRequst<JSONObject>> gzdlInfo(@Query("czsId") String czsId);
    /**
     * GET
     * 按船名查询驳船 data/dzsb/getBcxxByCmch
     * @param cmch : 船名船号
     */
    @GET("data/dzsb/getBcxxByCmch")
    Observable<HttpRequst<TBcInfo>> getBcxxByCmch(@Query("cmch") String cmch);
    /**
     * POST
     * 保存电子申报 data/dzsb/saveDzsb
     */
    @FormUrlEncoded
    @POST("data/dzsb/saveDzsb")
    Observable<HttpRequst<Object>> saveDzsb(@FieldMap Map<String, String> params);
    /**
     * POST
     * 取消电子申报 data/dzsb/cancelDzsb
     * @param params : cbId
     */
    @FormUrlEncoded
    @POST("data/dzsb/cancelDzsb")
    Observable<HttpRequst<Object>> cancelDzsb(@FieldMap Map<String, String> params);
}
