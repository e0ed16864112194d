/*
 * Registers a location listener through GPSUtils and copies each reported position into static
 * fields on LctCommon. onStartCommand can run many times, and the listening flag keeps
 * startLocation running on each start until one registration succeeds.
 */
package com.alsabex.nj.sdgh.lct.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.tools.GPSUtils;

/**
 * 定位服务：由登录页启动，用 GPSUtils 取得位置并保存到 LctCommon.latitude / longitude
 */
public class GPSService extends Service {
    private static final String TAG = "GPSService";

    /**
     * 是否已注册定位监听；没有定位权限时为 false，下次启动服务时再试
     */
    private boolean listening = false;

    /**
     * Binding is not supported; the service is only started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 登录页每次 onResume 都会启动本服务，只在尚未注册成功时注册，
        // 避免重复抢走 GPSUtils 唯一的监听（DynamicService 也用它）
        if (!listening) {
            startLocation();
        }
        // If the system kills the process, the service is not recreated; the next start registers
        // the listener again.
        return START_NOT_STICKY;
    }

    private void startLocation() {
        try {
            GPSUtils.getInstance(getApplicationContext()).getLngAndLat(new GPSUtils.OnLocationResultListener() {
                @Override
                public void OnLocationResult(Location location) {
                    savePosition(location);
                }

                @Override
                public void OnLocationChange(Location location) {
                    savePosition(location);
                }
            });
            // Reached only when getLngAndLat returns without throwing. A permission or settings
            // failure therefore leaves the flag false, and the next start retries.
            listening = true;
        } catch (SecurityException e) {
            //没有定位权限
            Log.d(TAG, "startLocation: " + e);
        } catch (AndroidRuntimeException e) {
            //无可用定位时 GPSUtils 从非 Activity 上下文打开定位设置页失败
            Log.d(TAG, "startLocation: " + e);
        }
    }

    /**
     * 保存当前位置，空位置忽略
     */
    private void savePosition(Location location) {
        if (location != null) {
            // Latitude and longitude are written in two separate assignments, so a reader on
            // another thread could see one updated before the other.
            LctCommon.latitude = location.getLatitude();
            LctCommon.longitude = location.getLongitude();
            Log.d(TAG, "savePosition: latitude=" + LctCommon.latitude + ", longitude=" + LctCommon.longitude);
        }
    }
}
