/*
 * Shows the permissions layout, immediately starts HomeMenu and finishes itself, so pressing back
 * from the menu does not return here.
 */
package com.alsabex.nj.sdgh.lct.activity.login;

import android.content.Intent;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;

import retrofit2.Retrofit;

/**
 * 航段页面：登录后进入，打开主菜单
 */
public class RiverActivity extends AppBaseRetrofitActivity {

    @Override
    protected Retrofit setupRetrofit() {
        // Returns no Retrofit because this screen sends no requests.
        return null;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_permissions;
    }

    @Override
    protected void setupView() {

    }

    @Override
    protected void initializData() {
        startActivity(new Intent(this, HomeMenu.class));
        finish();
    }
}
