/*
 * Shows wharf details from the shared LctCommon.SHIP_INFO map: setupView finds the views and fills
 * the wharf name, then initializData fills the phone, name, address and contact person.
 */
package com.alsabex.nj.sdgh.lct.activity.setting;

import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;

import retrofit2.Retrofit;

public class MarfhInfo extends AppBaseRetrofitActivity {

    private NavigationBar marfh_info_navbar;
    private TextView marfh_info_tel,register_base_mtmc_text,register_base_wz_text,register_base_lxr_text;
    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_marfh_info;
    }

    @Override
    protected void setupView() {

        marfh_info_navbar = (NavigationBar) findViewById(R.id.marfh_info_navbar);
        marfh_info_navbar.setTitle("码头信息");
        marfh_info_tel = (TextView) findViewById(R.id.marfh_info_tel);

        register_base_mtmc_text = (TextView) findViewById(R.id.register_base_mtmc_text);
        register_base_wz_text = (TextView) findViewById(R.id.register_base_wz_text);
        register_base_lxr_text = (TextView) findViewById(R.id.register_base_lxr_text);

        // 显示码头名称
        TextView wharfNameView = (TextView) findViewById(R.id.marfh_info_name);
        // String.valueOf shows the text "null" if "wharfName" is missing, while initializData
        // calls toString on the same key, which throws instead.
        wharfNameView.setText(String.valueOf(LctCommon.SHIP_INFO.get("wharfName")));
    }

    @Override
    protected void initializData() {
        // Each toString throws if its key is absent, so SHIP_INFO must hold all four entries
        // before this screen opens.
        marfh_info_tel.setText(LctCommon.SHIP_INFO.get("linitPhone").toString());
        register_base_mtmc_text.setText(LctCommon.SHIP_INFO.get("wharfName").toString());
        register_base_wz_text.setText(LctCommon.SHIP_INFO.get("wharfAddress").toString());
        register_base_lxr_text.setText(LctCommon.SHIP_INFO.get("linitPerson").toString());
    }
}
