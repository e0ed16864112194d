/*
 * Drives RxJava's retryWhen. Each upstream error arrives on throwableObservable. Returning a timer
 * resubscribes after retryDelaySeconds, while returning an error ends the stream with that
 * throwable.
 */
package com.alsabex.nj.toolutils.net;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

/**
 * 请求重连机制，可以调节重连次数或者重连间隔时间等参数
 */
public class RetryFunction implements Function<Observable<Throwable>, ObservableSource<?>> {
    private int retryCount;
    private int retryDelaySeconds = 1;
    private int retryCountMax = 3;

    public RetryFunction() {
    }

    public RetryFunction(int retryDelaySeconds, int retryCountMax) {
        this.retryDelaySeconds = retryDelaySeconds;
        this.retryCountMax = retryCountMax;
    }

    /**
     * A type of "0" sets the delay and any other value sets the maximum; a null type throws.
     */
    public RetryFunction(int num, String type) {
        if (type.equals("0")) {
            retryDelaySeconds = num;
        } else {
            retryCountMax = num;
        }

    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                // An unknown host fails at once and does not count as a retry.
                if (throwable instanceof UnknownHostException) {
                    return Observable.error(throwable);
                }
                // With the defaults, errors one to three each wait 1 s and retry. The fourth error
                // makes retryCount 4, which exceeds 3, so that error is passed on.
                if (++retryCount <= retryCountMax) {
                    return Observable.timer(retryDelaySeconds, TimeUnit.SECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
