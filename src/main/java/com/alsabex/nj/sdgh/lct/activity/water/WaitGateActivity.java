/*
 * Lists the ships waiting at one station, using the "czsId" extra from the launching intent.
 * initializData sends a single request in which only the station id carries a value. A successful
 * response fills the list with numbered rows, while a failure or rejected code shows a toast and
 * leaves the list empty.
 */
package com.alsabex.nj.sdgh.lct.activity.water;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TWaitting;
import com.alsabex.nj.sdgh.lct.service.ShipWaittingService;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * 闸站待闸船舶页面（extra czsId）
 */
public class WaitGateActivity extends AppBaseRetrofitActivity {

    /**
     * Assigned in setupView and read later in the request callback, so setupView must run before
     * the response arrives.
     */
    private ListView listView;

    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wait_gate;
    }

    @Override
    protected void setupView() {
        // The title is set in code rather than in the layout.
        NavigationBar navigationBar = findViewById(R.id.wait_gate_navbar);
        navigationBar.setTitle("待闸船舶");
        listView = findViewById(R.id.wait_gate_list);
    }

    @Override
    protected void initializData() {
        //该闸站的全部待闸船舶
        Map<String, String> mp = new HashMap<>();
        // Only czsId carries a value, and the other three filters are sent as empty strings. A
        // missing extra makes getStringExtra return null, which is stored as the czsId value.
        mp.put("dlId", "");
        mp.put("czsId", getIntent().getStringExtra("czsId"));
        mp.put("hx", "");
        mp.put("sfcd", "");

        // The service interface is created per call from the shared Retrofit instance.
        Observable<HttpRequst<List<TWaitting>>> observable = retrofit.create(ShipWaittingService.class).getDzmx(mp);
        doObservable(observable, new BaseObserver<HttpRequst<List<TWaitting>>>() {
            @Override
            protected String getUrl() {
                return "data/dzsb/getDzmx";
            }

            @Override
            protected String getFun() {
                return "getDzmx";
            }

            @Override
            protected Context getActivityContext() {
                return WaitGateActivity.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.show(WaitGateActivity.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<List<TWaitting>> listHttpRequst) throws Exception {
                // Success is checked against the literal "0000", the same code HttpRequst
                // documents as success.
                if (!"0000".equals(listHttpRequst.getCode())) {
                    ActivityUtils.show(WaitGateActivity.this, listHttpRequst.getMsg());
                    return;
                }
                final List<TWaitting> tWaittings = listHttpRequst.getData();
                // The adapter wraps the returned list directly, and a new adapter replaces any
                // earlier one.
                listView.setAdapter(new CommonAdapter<TWaitting>(WaitGateActivity.this, tWaittings, R.layout.activity_ship_waitting_adapter) {
                    @Override
                    protected void setViewHolder(View view, TWaitting tWaitting, CommonViewHolder commonViewHolder) {
                        // The four row views are looked up once per row view and cached in the
                        // holder, so setObject only reads them back.
                        commonViewHolder.set(R.id.prefix_radis, view.findViewById(R.id.prefix_radis));
                        commonViewHolder.set(R.id.content_cmch, view.findViewById(R.id.content_cmch));
                        commonViewHolder.set(R.id.content_djh_text, view.findViewById(R.id.content_djh_text));
                        commonViewHolder.set(R.id.content_djsj_text, view.findViewById(R.id.content_djsj_text));
                    }

                    // The row number is indexOf plus one, so the third item shows "3". indexOf
                    // returns the first match, and each call scans the list.
                    @Override
                    protected void setObject(View view, TWaitting tWaitting, CommonViewHolder commonViewHolder) {
                        ((TextView) commonViewHolder.get(R.id.prefix_radis)).setText(String.valueOf(tWaittings.indexOf(tWaitting) + 1));
                        ((TextView) commonViewHolder.get(R.id.content_cmch)).setText(tWaitting.getCmch() + "（船名船号）");
                        ((TextView) commonViewHolder.get(R.id.content_djh_text)).setText(tWaitting.getDjh());
                        ((TextView) commonViewHolder.get(R.id.content_djsj_text)).setText(tWaitting.getDjczsj());
                    }
                });
            }
        }, "0", 3, 3);
    }
}
