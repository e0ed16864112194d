/*
 * Static helpers for short toasts and for one shared, non-cancelable, indeterminate progress
 * dialog, which each show variant replaces and which dismissProgressDialog closes.
 */
package com.alsabex.nj.toolutils.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * @Description: 显示浮层类（Toast 和进度框）
 */
@SuppressWarnings("deprecation")
public class ActivityUtils {

    /**
     * 整个应用共用一个进度框；显示新的进度框前先关闭旧的，dismissProgressDialog 关闭当前这个
     */
    private static ProgressDialog progressDialog;

    /**
     * 显示文字内容的Toast
     *
     * @param context
     * @param content
     */
    @SuppressLint("WrongConstant")
    public static void show(final Context context, final String content) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示加载中的进度框
     */
    public static void showProgressDialog(Context context) {
        showProgressDialog(context, "正在加载…");
    }

    /**
     * 显示登录中的进度框
     */
    public static void showProgressDialogLogin(Context context) {
        showProgressDialog(context, "正在登录…");
    }

    /**
     * 显示提交中的进度框
     */
    public static void showProgressDialogSubmit(Context context) {
        showProgressDialog(context, "正在提交…");
    }

    /**
     * 显示下载更新中的进度框
     */
    public static void showProgressDialogUpdate(Context context) {
        showProgressDialog(context, "正在下载…");
    }

    /**
     * 关闭进度框
     */
    public static void dismissProgressDialog() {
        // 还没有显示过进度框时也可以调用
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // 所属页面已经关闭时 dismiss 会抛异常，此时进度框已随页面消失
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so the next call does not touch the dead dialog
            // again.
            progressDialog = null;
        }
    }

    /**
     * 显示一个不可回退的进度框，直到 dismissProgressDialog 被调用
     *
     * @param context 上下文对象（须为Activity）
     * @param content 内容
     */
    private static void showProgressDialog(Context context, String content) {
        // Closing first keeps at most one dialog open; otherwise the old one would stay on screen
        // with nothing left to dismiss it.
        dismissProgressDialog();
        // No title, indeterminate true, cancelable false: the back key cannot close it.
        progressDialog = ProgressDialog.show(context, null, content, true, false);
    }
}
