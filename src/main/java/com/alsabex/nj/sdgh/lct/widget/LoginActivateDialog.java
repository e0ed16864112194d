/*
 * Shows a fixed modal message whose only way out here is the confirm button, which closes the
 * screen through ActivityManager by class name. Outside taps are disabled with
 * setFinishOnTouchOutside(false), and dispatchKeyEvent swallows the back key.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseActivity;

/**
 * @packName com.alsabex.nj.sdgh.lct.widget
 */
public class LoginActivateDialog extends AppBaseActivity {
    private static final String TAG = "LoginActivateDialog";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ship_activate_dialog;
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
                ActivityManager.finishActivityByName(LoginActivateDialog.class.getName());
            }
        });
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void handleOtherMessage(Message message) {

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true for both the press and the release of back stops the activity from
        // handling it, so back never closes this screen; every other key passes through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
