/*
 * Static helpers for short toasts and one shared progress dialog. showProgressDialog stores the
 * dialog it creates in the static progressDialog field. dismissProgressDialog and isShowingDialog
 * act on whatever that field last held, so only the most recent dialog is tracked.
 */
package com.alsabex.nj.sdgh.lct.common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
* @Description:  显示浮层类
*/
@SuppressWarnings("deprecation")
public class DialogUtils {
	
	private static final String TAG = "DialogUtils";

	/**
	 * Null until the first showProgressDialog call. Dismissing does not clear it, so afterwards
	 * isShowingDialog reports false through isShowing().
	 */
	protected static ProgressDialog progressDialog;

    /**
     * 显示文字内容的Toast
     * 
     * @param context
     * @param content
     */
    @SuppressLint("WrongConstant")
    public static void show(final Context context, final String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 关闭进度框
     */
    public static void dismissProgressDialog() {
    	if(progressDialog!=null){
    		progressDialog.dismiss();
    	}
       
    }

    /**
     * 显示一个不可回退的进行中
     * 
     * @param context
     *            上下文对象
     * @param title
     *            标题
     * @param content
     *            内容加载中。。。
     */
    public static void showProgressDialog(Context context, String title, String content){
        Log.d(TAG,"showProgressDialog: content=" + content);
        // Indeterminate and not cancelable, so the user cannot back out of it.
        progressDialog = ProgressDialog.show(context, title, content, true, false);
        progressDialog.show();
    }

    public static boolean isShowingDialog(){
        if(progressDialog != null){
            return progressDialog.isShowing();
        }
        return false;
    }



}
