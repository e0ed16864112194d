/*
 * Finds the device position and hands it to one registered callback. getLngAndLat picks an enabled
 * provider, GPS first and network second, reports any last known fix through OnLocationResult,
 * then subscribes the shared locationListener so later fixes arrive through OnLocationChange. The
 * single instance keeps the manager and listener between calls, so removeListener must run on that
 * same instance to stop the updates getLngAndLat started.
 */
package com.alsabex.nj.sdgh.lct.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.util.List;

/**
 * @ClassName GPSUtils
 * @Description gps 工具类
 */
public class GPSUtils {
    private static final String TAG = "GPSUtils";
    private LocationManager locationManager;
    private Context mContext;
    private OnLocationResultListener mOnLocationListener;

    /**
     * Created lazily by getInstance; the first caller's Context is kept, and Context arguments
     * from later calls are ignored.
     */
    private static GPSUtils instance;

    private GPSUtils(Context context) {
        this.mContext = context;
    }

    public static GPSUtils getInstance(Context ctx) {
        if (instance == null) {
            instance = new GPSUtils(ctx);
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public String getLngAndLat(OnLocationResultListener locationResultListener) {
        // Replaces any earlier callback, so updates from a subscription started by an earlier call
        // now reach this caller instead.
        mOnLocationListener = locationResultListener;
        //获取地理位置管理器
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location location = null;
        String locationProvider;
        //获取Location
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            // Neither provider is enabled: the system location settings screen opens and no
            // updates are requested, so no callback fires for this call.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mContext.startActivity(intent);
            return null;
        }

        // Can be null, for example when the provider has had no fix yet; then only
        // onLocationChanged reports a position.
        location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            if (mOnLocationListener != null) {
                mOnLocationListener.OnLocationResult(location);
            }
        }

        //监视地理位置变化
        locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
        // Results come only through the callback; updates were requested at least 3000 ms and 1 m
        // apart.
        return null;
    }

    public LocationListener locationListener = new LocationListener() {
        //位置发生改变后调用
        public void onLocationChanged(Location location) {
            Log.d(TAG, "onLocationChanged: location=" + location);
            if (mOnLocationListener != null) {
                mOnLocationListener.OnLocationChange(location);
            }
        }

        //provider 被用户关闭后调用
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled: ");
        }

        //provider 被用户开启后调用
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled: ");
        }

        //provider 状态变化时调用
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged: ");
        }
    };

    public void removeListener() {
        Log.d(TAG, "removeListener: ");
        // locationManager is set only inside getLngAndLat, so calling this first does nothing.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }

    public interface OnLocationResultListener {
        void OnLocationResult(Location location);

        void OnLocationChange(Location location);
    }
}
