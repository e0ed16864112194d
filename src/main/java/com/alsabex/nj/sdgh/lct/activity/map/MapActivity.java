/*
 * Shows a map centred on one position and puts a marker there. The position comes from the
 * latitude and longitude stored in LctCommon when both are set. Otherwise it comes from a
 * MyLocationOverlay, which is switched on here and switched off again in onDestroy. The Retrofit
 * instance is the one held by LctApplication. initializData uses the MapView that setupView finds,
 * then sets the zoom, turns on satellite imagery and hides place names.
 */
package com.alsabex.nj.sdgh.lct.activity.map;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapController;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MyLocationOverlay;
import com.fenvalio.android.maps.overlay.MarkerOverlay;
import com.fenvalio.android.maps.renderoption.DrawableOption;

import retrofit2.Retrofit;

public class MapActivity extends AppBaseRetrofitActivity {
    private static final String TAG = MapActivity.class.getSimpleName();

    /**
     * Assigned in setupView and read in initializData, so initializData depends on setupView
     * having run first.
     */
    private MapView mapView = null;
    /**
     * Created only when no stored coordinates exist and null otherwise, which is why onDestroy
     * checks it before disabling.
     */
    private MyLocationOverlay mMyLocation = null;
    private MarkerOverlay mMarker;

    @Override
    protected Retrofit setupRetrofit() {
        LctApplication application=(LctApplication)getApplication();
        return application.retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_map;
    }

    @Override
    protected void setupView() {
        NavigationBar navigationBar=findViewById(R.id.map_navbar);
        navigationBar.setTitle("电子地图");
        //初始化地图
        mapView = (MapView)findViewById(R.id.main_mapview);
        mapView.setLogoPos(3);
        mapView.setBuiltInZoomControls(true);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void initializData() {
        GeoPoint myLocation;
        if(LctCommon.latitude != null && LctCommon.longitude != null){
            // GeoPoint takes whole microdegrees: each coordinate is multiplied by 1E6 and
            // truncated by the int cast, so a latitude of 31.5 becomes 31500000.
            myLocation = new GeoPoint(((int)(LctCommon.latitude * 1E6)),((int)(LctCommon.longitude* 1E6)));
        }else{
            // With no stored coordinates the position comes from the location overlay, which may
            // not have a fix yet when read right after enabling. It is disabled at destroy.
            mMyLocation = new MyLocationOverlay(this, mapView);
            mMyLocation.enableMyLocation();
            myLocation = mMyLocation.getMyLocation();
        }

        //设置地图中心点
        MapController mMapController = mapView.getController();
        // The same point is used for the centre and for the marker, so both follow whichever
        // source was chosen above. With no point yet neither is set.
        if (myLocation != null) {
            mMapController.setCenter(myLocation);
        }
        // The zoom is applied even when no point was found, so the map still opens at level 14,
        // just without a new centre.
        mMapController.setZoom(14);
        mMarker = new MarkerOverlay();
        DrawableOption option=new DrawableOption();
        option.setAnchor(0.0f, 0.0f);
        mMarker.setPosition(myLocation);
        mMarker.setIcon(getResources().getDrawable(R.drawable.poiresult));
        mMarker.setTitle("我的位置1");
        if (myLocation != null) {
            mapView.addOverlay(mMarker);
        }
        //设置影像数据
        mapView.setSatellite(true);
        mapView.setPlaceName(false);
    }

    @Override
    protected void onDestroy() {
        if (mMyLocation != null) {
            mMyLocation.disableMyLocation();
        }
        super.onDestroy();
    }

}
