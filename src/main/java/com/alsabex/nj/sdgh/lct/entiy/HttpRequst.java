/*
 * Generic response envelope that a JSON mapper fills through these setters. Callers compare the
 * code with the success value before reading msg or data.
 */
package com.alsabex.nj.sdgh.lct.entiy;

/**
 * 接口返回的统一格式：code 返回码，msg 提示信息，data 返回数据
 */
public class HttpRequst<T> {
    /**
     * 返回码，"0000" 为成功
     */
    private String code;
    /**
     * 提示信息
     */
    private String msg;
    /**
     * 返回数据
     */
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The type of data depends on the call, for example a list, a map or Object that the caller
     * then casts.
     */
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
