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
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit interface for settings. deleteCdbzByBzId deletes through a GET with the id as a query.
 * saveCdbz takes Object values, and each one is form-encoded as its string conversion.
 * getBillByCbId is typed straight to a List of TFp. Null map values make Retrofit throw.
 */
public interface SettingService {
    /**
     * GET
     * 系统基础信息 data/access/baseInfo
     * */
    @GET("data/access/baseInfo")
    Observable<HttpRequst<JSONObject>> baseInfo();
    /**
     * GET
     * data/dzsb/getBillByCbId
     * @param params : cbId
     */
    @GET("data/dzsb/getBillByCbId")
    Observable<HttpRequst<List<TFp>>> getBillByCbId(@QueryMap Map<String, String> params);
    /**
     * POST
     * 船舶修改密码 data/access/mmxg
     * @param params : cbzh, oldPassword, newPassword
     */
    @FormUrlEncoded
    @POST("data/access/mmxg")
    Observable<HttpRequst<String>> mmxg(@FieldMap Map<String, String> params);
    /**
     * POST
     * 船舶修改手机号 data/access/updateScdh
     * @param params : scdh, cbId
     */
    @FormUrlEncoded
    @POST("data/access/updateScdh")
    Observable<HttpRequst<String>> updateScdh(@FieldMap Map<String, String> params);
    /**
     * GET
     * 按船名查驳船 data/dzsb/getBcxxByCmch
     * @param cmch : 船名
     */
    @GET("data/dzsb/getBcxxByCmch")
    Observable<HttpRequst<JSONObject>> getBcxxByCmch(@Query("cmch") String cmch);
    /**
     * GET
     * 删除编组 data/dzsb/deleteCdbzByBzId
     * @param bzId : 编组id
     */
    @GET("data/dzsb/deleteCdbzByBzId")
    Observable<HttpRequst<String>> deleteCdbzByBzId(@Query("bzId") String bzId);
    /**
     * POST
     * 保存编组 data/dzsb/saveCdbz
     * @param params : bzmc, zdId, bzmx
     */
    @FormUrlEncoded
    @POST("data/dzsb/saveCdbz")
    Observable<HttpRequst<JSONObject>> saveCdbz(@FieldMap Map<String, Object> params);
}
