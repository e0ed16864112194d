/*
 * Shows the list of ships waiting at one lock station for the detail screen. It reads three string
 * extras from the launching intent and requests the waiting list from the server through
 * ShipWaittingService using two of them, then binds the answer to a ListView. The third extra,
 * djh, is never sent; it only decides which rows draw their ship name in blue. initializData
 * relies on setupView having already found listView, because the response callback writes into it.
 * A failed call or a response code other than "0000" leaves the list empty and shows a message.
 */
package com.alsabex.nj.sdgh.lct.activity.waiting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * 待闸详细页面
 */
public class ShipWaittingInfoActivity extends AppBaseRetrofitActivity{

    private NavigationBar navigationBar;
    private ListView listView;
    /**
     * Created anew on each successful response and set on listView; it binds the list object
     * returned by the server.
     */
    private CommonAdapter<TWaitting> commonAdapter;
    //待闸信息service
    private ShipWaittingService shipWaittingService;

    @Override
    protected Retrofit setupRetrofit() {
        // Uses the application-wide Retrofit instance, so this screen shares its base URL and
        // converters with the rest of the app.
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ship_waitting_info;
    }

    @Override
    protected void setupView() {
        navigationBar=findViewById(R.id.waitting_navbar);
        navigationBar.setTitle("待闸详细");

        //船的详细信息
        listView=findViewById(R.id.waitting_info);
    }

    @Override
    protected void initializData() {

        //待闸信息请求
        shipWaittingService=retrofit.create(ShipWaittingService.class);

        //携带的extra
        Intent intent=getIntent();

        // The request is made only when none of the three extras is rejected by
        // Common.stringIsNull; otherwise the list stays empty with no message, which is what
        // happens when the overview page opens this screen before its dispatch info has arrived.
        if (!Common.stringIsNull(intent.getStringExtra("dlId")) && !Common.stringIsNull(intent.getStringExtra("czsId")) && !Common.stringIsNull(intent.getStringExtra("djh"))) {
            getListView(intent.getStringExtra("dlId"),intent.getStringExtra("czsId"),intent.getStringExtra("djh"));
        }
    }

    private void getListView(String dlId,String czsId,String djh){

        // handleException and updateUI both dismiss the dialog, so either a failure or an answer
        // closes it.
        ActivityUtils.showProgressDialog(ShipWaittingInfoActivity.this);

        // hx and sfcd go out as empty strings, and djh is kept out of the query; the adapter below
        // captures it for highlighting only.
        Map<String,String> mp=new HashMap<>();
        mp.put("dlId",dlId);
        mp.put("czsId",czsId);
        mp.put("hx","");
        mp.put("sfcd","");


        Observable<HttpRequst<List<TWaitting>>> observable = shipWaittingService.getDzmx(mp);
        BaseObserver<HttpRequst<List<TWaitting>>> observer = new BaseObserver<HttpRequst<List<TWaitting>>>() {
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
                return ShipWaittingInfoActivity.this;
            }

            @Override
            protected void handleException(ApiException e) {
                LctCommon.throwExce(e);
                ActivityUtils.dismissProgressDialog();
                ActivityUtils.show(ShipWaittingInfoActivity.this,getString(R.string.error));
            }

            @Override
            protected void updateUI(HttpRequst<List<TWaitting>> listHttpRequst) throws Exception {
                ActivityUtils.dismissProgressDialog();
                String code=listHttpRequst.getCode();
                String msg=listHttpRequst.getMsg();

                List<TWaitting> tWaittings=listHttpRequst.getData();

                // "0000" is the only code treated as success; any other code shows the server's
                // msg and builds no adapter.
                if ("0000".equals(code)) {

                    // tWaittings is captured by the anonymous adapter so each row can look up its
                    // own position in it.
                    commonAdapter=new CommonAdapter<TWaitting>(ShipWaittingInfoActivity.this,tWaittings,R.layout.activity_ship_waitting_adapter) {
                        @Override
                        protected void setViewHolder(View view, TWaitting tWaitting, CommonViewHolder commonViewHolder) {
                            // setViewHolder finds the four TextViews once and stores them in the
                            // holder by id; setObject reads them back by the same ids, so the ids
                            // in both methods must match.
                            TextView prefix_radis=view.findViewById(R.id.prefix_radis);
                            commonViewHolder.set(R.id.prefix_radis,prefix_radis);

                            TextView content_cmch=view.findViewById(R.id.content_cmch);
                            commonViewHolder.set(R.id.content_cmch,content_cmch);

                            TextView content_djh_text=view.findViewById(R.id.content_djh_text);
                            commonViewHolder.set(R.id.content_djh_text,content_djh_text);

                            TextView content_djsj_text=view.findViewById(R.id.content_djsj_text);
                            commonViewHolder.set(R.id.content_djsj_text,content_djsj_text);

                        }

                        @Override
                        protected void setObject(View view, TWaitting tWaitting, CommonViewHolder commonViewHolder) {


                            Log.d("ShipWaiting","setObject: tWaitting="+tWaitting.toString());
                            // The row number is the 1-based position from indexOf; the first entry
                            // gives 0 + 1 = 1.
                            int num=tWaittings.indexOf(tWaitting)+1;
                            // Odd numbers get the shaded background and even numbers clear it with
                            // 0: row 1 gives 1 % 2 = 1 > 0 (shaded), row 2 gives 0 (plain), which
                            // stripes the list.
                            if(num%2>0){
                                view.setBackgroundResource(R.color.adapter_background);
                            }else{
                                view.setBackgroundResource(0);
                            }

                            TextView prefix_radis=(TextView)commonViewHolder.get(R.id.prefix_radis);
                            prefix_radis.setText(String.valueOf(num));

                            //登记号与当前船相同的条目，船名变色处理
                            TextView content_cmch=(TextView)commonViewHolder.get(R.id.content_cmch);
                            content_cmch.setText(tWaitting.getCmch()+"（船名船号）");

                            TextView content_djh_text=(TextView)commonViewHolder.get(R.id.content_djh_text);
                            content_djh_text.setText(tWaitting.getDjh());

                            TextView content_djsj_text=(TextView)commonViewHolder.get(R.id.content_djsj_text);
                            // Only the first 16 characters of the registration time are shown, so
                            // djczsj must be at least 16 characters long or substring throws
                            // StringIndexOutOfBoundsException.
                            content_djsj_text.setText(tWaitting.getDjczsj().substring(0,16));
                            Log.d("ShipWaiting","setObject:tWaitting  ===== "+tWaitting.getCbId());
                            Log.d("ShipWaiting","setObject: SHIP_INFO   ======="+LctCommon.SHIP_INFO.get("cbId"));
                            // Both branches set a colour, so every bound row ends with blue or
                            // black whatever it showed before; the item's djh must not be null for
                            // this equals call.
                            if (tWaitting.getDjh().equals(djh)) {
                                content_cmch.setTextColor(getResources().getColor(R.color.adapter_blue));
                            } else {
                                content_cmch.setTextColor(getResources().getColor(R.color.black));
                            }

                        }
                    };

                    listView.setAdapter(commonAdapter);

                } else {
                    ActivityUtils.show(ShipWaittingInfoActivity.this,msg);
                }
            }
        };
        // The request starts here through the base class; all results come back through the
        // observer above.
        doObservable(observable, observer, "0", 3, 3);
    }

}
