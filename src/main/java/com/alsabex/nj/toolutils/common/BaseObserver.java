/*
 * RxJava observer for requests. It passes each value to updateUI. Errors from the stream and
 * exceptions thrown by updateUI are both turned into an ApiException by ErrorException and passed
 * to handleException. The request is identified by getUrl, or by getFun when getUrl returns null,
 * and onComplete does nothing.
 */
package com.alsabex.nj.toolutils.common;

import android.content.Context;

import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.exception.ErrorException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 请求结果的观察者基类：成功时调用updateUI，失败（包括updateUI中抛出的异常）时调用handleException
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
        // 不保存Disposable：有些自定义的Observable不调用onSubscribe就直接调用onNext
    }

    @Override
    public void onNext(T t) {
        // A failure while updating the UI is reported through handleException like a request
        // error, instead of escaping from onNext.
        try {
            updateUI(t);
        } catch (Exception e) {
            e.printStackTrace();
            handleException(new ErrorException().handleException(e, getUrlOrFun()));
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        handleException(new ErrorException().handleException(e, getUrlOrFun()));
    }

    @Override
    public void onComplete() {

    }

    /**
     * 请求地址，没有时返回null，此时以方法名标识请求
     */
    private String getUrlOrFun() {
        String url = getUrl();
        // Only null falls back to the method name; an empty URL string is used as is.
        return url != null ? url : getFun();
    }

    /**
     * 请求地址
     */
    protected abstract String getUrl();

    /**
     * 请求方法名
     */
    protected abstract String getFun();

    /**
     * 发起请求的页面（或服务）
     */
    protected abstract Context getActivityContext();

    /**
     * 请求失败的回调
     */
    protected abstract void handleException(ApiException e);

    /**
     * 请求成功的回调
     */
    protected abstract void updateUI(T t) throws Exception;
}
