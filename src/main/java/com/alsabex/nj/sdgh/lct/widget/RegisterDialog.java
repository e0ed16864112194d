/*
 * Shows a dialog-styled screen with the text from the "content" extra and finishes itself from
 * either its close icon or its button; it takes the shared Retrofit instance from the application
 * object.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;

import retrofit2.Retrofit;

public class RegisterDialog extends AppBaseRetrofitActivity {


	@Override
	protected Retrofit setupRetrofit() {
		return ((LctApplication) getApplication()).retrofit;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.register_dialog;
	}

	@Override
	protected void setupView() {
		// The intent must carry a "content" extra, because toString is called on the extra
		// directly.
		String content = getIntent().getStringExtra("content").toString();
		TextView show_info_txt = (TextView) findViewById(R.id.show_info_txt);
		show_info_txt.setText(content);
		ImageView show_info_del = (ImageView) findViewById(R.id.show_info_del);
		show_info_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RegisterDialog.this.finish();
			}
		});
		TextView show_info_btn = (TextView) findViewById(R.id.show_info_btn);
		show_info_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RegisterDialog.this.finish();
			}
		});
		// Outside taps no longer finish the activity, so the icon and the button are the ways to
		// close it.
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void initializData() {

	}
}
