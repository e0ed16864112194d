/*
 * Shows its layout only, with the application's shared Retrofit instance handed to the base class.
 * Unlike the sibling screens, it leaves the status bar style as is and sets up no views or data.
 */
package com.alsabex.nj.sdgh.lct.activity.wlzx;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;

import retrofit2.Retrofit;

public class FbHyxxActivity extends AppBaseRetrofitActivity {

    @Override
    protected Retrofit setupRetrofit() {
        LctApplication application = (LctApplication) getApplication();
        return application.retrofit;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fb_hyxx;
    }

    @Override
    protected void setupView() {

    }

    @Override
    protected void initializData() {

    }
}
