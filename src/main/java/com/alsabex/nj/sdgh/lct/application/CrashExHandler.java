/*
 * Gives the crash-handler base class the app-name string id and opens CrashDialog, passing the log
 * path in the "filePath" extra that the dialog reads.
 */
package com.alsabex.nj.sdgh.lct.application;

import android.content.Context;
import android.content.Intent;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.toolutils.exception.CrashHandler;

/**
 * 捕获到异常应用记录并跳转到对话框页面
 */
public class CrashExHandler extends CrashHandler{
	/*
	 * @see com.alsabex.nj.toolutils.exception.CrashHandler#getFilePage()
	 */
	@Override
	protected int getFilePage() {
		return R.string.app_name;
	}

	/*
	 * @see com.alsabex.nj.toolutils.exception.CrashHandler#DialogActivity(java.lang.String, android.content.Context)
	 */
	@Override
	protected void DialogActivity(String filePath, Context context) {

		Intent crashIntent = new Intent(context,CrashDialog.class);
		crashIntent.putExtra("filePath", filePath);
		// NEW_TASK is needed to start an activity from a context that is not an Activity.
		crashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		context.startActivity(crashIntent);
	}

	
}
