/*
 * Shows a payment-success countdown and then returns the user to the order page. Once
 * initializData schedules the timer, the TimerTask wakes every 1.5 s and posts a tick to the UI
 * thread. Each tick lowers recLen and rewrites the message; when recLen drops below zero it
 * cancels the timer, finishes this activity, opens OrderPage and sends what=1 messages to the
 * OrderPage and HomeMenu handlers. The hidden navigation buttons and the swallowed back key leave
 * the countdown as the only way off the screen, and onDestroy cancels the timer so no tick runs
 * afterwards.
 */
package com.alsabex.nj.sdgh.lct.activity.payment;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.widget.NavigationBar;
import com.alsabex.nj.toolutils.base.activity.ActivityManager;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Retrofit;

public class PaymentResult extends AppBaseRetrofitActivity {

    private static final String TAG = "PaymentResult";
    private TextView             payWattingContent;
    private Timer                timer              = new Timer();
    /**
     * Seconds left in the countdown; each tick decrements it before displaying it, so the first
     * message shows 9 rather than 10.
     */
    private int                  recLen             = 10;

    private TimerTask            task               = new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            // TimerTask.run executes on the Timer's own thread,
                                                            // and views may only be changed on the UI thread, so
                                                            // the tick body is posted there.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    recLen--;
                                                                    payWattingContent.setText("您已支付成功，" + recLen + "秒后，系统自动跳转!");
                                                                    // Ticks 1 to 10 show 9 down to 0; tick 11 sets
                                                                    // recLen to -1, briefly writes that value, then ends
                                                                    // the countdown. That is about 1.5 s + 10 × 1.5 s =
                                                                    // 16.5 s after initializData.
                                                                    if (recLen < 0) {
                                                                        timer.cancel();
                                                                        payWattingContent.setVisibility(View.GONE);
                                                                        // 关闭当前页面
                                                                        ActivityManager.finishActivityByName(PaymentResult.class
                                                                                .getName());
                                                                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities
                                                                        // sitting above an existing OrderPage in the task,
                                                                        // so the user lands on it rather than on screens
                                                                        // stacked over it.
                                                                        Intent intentFile = new Intent(PaymentResult.this,
                                                                                OrderPage.class);
                                                                        intentFile
                                                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        startActivity(intentFile);
                                                                        // Both handlers get a message with what = 1 right
                                                                        // after OrderPage is started; the handlers decide
                                                                        // what that code means.
                                                                        Message msgOrderItem = new Message();
                                                                        msgOrderItem.what = 1;
                                                                        OrderPage.getMainHandler().sendMessage(msgOrderItem);
                                                                        Message msgMenuItem = new Message();
                                                                        msgMenuItem.what = 1;
                                                                        HomeMenu.getMainHandler().sendMessage(msgMenuItem);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    };

    private NavigationBar        navBar;

    @Override
    protected Retrofit setupRetrofit() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_payment_result;
    }

    @Override
    protected void setupView() {
        navBar = (NavigationBar) findViewById(R.id.payment_result_navbar);
        // With back and home hidden and the back key consumed in onKeyDown, the user cannot leave
        // before the countdown ends.
        navBar.getBack().setVisibility(View.INVISIBLE);
        navBar.getHome().setVisibility(View.INVISIBLE);
        navBar.setTitle("支付结果");
        payWattingContent = (TextView) findViewById(R.id.payWattingContent);
    }

    @Override
    protected void initializData() {
        // The first tick fires 1.5 s after initialization, then one every 1.5 s until recLen goes
        // negative.
        timer.schedule(task, 1500, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task = null;
        }
        // Cancelling here stops further ticks from running against a destroyed activity; the null
        // check avoids a second cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the system never closes the screen; other keys
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
