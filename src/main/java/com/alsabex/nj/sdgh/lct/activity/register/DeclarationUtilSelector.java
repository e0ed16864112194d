/*
 * Lets the user pick a work-location entry from a list and returns its id and name to the calling
 * screen. The launching intent picks the source. Type "0" lists organisation records read from the
 * local LCT_DATA database. Any other type fetches entries for the given czsId from the gzdlInfo
 * service and keeps only those whose djfl matches the ship's isCd flag. Both paths run through
 * doObservable with a BaseObserver whose updateUI installs the list adapter, and a row tap sends
 * the row's displayed id and name back with result code 1000.
 */
package com.alsabex.nj.sdgh.lct.activity.register;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TCzs;
import com.alsabex.nj.sdgh.lct.service.RegistService;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.datastore.Database;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * 工作地类别（指挥枢纽、申报单位）
 */
public class DeclarationUtilSelector extends AppBaseRetrofitActivity {
    private static final String TAG = "DeclarationUtilSelector";
    private NavigationBar navBar;
    private ListView listView;
    /**
     * Result intent, created once in initializData and reused by every row tap to carry orgId and
     * orgName back.
     */
    private Intent registerPage = null;
    private CommonAdapter<TCzs> commonAdapter;
    private CommonAdapter<Map<String, String>> objectCommonAdapter;
    private Database database;
    private RegistService registService;
    /**
     * Either "1" or "0" once initializData has run; getZyq compares it with each service entry's
     * djfl value.
     */
    private String shipType = null;
    private String type, title;
    /**
     * Map key in each gzdl entry whose value must equal shipType for the entry to be listed.
     */
    static final String key = "djfl";

    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication) getApplication()).retrofit;
    }


    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_dzsb_page_selector_declaration_unit;
    }

    @Override
    protected void initializData() {
        database = Database.getDatabase(this, "LCT_DATA");
        registService = retrofit.create(RegistService.class);

        // Only the exact string "1" marks the ship as isCd; a missing value or anything else, such
        // as "0" or null, falls to "0".
        String iscd = (String) LctCommon.SHIP_INFO.get("isCd");
        if ("1".equals(iscd)) {
            shipType = "1";
        } else {
            shipType = "0";
        }
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        title = intent.getStringExtra("title");
        // navBar is assigned only in setupView, so this relies on setupView having run before
        // initializData; otherwise setTitle would hit a null field.
        navBar.setTitle(title);
        if (registerPage == null) {
            registerPage = new Intent(this, RegisterPage.class);
        }
        // Only exactly "0" selects the local list; any other value, including a missing extra,
        // takes the service path with the czsId extra.
        if ("0".equals(type)) {
            getCzs();
        } else {
            getZyq(intent.getStringExtra("czsId"));
        }
    }

    @Override
    protected void setupView() {
        navBar = findViewById(R.id.select_qqd_navbar);
        listView = findViewById(R.id.declaration_unit_listview_id);
        // The returned values are read back from the tapped row's TextViews, not from the
        // adapter's data, so the text shown in zyq_id is exactly what the caller receives as
        // orgId.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //返回信息
                registerPage.putExtra("orgId", ((TextView) view.findViewById(R.id.zyq_id)).getText());
                registerPage.putExtra("orgName", ((TextView) view.findViewById(R.id.zyq_name)).getText());
                // Result code 1000 is set on the shared registerPage intent before finish, so the
                // two extras reach the caller's result callback.
                setResult(1000, registerPage);
                finish();
            }
        });
    }

    private void getCzs() {
        // Records are read from the local database before the observable is built; the anonymous
        // observer captures this list for its adapter.
        List<TCzs> tCzses = database.getInfoByKey(TCzs.class, "CODE", "CODE_CZS");
        //数据模拟
        Observable<String> observable = Observable.just("");
        // Observable.just emits one empty string and completes, so updateUI runs once through the
        // same doObservable path as a network call while the rows come from tCzses.
        BaseObserver<String> observer = new BaseObserver<String>() {
            @Override
            protected String getUrl() {
                // No request URL, since the emitted value is local and nothing is fetched.
                return null;
            }

            @Override
            protected String getFun() {
                return "getCzs";
            }

            @Override
            protected Context getActivityContext() {
                return DeclarationUtilSelector.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.show(DeclarationUtilSelector.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(String s) throws Exception {
                // Rows show each record's orgId in zyq_id and its short name in zyq_name; the id
                // column is what a tap returns.
                commonAdapter = new CommonAdapter<TCzs>(mContext, tCzses, R.layout.zyq_item) {
                    @Override
                    protected void setViewHolder(View view, TCzs tCzs, CommonViewHolder commonViewHolder) {
                        TextView gzdlszId = view.findViewById(R.id.zyq_id);
                        commonViewHolder.set(R.id.zyq_id, gzdlszId);

                        TextView gzdlmc = view.findViewById(R.id.zyq_name);
                        commonViewHolder.set(R.id.zyq_name, gzdlmc);
                    }

                    @Override
                    protected void setObject(View view, TCzs tCzs, CommonViewHolder commonViewHolder) {
                        TextView gzdlszId = (TextView) commonViewHolder.get(R.id.zyq_id);
                        gzdlszId.setText(tCzs.getOrgId());

                        TextView gzdlmc = (TextView) commonViewHolder.get(R.id.zyq_name);
                        gzdlmc.setText(tCzs.getOrgSimpleName());
                    }
                };
                listView.setAdapter(commonAdapter);

            }
        };
        doObservable(observable, observer, "0", 3, 3);
    }


    private void getZyq(String czsId) {

        Observable<HttpRequst<JSONObject>> observable = registService.gzdlInfo(czsId);
        BaseObserver<HttpRequst<JSONObject>> observer = new BaseObserver<HttpRequst<JSONObject>>() {
            @Override
            protected String getUrl() {
                return "data/access/gzdlInfo";
            }

            @Override
            protected String getFun() {
                return "getZyq";
            }

            @Override
            protected Context getActivityContext() {
                return DeclarationUtilSelector.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.show(DeclarationUtilSelector.this, getString(R.string.error));
            }

            @Override
            protected void updateUI(final HttpRequst<JSONObject> objectHttpRequst) throws Exception {
                // The service's data object holds the entries under gzdl as a list of maps; the
                // raw List cast is unchecked.
                List<Map<String, String>> gzdl = (List) objectHttpRequst.getData().get("gzdl");
                List<Map<String, String>> gzdl_ship = new ArrayList<Map<String, String>>();
                // A missing or empty gzdl list leaves gzdl_ship empty, so the adapter shows no
                // rows.
                if (gzdl != null && gzdl.size() > 0) {
                    for (Map m : gzdl) {
                        // Keeps an entry only if its djfl equals shipType; with shipType "1", an
                        // entry with djfl "1" is kept, while one with djfl "0" or with no djfl is
                        // dropped.
                        if (shipType.equals(m.get(key))) {
                            gzdl_ship.add(m);
                        }

                    }
                }
                objectCommonAdapter = new CommonAdapter<Map<String, String>>(mContext, gzdl_ship, R.layout.zyq_item) {
                    @Override
                    protected void setViewHolder(View view, Map<String, String> jsonObject, CommonViewHolder commonViewHolder) {
                        TextView gzdlszId = view.findViewById(R.id.zyq_id);
                        commonViewHolder.set(R.id.zyq_id, gzdlszId);

                        TextView gzdlmc = view.findViewById(R.id.zyq_name);
                        commonViewHolder.set(R.id.zyq_name, gzdlmc);
                    }

                    @Override
                    protected void setObject(View view, Map<String, String> jsonObject, CommonViewHolder commonViewHolder) {
                        TextView gzdlszId = (TextView) commonViewHolder.get(R.id.zyq_id);
                        // gzdlszId and gzdlmc become the row's id and name, the values a tap
                        // returns as orgId and orgName.
                        gzdlszId.setText(jsonObject.get("gzdlszId").toString());

                        TextView gzdlmc = (TextView) commonViewHolder.get(R.id.zyq_name);
                        gzdlmc.setText(jsonObject.get("gzdlmc").toString());
                    }
                };
                listView.setAdapter(objectCommonAdapter);

            }
        };
        doObservable(observable, observer, "0", 3, 3);
    }

}
