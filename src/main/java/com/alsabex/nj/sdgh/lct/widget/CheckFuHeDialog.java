/*
 * Shows a fixed message layout whose confirm button closes the screen through ActivityManager by
 * class name. It sets no outside-touch or back-key handling of its own, unlike LoginActivateDialog
 * and CheckStatusDialog.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseActivity;

/**
 * @packName com.alsabex.nj.sdgh.lct.widget
 */
public class CheckFuHeDialog extends AppBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ship_fuhe_dialog;
    }

    private TextView tv_confirm;

    @Override
    protected void initializData() {

    }

    @Override
    protected void setupView() {
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.finishActivityByName(CheckFuHeDialog.class.getName());
            }
        });
    }

    @Override
    protected void handleOtherMessage(Message message) {

    }
}
