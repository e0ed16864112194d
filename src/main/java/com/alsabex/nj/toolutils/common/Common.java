/*
 * Two static helpers: one makes the status bar transparent on Android 5.0 and later, the other
 * tests a string for null or whitespace-only content.
 */
package com.alsabex.nj.toolutils.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 公共工具方法
 */
public class Common {

    /**
     * 设置状态栏无颜色（透明），仅在Android 5.0及以上生效
     */
    public static void setStatusBarNoColor(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor has an effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 判断字符串是否为空（null或只含空白）
     */
    public static boolean stringIsNull(String str) {
        // For example, "  " gives true and " a " gives false.
        return str == null || str.trim().length() == 0;
    }
}
