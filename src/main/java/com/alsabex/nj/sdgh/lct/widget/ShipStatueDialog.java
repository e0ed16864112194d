/*
 * Displays the message from the "msg" extra and, on confirm, reports RESULT_OK to the caller
 * before closing itself by class name through ActivityManager; outside taps do not dismiss it.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseActivity;

public class ShipStatueDialog extends AppBaseActivity {

    private TextView tv_content;
    private TextView tv_confirm;
    private static final String TAG = "BlacklistDialog";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ship_statue_dialog;
    }

    @Override
    protected void setupView() {
        Log.d(TAG, "setupView: 进入  ShipStatueDialog..........");
        String msg = getIntent().getStringExtra("msg");
        tv_content = (TextView) findViewById(R.id.tv_content);
        // Concatenating with an empty string turns a missing extra into the literal text "null"
        // instead of passing null to setText.
        tv_content.setText(""+msg);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ShipStatueDialog finish ...");
                Intent intent = new Intent();
                // The result must be set before the activity finishes, or the caller will not
                // receive RESULT_OK; the empty intent carries no extra data.
                setResult(RESULT_OK,intent);
                ActivityManager.finishActivityByName(ShipStatueDialog.class.getName());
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
}
