/*
 * Shows its layout only. It hands the application's shared Retrofit instance to the base class and
 * sets the status bar style when its layout is requested. It sets up no views and loads no data.
 */
package com.alsabex.nj.sdgh.lct.activity.wlzx;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;

import retrofit2.Retrofit;

/**
 * 船源信息
 */

public class FbCyxxActivity extends AppBaseRetrofitActivity {

    @Override
    protected Retrofit setupRetrofit() {
        LctApplication application = (LctApplication) getApplication();
        return application.retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_fb_cyxx;
    }

    @Override
    protected void setupView() {

    }

    @Override
    protected void initializData() {

    }
}
