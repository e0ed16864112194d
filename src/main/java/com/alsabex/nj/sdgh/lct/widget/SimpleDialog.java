/*
 * Shows a message with its send time and title, highlights the three characters around the "号闸"
 * marker in red, and marks the matching local records as read. setupView reads the extras and
 * creates the InfoService; initializData then loads TDxx rows by xxId from the LCT_DATA database,
 * sets each unread one to state "1" and calls saveRead for it, which reports the read to the
 * server on an IO thread and handles the reply on the main thread.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.entiy.HttpRequst;
import com.alsabex.nj.sdgh.lct.entiy.TDxx;
import com.alsabex.nj.sdgh.lct.service.InfoService;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.base.entiy.ApiException;
import com.alsabex.nj.toolutils.common.BaseObserver;
import com.alsabex.nj.toolutils.datastore.Database;
import com.alsabex.nj.toolutils.utils.ActivityUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class SimpleDialog extends AppBaseRetrofitActivity {

	private static final String TAG = "SimpleDialog";
	private Intent intent;
	/**
	 * These start as empty strings but are replaced in setupView by getStringExtra, which yields
	 * null for any extra the intent lacks.
	 */
	private String flag = "", title = "", fssj = "", xxId = "";
	private Database database;
	private InfoService infoService;
	private List<TDxx> tDxxes;
	private static final int SVAE_READ = 264;

	@Override
	protected Retrofit setupRetrofit() {
		return ((LctApplication) getApplication()).retrofit;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.common_dialog;
	}

	@Override
	protected void setupView() {
		infoService = retrofit.create(InfoService.class);
		// An empty BitmapDrawable draws nothing, so the window paints no background of its own
		// behind the layout.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		intent = getIntent();
		final String content = intent.getStringExtra("content");
		flag = intent.getStringExtra("flag");
		title = intent.getStringExtra("title");
		fssj = intent.getStringExtra("fssj");
		xxId = intent.getStringExtra("xxId");
		TextView message_sj = (TextView) findViewById(R.id.message_sj);
		message_sj.setText(fssj);
		TextView message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText(title);
		TextView mTextView = (TextView) findViewById(R.id.show_info_txt);
		//字符串色彩显示
		Log.d(TAG, "setupView: content=" + content);
		try {
			// midStr is the character before the first "号闸" plus the marker itself; for "AB3号闸CD",
			// pos is 3, midStr is "3号闸", startStr is "AB" and end is "CD", so only "3号闸" turns
			// red.
			if (content.contains("号闸")) {
				int pos = content.indexOf("号闸");
				String midStr = content.substring(pos - 1, pos + 2);
				// indexOf finds the first occurrence, so startPos equals pos - 1 here, and the
				// slicing below removes exactly the three highlighted characters.
				int startPos = content.indexOf(midStr);
				String startStr = content.substring(0, startPos);
				String end = content.substring(startPos + 3, content.length());
				mTextView.setText(Html.fromHtml(startStr + "<font color=\'#FF0000\'>" + midStr + "</font>" + end));
			} else {
				mTextView.setText(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView show_info_btn = (TextView) findViewById(R.id.show_info_btn);
		show_info_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A flag of "1" opens HomeMenu before the dialog closes; any other value,
				// including null, only closes it.
				if ("1".equals(flag)) {
					Intent intent = new Intent(SimpleDialog.this, HomeMenu.class);
					startActivity(intent);
				}
				ActivityManager.finishActivityByName(SimpleDialog.class.getName());
			}
		});
		ImageView show_info_del = (ImageView) findViewById(R.id.show_info_del);
		show_info_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SimpleDialog.this.finish();
			}
		});
	}

	@Override
	protected void initializData() {
		// Uses xxId and infoService from setupView, so it must run after that method.
		database = Database.getDatabase(this, "LCT_DATA");
		tDxxes = database.getInfoByKey(TDxx.class, "XXID", xxId);
		for (TDxx tDxx : tDxxes) {
			if (tDxx.getState().equals("0")) {
				tDxx.setState("1");
				database.updateInfo(tDxx);
				// One server call is made per unread record, so several unread rows with the same
				// XXID send the same request several times.
				saveRead();
			}
		}

	}

	/**
	 * 更改短信状态到服务器
	 */
	private void saveRead() {
		final Map<String, String> map = new HashMap<>();
		map.put("xxId", xxId);
		// String.valueOf turns a missing cbId into the text "null" rather than a null map value.
		map.put("cbId", String.valueOf(LctCommon.SHIP_INFO.get("cbId")));
		Observable<HttpRequst<String>> observable = infoService.saveDxxDetailByDxxId(map);
		BaseObserver<HttpRequst<String>> observer = new BaseObserver<HttpRequst<String>>() {
			@Override
			protected String getUrl() {
				return "data/dzsb/saveDxxDetailByDxxId";
			}

			@Override
			protected String getFun() {
				return "saveRead";
			}

			@Override
			protected Context getActivityContext() {
				return SimpleDialog.this;
			}

			@Override
			protected void handleException(ApiException e) {
				LctCommon.throwExce(e);
				ActivityUtils.show(SimpleDialog.this, SimpleDialog.this.getString(R.string.error));
			}

			@Override
			protected void updateUI(HttpRequst<String> o) throws Exception {
				String code = o.getCode();
				String msg = o.getMsg();
				// Any code other than "0000" shows the server's msg as a toast; a success shows
				// nothing.
				if (!"0000".equals(code)) {
					ActivityUtils.show(SimpleDialog.this.getApplicationContext(), msg);
				}
			}
		};
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}
}
