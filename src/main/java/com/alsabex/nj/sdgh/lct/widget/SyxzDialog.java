/*
 * Shows the HTML-formatted "content" extra under the "title" extra in a scrollable dialog, closed
 * either by its button through ActivityManager or by its close icon through finish.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseActivity;

/**
 * 适用性证书dialog
 */
public class SyxzDialog extends AppBaseActivity {

    private Intent intent;
    private String title = "";

    @Override
    protected int getLayoutId() {
        return R.layout.syxz_dialog;
    }

    @Override
    protected void setupView() {
        // An empty BitmapDrawable draws nothing, leaving the window without a background of its
        // own.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // The height is the default display's height in pixels and is compared below as an exact
        // value.
        int height = wm.getDefaultDisplay().getHeight();
        ScrollView show_info_scroll = (ScrollView) findViewById(R.id.show_info_scroll);
        //设置show_info_scroll的大小
        ViewGroup.LayoutParams params =show_info_scroll.getLayoutParams();
        // Only a display exactly 1920 pixels tall caps the scroll view at 1000 pixels; at any
        // other height, such as 1280 or 2340, the layout's own height is kept.
        if(height == 1920){
            params.height=1000;
        }
        // Setting the params again makes the changed height take effect.
        show_info_scroll.setLayoutParams(params);
        intent = getIntent();
        final String content = intent.getStringExtra("content");
        title = intent.getStringExtra("title");

        TextView message_title = (TextView) findViewById(R.id.message_title);
        message_title.setText(title);

        TextView mTextView = (TextView) findViewById(R.id.show_info_txt);
        // Html.fromHtml parses tags in content, so markup such as <br> or <b> is rendered rather
        // than shown literally.
        mTextView.setText(Html.fromHtml(content));

        TextView show_info_btn = (TextView) findViewById(R.id.show_info_btn);
        show_info_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.finishActivityByName(SyxzDialog.class.getName());
            }
        });
        ImageView show_info_del = (ImageView) findViewById(R.id.show_info_del);
        show_info_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyxzDialog.this.finish();
            }
        });


    }

    @Override
    protected void initializData() {

    }

    @Override
    protected void handleOtherMessage(Message msg) {

    }
}
