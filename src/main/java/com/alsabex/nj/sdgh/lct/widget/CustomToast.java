package com.alsabex.nj.sdgh.lct.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 自定义提示：显示一段文字的Toast
 */
public class CustomToast {

    private Context context;

    private String text;

    private int duration;

    /**
     * @param context  上下文
     * @param text     提示文字
     * @param duration 显示时长 Toast.LENGTH_SHORT / Toast.LENGTH_LONG
     */
    public CustomToast(Context context, String text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    /**
     * 显示提示，须在有 Looper 的线程（主线程）调用
     */
    public void showToast() {
        // Each call creates a new Toast. Repeated calls queue one after another instead of
        // replacing the toast already shown.
        Toast.makeText(context, text, duration).show();
    }
}
