package com.alsabex.nj.sdgh.lct.service;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit interface for wharf and zsh accounts. saveWharf takes Object values, and Retrofit sends
 * each one as its string conversion. The other posts take String maps. Password and phone changes
 * use data/access paths. Retrofit throws on a null key or value in any map passed here.
 */
public interface RegisterUserSerivce {
    /**
     * POST
     * 码头用户登录 data/wharf/wharfLogin
     * @param params : account, password
     */
    @FormUrlEncoded
    @POST("data/wharf/wharfLogin")
    Observable<HttpRequst<JSONObject>> wharfLogin(@FieldMap Map<String, String> params);
    /**
     * POST
     * 洙水河用户登录 data/zsh/zshLogin
     * @param params : account, password
     */
    @FormUrlEncoded
    @POST("data/zsh/zshLogin")
    Observable<HttpRequst<JSONObject>> zshLogin(@FieldMap Map<String, String> params);
    /**
     * GET
     * 检查码头帐号是否已存在 data/wharf/checkWharfUser
     * @param login : 帐号
     */
    @GET("data/wharf/checkWharfUser")
    Observable<HttpRequst<JSONObject>> checkWharfUser(@Query("login") String login);
    /**
     * POST
     * 码头用户注册 data/wharf/saveWharf
     * @param params : login, password, wharfName, wharfAddress, wharfJd, wharfWd, linitPerson, linitPhone, wharfIfCard, bz
     */
    @FormUrlEncoded
    @POST("data/wharf/saveWharf")
    Observable<HttpRequst<JSONObject>> saveWharf(@FieldMap Map<String, Object> params);
    /**
     * POST
     * 码头用户修改密码 data/access/updatePassword
     * @param params : account, oldPassword, newPassword
     */
    @FormUrlEncoded
    @POST("data/access/updatePassword")
    Observable<HttpRequst<JSONObject>> updatePassword(@FieldMap Map<String, String> params);
    /**
     * POST
     * 码头用户修改手机号 data/access/updatePhone
     * @param params : scdh, id
     */
    @FormUrlEncoded
    @POST("data/access/updatePhone")
    Observable<HttpRequst<JSONObject>> updatePhone(@FieldMap Map<String, String> params);
}
