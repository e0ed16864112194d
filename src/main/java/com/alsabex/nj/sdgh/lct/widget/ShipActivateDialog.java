/*
 * Shows a blocking notice whose confirm button hands the LoginActivity simple name to
 * ActivityManager.goMenu; setupView wires that button and turns off dismissal by outside tap,
 * while dispatchKeyEvent consumes the back key.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.LoginActivity;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseActivity;

public class ShipActivateDialog extends AppBaseActivity {

    private TextView tv_confirm;
    private static final String TAG = "ShipActivateDialog";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ship_activate_dialog;
    }

    @Override
    protected void setupView() {
        Log.d(TAG, "setupView: 进入  ShipActivateDialog..........");

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the simple class name, not the fully qualified name that the other
                // dialogs give to finishActivityByName.
                ActivityManager.goMenu(LoginActivity.class.getSimpleName());
            }
        });
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initializData() {

    }

    @Override
    protected void handleOtherMessage(Message msg) {

    }

    /**
     * Only the key code is checked, so both the down and the up event of back are consumed, and
     * every other key goes through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallow the back key so the dialog cannot be dismissed with it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
