/*
 * Retrofit interface for home-menu data. Each method maps to a relative path resolved against the
 * Retrofit base URL and returns an RxJava Observable of the HttpRequst wrapper. savePosition sends
 * its map as a form-encoded body. The other three are GETs with a query or path value.
 */
package com.alsabex.nj.sdgh.lct.service;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HomeMenuService {
    /**
     * 获取属地端口
     * @param czsId
     * @return
     */
    @GET("data/dzsb/getSjdwkg")
    Observable<HttpRequst<JSONObject>> getSjdwkg(@Query("czsId") String czsId);

    /**
     * 保存定位信息
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("data/access/savePosition")
    Observable<HttpRequst<JSONObject>> savePosition(@FieldMap Map<String,String> params);

    /**
     * 获取航运产品服务信息
     * @param flag
     * @return
     */
    @GET("data/access/functionModel/{flag}")
    Observable<HttpRequst<Object>> functionModel(@Path("flag")String flag);


    /**
     * 获取一体化数据
     * @param id
     * @return
     */
    @GET("data/access/cbzt/{shipId}")
    Observable<HttpRequst<Map<String,Object>>> cbzt(@Path("shipId") String id);
}
