/*
 * Lets the user choose a location by panning a map, then returns the choice to the screen that
 * started it. A Timer, started in initializData and cancelled in onDestroy, fires every 400 ms and
 * hops to the main thread. There it compares the map center with geoPoint, the last point sent for
 * reverse geocoding, and starts a new TGeoDecode search whenever the center has moved.
 * onGeoDecodeResult rebuilds the list from the answer. Tapping a row returns latitude "wd",
 * longitude "jd" and an "address" string through setResult, then finishes.
 */
package com.alsabex.nj.sdgh.lct.activity.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.TAddress;
import com.alsabex.nj.toolutils.adapter.common.CommonAdapter;
import com.alsabex.nj.toolutils.adapter.common.CommonViewHolder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.common.Common;
import com.alsabex.nj.toolutils.utils.ActivityUtils;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapController;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.TGeoAddress;
import com.fenvalio.android.maps.TGeoDecode;
import com.fenvalio.android.maps.overlay.MarkerOverlay;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Retrofit;

public class MapSelectActivity extends AppBaseRetrofitActivity implements TGeoDecode.OnGeoResultListener{

   private MapView mapView;
   private ListView map_list;
    private Timer timer;
   private MarkerOverlay markerOverlay;
   /**
    * Holds the last center submitted for geocoding, in microdegrees. Because it starts at (0,0),
    * the first timer tick triggers a lookup unless the map is centered exactly there.
    */
   private GeoPoint geoPoint = new GeoPoint(0,0);
   private CommonAdapter<TAddress> commonAdapter;

    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication)getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_map_select;
    }

    @Override
    protected void initializData() {
        timer = new Timer();
        // The first run is after 100 ms and later runs follow every 400 ms. TimerTask runs on the
        // Timer's own thread, which is why getAddress switches to the main thread before touching
        // the map.
        timer.schedule(new getAddress(),100,400);
    }

    @Override
    protected void setupView() {
        mapView = findViewById(R.id.map_select);
        mapView.setBuiltInZoomControls(true);//设置是否启用内置缩放控件
        MapController mapController = mapView.getController();// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
        // The stored position is in degrees. For example, 36.5 times 1e6 is 36500000 microdegrees,
        // and the int cast drops any further fraction.
        if(LctCommon.latitude != null && LctCommon.longitude != null){//尚未定位时不设置中心点
            GeoPoint point = new GeoPoint((int)(LctCommon.latitude*1e6),(int)(LctCommon.longitude*1e6));  //用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
            mapController.setCenter(point);//设置地图中心点
        }
        mapController.setZoom(14);    //设置地图zoom级别

        map_list = findViewById(R.id.map_list);
        map_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows exist only after onGeoDecodeResult has installed commonAdapter, so the
                // adapter is set by the time a tap arrives.
                TAddress tAddress = (TAddress) commonAdapter.getItem(position);
                if(Common.stringIsNull(tAddress.getPoiName())){
                    Intent intent = new Intent(MapSelectActivity.this,RegisterUserActivity.class);
                    // Converts the last geocoded center back to degrees, e.g. 36500000 / 1e6 gives
                    // "36.5". This is the point that was looked up, which may differ from the
                    // current center if the map moved in the last tick.
                    intent.putExtra("wd",String.valueOf(geoPoint.getLatitudeE6()/1e6));
                    intent.putExtra("jd",String.valueOf(geoPoint.getLongitudeE6()/1e6));
                    intent.putExtra("address",tAddress.getAddress());
                    // Result code 0 marks rows without a POI name, such as the fallback and
                    // "nearby" rows. Code 1 marks the POI row.
                    setResult(0,intent);
                }else{
                    Intent intent = new Intent(MapSelectActivity.this,RegisterUserActivity.class);
                    intent.putExtra("wd",String.valueOf(geoPoint.getLatitudeE6()/1e6));
                    intent.putExtra("jd",String.valueOf(geoPoint.getLongitudeE6()/1e6));
                    // The POI name is appended only when it differs from the address, with no
                    // separator. For example, address "X Road" and POI "Y Hall" give "X RoadY
                    // Hall".
                    if(tAddress.getAddress().equals(tAddress.getPoiName())){
                        intent.putExtra("address",tAddress.getAddress());
                    }else{
                        intent.putExtra("address",tAddress.getAddress()+tAddress.getPoiName());
                    }
                    setResult(1,intent);
                }
                finish();
            }
        });
    }


    @Override
    public void onGeoDecodeResult(TGeoAddress tGeoAddress, int error) {
        List<TAddress> tAddresses = new ArrayList<>();
        TAddress tAddress = new TAddress();
        if (error != 0) {

            ActivityUtils.show(this,"获取地址失败 point =  " + geoPoint.toString() + ", error = " + error );
            tAddress.setAddress("地图标记点附近");
            tAddresses.add(tAddress);
        }
        else if (tGeoAddress == null) {
            ActivityUtils.show(this,"获取地址失败 point =  " + geoPoint.toString());
            tAddress.setAddress("地图标记点附近");
            tAddresses.add(tAddress);
        }
        else{
            TAddress poiAddress = new TAddress();
            poiAddress.setAddress(tGeoAddress.getAddress());
            poiAddress.setAddrPosition(tGeoAddress.getPoiDirection());
            poiAddress.setCity(tGeoAddress.getCity());
            poiAddress.setFullName(tGeoAddress.getFullName());
            poiAddress.setPoiName(tGeoAddress.getPoiName());
            poiAddress.setPoiPosition(tGeoAddress.getPoiDirection());
            poiAddress.setRoadName(tGeoAddress.getRoadName());
            tAddresses.add(poiAddress);
            // This row carries no POI name, so it is drawn without the title line and a tap on it
            // returns result code 0.
            TAddress nearbyAddress = new TAddress();
            nearbyAddress.setAddress(tGeoAddress.getAddress()+"附近");
            tAddresses.add(nearbyAddress);
        }
        // A new adapter is built for every result, so older rows are discarded rather than merged.
        commonAdapter = new CommonAdapter<TAddress>(this,tAddresses,R.layout.activity_map_select_adapter) {
            @Override
            protected void setViewHolder(View item, TAddress obj, CommonViewHolder holder) {
                TextView select_mc = item.findViewById(R.id.select_mc);
                holder.set(R.id.select_mc,select_mc);
                ImageView select_address_img = item.findViewById(R.id.select_address_img);
                holder.set(R.id.select_address_img,select_address_img);
                TextView select_address = item.findViewById(R.id.select_address);
                holder.set(R.id.select_address,select_address);
            }

            @Override
            protected void setObject(View item, TAddress obj, CommonViewHolder holder) {
                TextView select_mc = (TextView) holder.get(R.id.select_mc);
                ImageView select_address_img = (ImageView) holder.get(R.id.select_address_img);
                TextView select_address = (TextView) holder.get(R.id.select_address);
                // Rows without a POI name hide the title and use icon m3. Rows with one show the
                // name, use icon m4, and build the address text the same way as the click handler.
                if(Common.stringIsNull(obj.getPoiName())){
                    select_mc.setVisibility(View.GONE);
                    select_address_img.setImageDrawable(getResources().getDrawable(R.drawable.m3));
                    select_address.setText(obj.getAddress());
                }else{
                    select_mc.setVisibility(View.VISIBLE);
                    select_mc.setText(obj.getPoiName());
                    select_address_img.setImageDrawable(getResources().getDrawable(R.drawable.m4));
                    if(obj.getAddress().equals(obj.getPoiName())){
                        select_address.setText(obj.getAddress());
                    }else{
                        select_address.setText(obj.getAddress()+obj.getPoiName());
                    }
                }
            }
        };
        map_list.setAdapter(commonAdapter);
    }


    class getAddress extends TimerTask{

        @Override
        public void run() {
            // The empty string is only a carrier value. Through observeOn, BaseObserver delivers
            // it to updateUI on the main thread, where the map view can be read.
            Observable<String> observable = Observable.just("");
            BaseObserver observer = new BaseObserver<String>() {
                @Override
                protected String getUrl() {
                    return null;
                }

                @Override
                protected String getFun() {
                    return "getAddress";
                }

                @Override
                protected Context getActivityContext() {
                    return MapSelectActivity.this;
                }

                @Override
                protected void handleException(ApiException e) {

                }

                @Override
                protected void updateUI(String obj) throws Exception {
                    // Compares integer microdegrees, so any move of the center, even a tiny one,
                    // starts a new lookup.
                    if(geoPoint.getLatitudeE6() != mapView.getMapCenter().getLatitudeE6() ||
                            geoPoint.getLongitudeE6() != mapView.getMapCenter().getLongitudeE6()) {
                        // The activity implements OnGeoResultListener and is passed here, so the
                        // answer arrives in onGeoDecodeResult.
                        TGeoDecode geoDecode = new TGeoDecode(MapSelectActivity.this);
                        geoDecode.search(mapView.getMapCenter());
                        // geoPoint is updated as soon as the search starts, so the click handler
                        // reports the point that was looked up.
                        geoPoint = mapView.getMapCenter();
                    }
                }
            };
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);

        }
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks so no task reads mapView after the activity is destroyed.
        timer.cancel();
        super.onDestroy();

    }
}
