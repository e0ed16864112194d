/*
 * Exception for a failed request carrying an error code, the message, and the URL or method name
 * of the request. describe is not set by the constructor and stays null until setDescribe is
 * called.
 */
package com.alsabex.nj.toolutils.base.entiy;

/**
 * 请求异常信息，由ErrorException根据原始异常生成
 */
public class ApiException extends Exception {

    /**
     * 错误码（见ErrorException中的常量）
     */
    private int code;
    /**
     * 原始异常的信息
     */
    private String displayMessage;
    /**
     * 出错请求的地址或方法名
     */
    private String urlOrFun;
    /**
     * 错误描述，如“解析错误”、“网络错误”
     */
    private String describe;

    public ApiException(int code, String displayMessage, String urlOrFun) {
        // Passing the message to Exception makes getMessage return the same text as
        // getDisplayMessage.
        super(displayMessage);
        this.code = code;
        this.displayMessage = displayMessage;
        this.urlOrFun = urlOrFun;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public String getUrlOrFun() {
        return urlOrFun;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
