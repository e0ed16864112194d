package com.alsabex.nj.sdgh.lct.service;

import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit interface. saveBill adds, edits or deletes an invoice, and which one is decided by the
 * fields sent.
 */
public interface OtherService {
    /**
     * POST
     * 发票保存、修改、删除 data/dzsb/saveBill
     * @param params : 新增 fpmc, dwmc, nsrsbh, cbId, cmch；修改另加 zjId；删除 zjId, scFlag
     */
    @FormUrlEncoded
    @POST("data/dzsb/saveBill")
    Observable<HttpRequst<String>> saveBill(@FieldMap Map<String, String> params);
}
