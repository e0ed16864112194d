/*
 * Base class for expandable-list screens that send Retrofit requests. onCreate fixes the order
 * Retrofit, layout, views, then data, so subclasses can create service interfaces in setupView and
 * use views in initializData. doObservable subscribes on the IO scheduler, calls the observer on
 * the main thread and stops the stream when onDestroy emits DESTROY on the lifecycle subject. The
 * progress dialog is dismissed on pause and on destroy.
 */
package com.alsabex.nj.sdgh.lct.common;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.os.Bundle;

import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.common.ActivityLifeCycleEvent;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.net.RetryFunction;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import retrofit2.Retrofit;

/**
 * 使用Retrofit请求的可展开列表Activity基类,用来处理一些公共的常用操作,比如发起请求,显示 ProgressDialog等
 *
 */
public abstract class AppBaseRetrofitExpandableListActivity extends ExpandableListActivity {

	/**
	 * Holds the activity itself for subclasses that need a Context.
	 */
	protected Context mContext;

	protected Retrofit retrofit;

	/**
	 * 生命周期事件，页面销毁时结束未完成的请求
	 */
	private final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the screen with the app-wide ActivityManager before any subclass code runs.
		ActivityManager.addActivity(this);
		// 页面本身，可用于弹框和加载布局
		mContext = this;
		// retrofit在setupView之前设置，子类在setupView中就可以创建服务接口
		retrofit = setupRetrofit();
		// The layout is set before setupView so that findViewById works there, and setupView runs
		// before initializData so data can be bound to existing views.
		setContentView(getLayoutId());
		setupView();
		initializData();
	}

	/**
	 * 设置Retrofit（可以返回null）
	 */
	protected abstract Retrofit setupRetrofit();

	protected abstract int getLayoutId();

	/**
	 * 初始化控件
	 */
	protected abstract void setupView();

	/**
	 * 初始化数据
	 */
	protected abstract void initializData();

	/**
	 * 发起请求：在io线程请求，在主线程回调observer，页面销毁时结束
	 *
	 * @param observable 请求
	 * @param observer   回调
	 * @param type       "0"：a为重连间隔秒数、b为最大重连次数；其他：a为最大重连次数、b为重连间隔秒数
	 * @param a          见type
	 * @param b          见type
	 */
	protected <T> void doObservable(Observable<T> observable, BaseObserver<T> observer, String type, int a, int b) {
		// The argument order is swapped by type. For example, ("0", 3, 5) builds RetryFunction(3,
		// 5), while ("1", 3, 5) builds RetryFunction(5, 3).
		RetryFunction retryFunction = "0".equals(type) ? new RetryFunction(a, b) : new RetryFunction(b, a);
		// retryWhen is applied before subscribeOn, so each retry resubscribes on the IO scheduler
		// as well.
		observable.retryWhen(retryFunction)
				.subscribeOn(Schedulers.io())                                 //请求在新的线程中执行
				.observeOn(AndroidSchedulers.mainThread())                    //请求完成后在主线程更新UI
				.takeUntil(lifecycleSubject.filter(new Predicate<ActivityLifeCycleEvent>() {
					@Override
					public boolean test(ActivityLifeCycleEvent event) throws Exception {
						return event == ActivityLifeCycleEvent.DESTROY;
					}
				}))
				.subscribe(observer);
	}

	@Override
	protected void onPause() {
		// Dismissed on pause so a spinner does not outlive a screen that has left the foreground.
		ActivityUtils.dismissProgressDialog();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ActivityUtils.dismissProgressDialog();
		// DESTROY is emitted before super.onDestroy so pending requests end while the activity
		// still exists.
		lifecycleSubject.onNext(ActivityLifeCycleEvent.DESTROY);
		super.onDestroy();
	}

}
