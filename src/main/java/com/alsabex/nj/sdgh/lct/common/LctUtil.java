/*
 * Static helpers: a one-second click throttle shared across the whole app, and a SIM serial lookup
 * that never returns null.
 */
package com.alsabex.nj.sdgh.lct.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 工具类：防止重复点击、获取SIM卡序列号
 */
public class LctUtil {

    private static final String TAG = "LctUtil";

    /**
     * 两次点击的最小间隔（毫秒）
     */
    private static final long CLICK_INTERVAL = 1000;

    /**
     * 上一次被放行（返回 false）的点击时间
     */
    private static long lastClickTime = 0;

    /**
     * 是否重复点击
     *
     * @return true：距上一次放行的点击不足1秒，本次忽略；false：放行并记下本次时间
     */
    public static synchronized boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: a click is let through at 5000, one at 5600 is rejected because 600 is less
        // than 1000, and one at 6000 passes. Rejected clicks do not move the window. The method is
        // synchronized because the field is shared static state.
        if (lastClickTime != 0 && time - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 获取SIM卡序列号
     *
     * @param context 上下文
     * @return SIM卡序列号；无SIM卡或无权限时返回 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getTelephoneSIMId(Context context) {
        String simId = null;
        try {
            // A null TelephonyManager, a null serial or a SecurityException all end in an empty
            // string, and the exception is only logged.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                simId = telephonyManager.getSimSerialNumber();
            }
        } catch (SecurityException e) {
            //没有读取手机状态的权限
            Log.d(TAG, "getTelephoneSIMId: " + e);
        }
        return simId == null ? "" : simId;
    }
}
