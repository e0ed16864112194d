/*
 * Shows a just-paid order and offers two ways out. setupView finds the views and wires the
 * buttons, and initializData then fills the text fields from the TOrder in the "order" extra, so
 * it needs those views first. The query button returns result code 1002 to the starting activity
 * and closes this page; the return button and the back key both go to HomeMenu through backMain,
 * guarded by a static counter that onResume resets.
 */
package com.alsabex.nj.sdgh.lct.activity.payment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.application.LctApplication;
import com.alsabex.nj.sdgh.lct.entiy.TOrder;
import com.alsabex.nj.toolutils.base.activity.AppBaseRetrofitActivity;
import com.alsabex.nj.toolutils.common.Common;

import retrofit2.Retrofit;

/**
 * @ClassName:OrderPaySuccessPage
 * @Function：交易成功页面功能管理
 */
public class OrderPaySuccessPage extends AppBaseRetrofitActivity {
    private TextView order_successful_amount;
    private TextView order_successful_createtime;
    private TextView order_successful_payee;
    private TextView order_successful_remarks;
    private TextView order_successful_no;
    private ImageView order_successful_query;
    private ImageView order_successful_return;
    /**
     * Static, so shared by all instances; backMain sets it to 1, so only the first return in each
     * showing has an effect.
     */
    private static int clickTimes = 0;
    private static final int MSG_HANDLE_INIT_DATA = 1;
    private static final int MSG_HANDLE_RETURN_MAIN = 2;
    private static final int MSG_HANDLE_RETURN_ORDER_DETAILS = 3;


    @Override
    protected void onResume() {
        super.onResume();
        // 静态计数需在每次显示时复位，否则之后的返回操作全部失效
        clickTimes = 0;
    }

    @Override
    protected Retrofit setupRetrofit() {
        return ((LctApplication) getApplication()).retrofit;
    }

    @Override
    protected int getLayoutId() {
        Common.setStatusBarNoColor(this);
        return R.layout.activity_order_successful_page;
    }

    @Override
    protected void initializData() {
        // Expects a TOrder under "order"; its strings are shown as given.
        TOrder order = (TOrder) getIntent().getSerializableExtra("order");
        order_successful_amount.setText(order.getAmount());
        order_successful_payee.setText(order.getPayeeName());
        order_successful_no.setText(order.getOrderNo());
        order_successful_createtime.setText(order.getCreateTime());
        order_successful_remarks.setText(order.getRemarks());
    }

    @Override
    protected void setupView() {
        order_successful_amount = (TextView) findViewById(R.id.order_successful_amount);
        order_successful_payee = (TextView) findViewById(R.id.order_successful_payee);
        order_successful_no = (TextView) findViewById(R.id.order_successful_no);
        order_successful_createtime = (TextView) findViewById(R.id.order_successful_createtime);
        order_successful_remarks = (TextView) findViewById(R.id.order_successful_remarks);
        order_successful_query = (ImageView) findViewById(R.id.order_successful_query);
        order_successful_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentImage = new Intent(OrderPaySuccessPage.this,OrderPayPage.class);
                // The caller receives result code 1002 with this intent only as result data; the
                // intent is not started here.
                setResult(1002,intentImage);
                finish();
            }
        });
        order_successful_return = (ImageView) findViewById(R.id.order_successful_return);
        order_successful_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backMain();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backMain();
    }

    private synchronized void backMain() {
        if (clickTimes == 0) {
            clickTimes++;
            Intent intent = new Intent(this, HomeMenu.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing HomeMenu in the
            // task, so the user lands back on it instead of stacking another copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

}
