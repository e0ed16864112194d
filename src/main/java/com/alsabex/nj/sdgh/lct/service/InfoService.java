/*
 * Declares Retrofit GET endpoints under data/dzsb and data/access, each returning an RxJava
 * Observable of an HttpRequst envelope. Most take their query string from a map, while thggInfo
 * fills the thggId path segment instead.
 */
package com.alsabex.nj.sdgh.lct.service;

import com.alibaba.fastjson.JSONArray;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface InfoService {

    /**
     * LctService casts the data of this call and of getNewThggMessage to String and parses it as
     * JSON unless it equals "0", despite the declared Object type.
     */
    @GET("data/dzsb/queryDxxDetailByCbId")
    Observable<HttpRequst<Object>> queryDxxDetailByCbId(@QueryMap Map<String, String> params);
    @GET("data/dzsb/saveDxxDetailByDxxId")
    Observable<HttpRequst<String>> saveDxxDetailByDxxId(@QueryMap Map<String, String> params);
    @GET("data/dzsb/getNewThggMessage")
    Observable<HttpRequst<Object>> getNewThggMessage(@QueryMap Map<String, String> params);

    @GET("data/dzsb/saveReceivedZdMsg")
    Observable<HttpRequst<String>> saveReceivedZdMsg(@QueryMap Map<String, String> params);

    @GET("data/access/thggList")
    Observable<HttpRequst<JSONArray>> thggList(@QueryMap Map<String, String> params);
    @GET("data/access/thggInfo/{thggId}")
    Observable<HttpRequst<Object>> thggInfo(@Path("thggId") String thggId);
}
