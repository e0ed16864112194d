/*
 * Builds the lock-waiting overview. On start it reads the managing unit's id from the local
 * LCT_DATA database and asks the server for per-unit waiting counts, which fill a ListView whose
 * rows open WaitGateActivity for that unit. When LctCommon.CBDJ_TYPE_SHIP is "1", "2" or "3", a
 * second request fetches where the current ship is registered; its answer fills the ddxx panel and
 * stores czsId, dlId and djh on waittingInfoIntent, which a tap on the panel sends to
 * ShipWaittingInfoActivity. setupView creates the service and finds every view that initializData
 * then uses, so it has to run first. If no unit is stored, the list request is skipped and a
 * notice is shown.
 */
package com.alsabex.nj.sdgh.lct.activity.waiting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.water.WaitGateActivity;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TGldw;
import com.alsabex.nj.sdgh.lct.service.ShipWaittingService;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * 待闸总览页面
 */
public class ShipWaittingTotalPage extends AppBaseRetrofitActivity{
    private static final String TAG = "ShipWaittingTotalPage";
    /**
     * Found in setupView only if still null; initializData sets its title.
     */
    private NavigationBar navBar = null;
    /**
     * Null until loadData gets a successful answer; the row click listener reads items through it.
     */
    private CommonAdapter<JSONObject> commonAdapter = null;
    private ListView listView = null;
    private Database database;
    //本地数据库中管理单位的id
    private String gldwId;
    //数据展示页面用到的变量
    private TextView djh,djczs,dldjsl,pdsl;
    /**
     * Panel for the current ship's registration; hidden when the registration type does not
     * qualify, or when dispatchInfo fails or returns an empty object.
     */
    private RelativeLayout ddxx;
    //待闸信息service
    private ShipWaittingService shipWaittingService;
    //待闸详细信息的intent
    private Intent waittingInfoIntent;

    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        // Common.setStatusBarNoColor runs as a side effect of supplying the layout id to the base
        // class.
        Common.setStatusBarNoColor(this);
        return R.layout.activity_waitting_total_page;
    }

    @Override
    protected void initializData() {
        //实例化数据库
        database = Database.getDatabase(this, "LCT_DATA");
        Log.d(TAG, "initializData: database="+database);
        navBar.setTitle("待闸情况");
        // Created before either request; getDdxx adds the three extras the detail screen checks,
        // so until that succeeds a tap on ddxx opens the detail screen with no extras and it
        // requests nothing.
        waittingInfoIntent = new Intent(this,ShipWaittingInfoActivity.class);

        // Only the first matching TGldw row is used; its orgId becomes the gldwId query parameter
        // of loadData.
        List<TGldw> gldws = database.getInfoByKey(TGldw.class, "CODE", "CODE_GLDW");
        Log.d(TAG, "initializData: gldws.size()="+(gldws != null ? gldws.size() : 0)+"; gldwId=="+(gldws != null && gldws.size() > 0 ? gldws.get(0).getOrgId() : null));
        if (gldws != null && gldws.size() > 0) {
            gldwId = gldws.get(0).getOrgId();
            Log.d(TAG, "initializData: inter loadData()..........gldwId="+gldwId);
            loadData();
        } else {
            ActivityUtils.show(this, "区域管理未启用，请等待");
            // gldwId stays null and loadData is never called, so the list remains empty.
            gldwId=null;
        }

        //如果船舶登记类型是1,2,3的话显示登记信息
        if ("1".equals(LctCommon.CBDJ_TYPE_SHIP) || "2".equals(LctCommon.CBDJ_TYPE_SHIP) || "3".equals(LctCommon.CBDJ_TYPE_SHIP)) {
            Log.d(TAG, "initializData: inter getDdxx()..........");
            getDdxx();
        } else {
            ddxx.setVisibility(View.GONE);
        }

    }

    /**
     * Set from the dispatchInfo answer together with the intent extras.
     */
    private String czsId = "";

    /**
     *展示此船在哪个闸站进行登记
     */
    private void getDdxx() {

        // Requires LctCommon.SHIP_INFO to hold a cbId entry, since toString is called on it
        // directly.
        Observable<HttpRequst<JSONObject>> observable = shipWaittingService.dispatchInfo(LctCommon.SHIP_INFO.get("cbId").toString());
        BaseObserver<HttpRequst<JSONObject>> observer=new BaseObserver<HttpRequst<JSONObject>>() {
            @Override
            protected String getUrl() {
                return "data/dzsb/dispatchInfo";
            }

            @Override
            protected String getFun() {
                return "dispatchInfo";
            }

            @Override
            protected Context getActivityContext() {
                return ShipWaittingTotalPage.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.dismissProgressDialog();
                ActivityUtils.show(ShipWaittingTotalPage.this,getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<JSONObject> jsonObjectHttpRequst) throws Exception {
                String code=jsonObjectHttpRequst.getCode();
                String msg=jsonObjectHttpRequst.getMsg();

                JSONObject jsonObject=jsonObjectHttpRequst.getData();

                // A failed answer (no data; its message is shown) or an empty response object
                // hides the panel, and the detail intent then never receives its extras.
                if(!"0000".equals(code)||jsonObject.size()<=0){
                    ddxx.setVisibility(View.GONE);
                    if(!"0000".equals(code)){
                        ActivityUtils.show(ShipWaittingTotalPage.this,msg);
                    }
                }else {
                    // The same response values feed the panel and the intent, so what the panel
                    // shows is what the detail page later queries.
                    djh.setText(jsonObject.get("djh").toString());
                    djczs.setText(jsonObject.get("djczs").toString());
                    // dldjsl and pdsl must arrive as Double values for these casts; Math.round
                    // turns them into whole counts, e.g. 2.0 gives "2" and 2.6 gives "3".
                    dldjsl.setText(String.valueOf(Math.round((Double)jsonObject.get("dldjsl"))));
                    pdsl.setText(String.valueOf(Math.round((Double)jsonObject.get("pdsl"))));

                    // These keys match the extras ShipWaittingInfoActivity reads: it sends czsId
                    // and dlId to getDzmx and uses djh to highlight matching rows.
                    waittingInfoIntent.putExtra("czsId", jsonObject.get("czsId").toString());
                    waittingInfoIntent.putExtra("dlId", jsonObject.get("dlId").toString());
                    waittingInfoIntent.putExtra("djh", jsonObject.get("djh").toString());

                    czsId=jsonObject.get("czsId").toString();
                }
            }
        };
        doObservable(observable,observer, "0", 3, 3);
    }

    @Override
    protected void setupView() {

        //管理后台请求的service
        shipWaittingService=retrofit.create(ShipWaittingService.class);
        ddxx = findViewById(R.id.ddxx);
        djh = findViewById(R.id.waitting_title_djh);
        djczs = findViewById(R.id.waitting_czs_text);
        dldjsl = findViewById(R.id.waitting_xcdl_text);
        pdsl = findViewById(R.id.waitting_pdcs_text);

        // waittingInfoIntent is read at tap time, so a tap after getDdxx succeeds carries the
        // extras added then.
        ddxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到待闸详细页面
                startActivity(waittingInfoIntent);
            }
        });
        // The null checks keep views found earlier; navBar must be set here because initializData
        // calls setTitle on it.
        if (navBar == null) {
            navBar = (NavigationBar) findViewById(R.id.waitting_navbar);
        }
        if (listView == null) {
            listView = (ListView) findViewById(R.id.waitting_listview_id);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Rows exist only once loadData has set commonAdapter, so a click means it is
                // non-null; each item is one parsed JSONObject.
                JSONObject values = (JSONObject) commonAdapter.getItem(position);
                if (values != null) {
                    Log.d(TAG, "onItemClick: organiseName="+values.getString("organiseName"));
                    Log.d(TAG, "onItemClick: organiseId="+values.getString("organiseId"));
                    String organiseId = values.getString("organiseId");
                    Intent intent = new Intent(ShipWaittingTotalPage.this, WaitGateActivity.class);
                    // The unit's organiseId is passed to WaitGateActivity under the key czsId.
                    intent.putExtra("czsId", organiseId);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadData() {

        Log.d(TAG, "loadData: .................");
        Map<String,String> map=new HashMap<>();
        // gldwId is the orgId found in initializData; loadData is called only when one was found.
        map.put("gldwId",gldwId);

        BaseObserver<HttpRequst<Object>> observer = new BaseObserver<HttpRequst<Object>>() {
            @Override
            protected String getUrl() {
                return "data/dzsb/getDzqkAllInfo";
            }

            @Override
            protected String getFun() {
                return "loadData";
            }

            @Override
            protected Context getActivityContext() {
                return ShipWaittingTotalPage.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                // Unlike getDdxx, no progress dialog is dismissed here, since loadData never shows
                // one.
                ActivityUtils.show(ShipWaittingTotalPage.this,getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<Object> jsonArrayHttpRequst) throws Exception {
                String code=jsonArrayHttpRequst.getCode();
                String msg=jsonArrayHttpRequst.getMsg();
                Object objData=jsonArrayHttpRequst.getData();

                Log.d(TAG, "updateUI: code="+code);
                Log.d(TAG, "updateUI: msg="+msg);
                Log.d(TAG, "updateUI: data="+objData);
                if ("0000".equals(code)){

                    // On success the data field is typed as Object but must hold JSON array text;
                    // it is cast to String and parsed with fastjson into one JSONObject per unit.
                    String data=(String) objData;
                    List<JSONObject> list=JSONArray.parseArray(data,JSONObject.class);

                    commonAdapter = new CommonAdapter<JSONObject>(ShipWaittingTotalPage.this, list,
                            R.layout.activity_waitting_total_page_list_item) {
                        @Override
                        protected void setViewHolder(View view, JSONObject jsonObject, CommonViewHolder commonViewHolder) {
                            // Same id-keyed holder pattern as the detail screen: views stored here
                            // are fetched again in setObject.
                            TextView unit_name=view.findViewById(R.id.unit_name);
                            commonViewHolder.set(R.id.unit_name,unit_name);

                            TextView single_num_up=view.findViewById(R.id.single_num_up);
                            commonViewHolder.set(R.id.single_num_up,single_num_up);

                            TextView single_num_down=view.findViewById(R.id.single_num_down);
                            commonViewHolder.set(R.id.single_num_down,single_num_down);

                            TextView fleet_num_up=view.findViewById(R.id.fleet_num_up);
                            commonViewHolder.set(R.id.fleet_num_up,fleet_num_up);

                            TextView fleet_num_down=view.findViewById(R.id.fleet_num_down);
                            commonViewHolder.set(R.id.fleet_num_down,fleet_num_down);

                            LinearLayout container = (LinearLayout) view.findViewById(R.id.ll_container);
                        }

                        @Override
                        protected void setObject(View view, JSONObject jsonObject, CommonViewHolder commonViewHolder) {

                            // Each row shows organiseName and the four counts dcsxtj, dcxxtj,
                            // cdsxtj and cdxxtj, read as strings, into the four count views in
                            // that order.
                            TextView unit_name=(TextView)commonViewHolder.get(R.id.unit_name);
                            unit_name.setText(jsonObject.getString("organiseName"));

                            TextView single_num_up=(TextView)commonViewHolder.get(R.id.single_num_up);
                            single_num_up.setText(jsonObject.getString("dcsxtj"));

                            TextView single_num_down=(TextView)commonViewHolder.get(R.id.single_num_down);
                            single_num_down.setText(jsonObject.getString("dcxxtj"));

                            TextView fleet_num_up=(TextView)commonViewHolder.get(R.id.fleet_num_up);
                            fleet_num_up.setText(jsonObject.getString("cdsxtj"));

                            TextView fleet_num_down=(TextView)commonViewHolder.get(R.id.fleet_num_down);
                            fleet_num_down.setText(jsonObject.getString("cdxxtj"));

                        }
                    };
                    // A new adapter replaces any earlier one each time a successful answer
                    // arrives.
                    listView.setAdapter(commonAdapter);

                }else {
                    Log.d(TAG, "updateUI: msg="+msg);
                    ActivityUtils.show(ShipWaittingTotalPage.this, msg);
                }
            }
        };

        Observable<HttpRequst<Object>> observable = shipWaittingService.getDzqkAllInfo(map);
        // The observer is built before the observable here; the order does not matter, since
        // nothing is sent until this call hands both to the base class.
        doObservable(observable,observer, "0", 3, 3);

    }
}
