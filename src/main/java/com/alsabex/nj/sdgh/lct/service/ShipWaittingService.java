package com.alsabex.nj.sdgh.lct.service;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TWaitting;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * 待闸信息
 */
public interface ShipWaittingService {

    /**
     * 待闸明细（dlId、czsId、hx、sfcd）
     */
    @GET("data/dzsb/getDzmx")
    Observable<HttpRequst<List<TWaitting>>> getDzmx(@QueryMap Map<String, String> params);

    /**
     * 本船的登记信息
     */
    @GET("data/dzsb/dispatchInfo/{cbId}")
    Observable<HttpRequst<JSONObject>> dispatchInfo(@Path("cbId") String cbId);

    /**
     * 管理单位下各闸站的待闸统计（gldwId）
     */
    @GET("data/dzsb/getDzqkAllInfo")
    Observable<HttpRequst<Object>> getDzqkAllInfo(@QueryMap Map<String, String> params);
}
