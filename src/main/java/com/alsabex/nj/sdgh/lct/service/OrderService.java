package com.alsabex.nj.sdgh.lct.service;

import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit interface for lock fee orders. Order list pages start at 1. weixinPay takes the full
 * URL returned by getQueryAddress, which replaces the base URL, and it returns the raw body as a
 * String instead of an HttpRequst. Retrofit throws on a null key or value in any map passed here.
 */
public interface OrderService {
    /**
     * GET
     * 闸费订单列表 data/dzsb/getZfjnListByCbId
     * @param params : cbId, n（页码，从1开始）, s（每页条数）
     */
    @GET("data/dzsb/getZfjnListByCbId")
    Observable<HttpRequst<String>> getZfjnListByCbId(@QueryMap Map<String, String> params);
    /**
     * GET
     * 闸费订单详情 data/dzsb/getZfjnByZfjnId
     * @param params : zfjnId
     */
    @GET("data/dzsb/getZfjnByZfjnId")
    Observable<HttpRequst<Object>> getZfjnByZfjnId(@QueryMap Map<String, String> params);
    /**
     * GET
     * 订单能否支付的查询地址 data/access/getQueryAddress
     */
    @GET("data/access/getQueryAddress")
    Observable<HttpRequst<String>> getQueryAddress();
    /**
     * GET
     * 订单能否支付（查询地址由getQueryAddress给出），返回 true 表示可以支付
     * @param params : orderNo, payeeId
     */
    @GET
    Observable<String> weixinPay(@Url String url, @QueryMap Map<String, String> params);
    /**
     * POST
     * 保存订单的开票信息 data/dzsb/updateCbjfpjByCbjfpjId
     * @param params : cbjfpjId, sfyp, dwmc, fpmc, nsrsbh
     */
    @FormUrlEncoded
    @POST("data/dzsb/updateCbjfpjByCbjfpjId")
    Observable<HttpRequst<String>> updateCbjfpjByCbjfpjId(@FieldMap Map<String, String> params);
    /**
     * GET
     * 收款单位的支付地址 data/access/getPaymentAddress
     * @param params : czsId
     */
    @GET("data/access/getPaymentAddress")
    Observable<HttpRequst<String>> getPaymentAddress(@QueryMap Map<String, String> params);
}
