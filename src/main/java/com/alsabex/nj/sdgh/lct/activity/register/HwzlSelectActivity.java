/*
 * Shows the goods categories stored locally under CODE_HWZL as a list and returns the tapped one
 * to the caller. initializData reads the THwzl records from the LCT_DATA database and binds them
 * to hwzlListView, which setupView must have assigned first. Each row holds the record's id, name
 * and key in three TextViews, and a tap sends those three texts back with result code 1002.
 */
package com.alsabex.nj.sdgh.lct.activity.register;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.entiy.THwzl;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.datastore.Database;

import java.util.List;

import retrofit2.Retrofit;

public class HwzlSelectActivity extends AppBaseRetrofitActivity {

    private Database database;

    private List<THwzl> tHwzls;

    private THwzl tHwzl;

    private ListView hwzlListView;

    private CommonAdapter<THwzl> selectHwzlAdapter;

    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.hwzl_select_layout;
    }

    @Override
    protected void setupView() {

        hwzlListView = findViewById(R.id.hwzl_select);
        hwzlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //直接返回信息
                Intent intentImage = new Intent(HwzlSelectActivity.this, RegisterPage.class);
                // Values come from the tapped row's TextViews: zyq_id holds the XtzdId, zyq_name
                // the Zdnr text and zyq_key the XtzdKey, as filled in setObject.
                intentImage.putExtra("hwzlstrId", ((TextView) view.findViewById(R.id.zyq_id)).getText());
                intentImage.putExtra("hwzlstr", ((TextView) view.findViewById(R.id.zyq_name)).getText());
                intentImage.putExtra("hwzlKey", ((TextView) view.findViewById(R.id.zyq_key)).getText());

                // Result code 1002 carries the three extras; the intent's target class plays no
                // part here, since the intent is only handed to setResult.
                setResult(1002, intentImage);
                finish();
            }
        });
        NavigationBar navBar = findViewById(R.id.hwzl_detail_navbar);
        // The title is fixed rather than taken from the launching intent.
        navBar.setTitle("电子申报");


    }

    @Override
    protected void initializData() {

        database = Database.getDatabase(HwzlSelectActivity.this, "LCT_DATA");
        // Loaded straight from the local database without doObservable or any network step; an
        // empty result gives a list with no rows.
        tHwzls = database.getInfoByKey(THwzl.class, "CODE", "CODE_HWZL");
        selectHwzlAdapter = new CommonAdapter<THwzl>(this, tHwzls, R.layout.zyq_item) {
            @Override
            protected void setViewHolder(View view, THwzl tHwzl, CommonViewHolder h) {
                TextView gzdlszId = view.findViewById(R.id.zyq_id);
                h.set(R.id.zyq_id, gzdlszId);

                TextView gzdlmc = view.findViewById(R.id.zyq_name);
                h.set(R.id.zyq_name, gzdlmc);

                // The key view is cached too, so setObject can fill the third column that the tap
                // handler reads.
                TextView gzdlkey = view.findViewById(R.id.zyq_key);
                h.set(R.id.zyq_key,gzdlkey);
            }

            @Override
            protected void setObject(View view, THwzl tHwzl, CommonViewHolder h) {
                //物资分类id
                TextView gzdlszId = (TextView) h.get(R.id.zyq_id);
                gzdlszId.setText(tHwzl.getXtzdId());

                //物资名称
                TextView gzdlmc = (TextView) h.get(R.id.zyq_name);
                gzdlmc.setText(tHwzl.getZdnr());

                TextView gzdlkey = (TextView) h.get(R.id.zyq_key);
                gzdlkey.setText(tHwzl.getXtzdKey());
            }
        };
        // hwzlListView is found in setupView, so this depends on setupView running before
        // initializData.
        hwzlListView.setAdapter(selectHwzlAdapter);
    }
}
