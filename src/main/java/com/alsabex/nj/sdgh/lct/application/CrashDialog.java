/*
 * Crash screen opened with the crash log's path in the "filePath" extra. setupView reads that
 * extra and shows a fixed apology message, and initializData opens the "baseTest" database. When
 * handleOtherMessage receives a message whose what equals SAVE_UPLOAD, it shows an upload-success
 * toast and ends the process two seconds later.
 */
package com.alsabex.nj.sdgh.lct.application;

import android.content.Intent;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.toolutils.base.activity.AppBaseActivity;
import com.alsabex.nj.toolutils.datastore.Database;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 捕获到异常之后的对话框页面
 */
public class CrashDialog extends AppBaseActivity{

	private Button submit, cancel;
	private TextView content;
	private Database database;
	private Intent intent;
	/**上传日志*/
	private static int	SAVE_UPLOAD	   = 10000;
	/** 日志路径*/
	private String filePath;
	private SimpleDateFormat formatSS = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/*
	 * @see com.alsabex.nj.toolutils.base.activity.AppBaseActivity#setupView()
	 */
	@Override
	protected void setupView() {
			intent = getIntent();
			// The extra must be present, because new File(filePath) throws a NullPointerException
			// on null.
			filePath = intent.getStringExtra("filePath");
			content = (TextView)findViewById(R.id.content);
			File file = new File(filePath);
			String text = "系统异常，请联系管理员！"
							+ "对给您带来的不便，表示深深的抱歉！";
			content.setText(text);
	}

	/*
	 * @see com.alsabex.nj.toolutils.base.activity.AppBaseActivity#initializData()
	 */
	@Override
	protected void initializData() {
			database = Database.getDatabase( this, "baseTest");
	}
	
	/*
	 * @see com.alsabex.nj.toolutils.base.activity.AppBaseActivity#handleOtherMessage(android.os.Message)
	 */
	@Override
	protected void handleOtherMessage(Message msg) {
			// Once the upload succeeds, the whole process is killed instead of returning to the
			// crashed app, after the toast has had time to show.
			if (msg.what == SAVE_UPLOAD) {
				ActivityUtils.show(this, "上传成功！");
				// Posting through the content view runs the kill on the UI thread after 2000 ms.
				content.postDelayed(new Runnable() {
					@Override
					public void run() {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, 2000);
			}
	}

	/*
	 * @see com.alsabex.nj.toolutils.base.activity.AppBaseActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.crash_dialog;
	}

}
