/*
 * Takes a ship account's orders from the main menu through the order list, the pay page, the
 * invoice choice, the payment channels and the bank web page, checking what the server's store
 * holds after each step. The helpers chain screens the way a user would: log in, tap the orders
 * menu entry, tap a row's pay button, and build each started activity from its intent. To drive
 * the return from a web page or a channel, the payment screen is paused and stopped while the
 * other screen runs, then restarted and resumed, and the checks that follow look at what it did on
 * its return. Tests that change an order or a route in the store undo it in a finally block, so
 * later tests see the original data.
 */
package com.alsabex.nj.sdgh.lct.activity.payment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alsabex.nj.sdgh.lct.AppTestBase;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.activity.other.FpPage;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.common.LctUtil;
import com.alsabex.nj.sdgh.lct.entiy.TOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mpmview.MpmViewServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends AppTestBase {

    /** Logs in as ship 1001 and taps the orders entry of the main menu. */
    static OrderPage openOrders() throws Exception {
        // a finger on the screen: windows open in touch mode, as on a phone (a fling keeps its place)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Ship accounts log in with the login_cm type; the grid is searched only after its adapter
        // has items.
        HomeMenu menu = loginAs(R.id.login_cm, "lujining1001", "123456");
        final GridView grid = menu.findViewById(R.id.home_menu_grid);
        waitUntil(() -> grid.getAdapter().getCount() > 0);
        // Every item equal to the orders code is clicked; a null view is passed because only the
        // position is given to performItemClick here.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (LctConstant.MENU_CODE_ZFJL.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
            }
        }
        return open(menu, OrderPage.class);
    }

    /** Taps the pay button of the given row (an unpaid order) of the orders. */
    static OrderPayPage openPayPage(OrderPage page, int row) throws Exception {
        // row is a child index among the laid-out rows, not an adapter position, so only rows
        // currently on screen can be reached.
        final ListView list = page.findViewById(R.id.order_listview_id);
        waitUntil(() -> list.getAdapter() != null);
        list.getChildAt(row).findViewById(R.id.order_pay_btn).performClick();
        return open(page, OrderPayPage.class);
    }

    /** Flings the list to its end, as a finger does, and lets the fling come to rest. */
    static void flingToEnd(ListView list) {
        // A large positive velocity carries the list past its end; idling the main looper for two
        // seconds lets the fling animation run to its end.
        list.fling(50000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** Taps "next" on the payment screen, past the double-click guard. */
    static void tapNext(PaymentActivity payment) throws Exception {
        // Setting the static lastClickTime to 0 makes the last click look long ago, so each call
        // counts as a fresh tap.
        Field lastClick = LctUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        payment.findViewById(R.id.payment_rl_next).performClick();
    }

    /** The bank's page goes on to its success page, which closes the web screen. */
    static void bankPageSucceeds(WebViewActivity web) {
        WebView view = web.findViewById(R.id.vebview_nonghang);
        // Giving the success URL to the page's WebViewClient makes the web screen finish, as the
        // assertions after each call check.
        shadowOf(view).getWebViewClient().shouldInterceptRequest(view, server.baseUrl() + "pay/page/success");
    }

    @Test
    public void orderListLoadsPagesOnScrollingOpensOrdersAndReloads() throws Exception {
        OrderPage page = openOrders();
        final ListView list = page.findViewById(R.id.order_listview_id);
        waitUntil(() -> list.getAdapter() != null);
        // 10 orders and the row that loads more
        assertEquals(11, list.getAdapter().getCount());
        flingToEnd(list);
        // Reaching the load-more row fetches the second page: 12 orders plus that row make 13, and
        // the new orders sit at positions 10 and 11.
        waitUntil(() -> list.getAdapter().getCount() == 13);
        assertEquals("ZF202406180012", ((TOrder) list.getAdapter().getItem(11)).getOrderNo());
        // an unpaid order of the second page opens for payment
        list.getChildAt(10 - list.getFirstVisiblePosition()).findViewById(R.id.order_pay_btn).performClick();
        assertEquals("ZF202406190011", text(open(page, OrderPayPage.class), R.id.order_no));
        flingToEnd(list);
        // The next fling to the end finds no further page, and the footer's load-more text turns
        // into the no-more-orders string.
        final TextView more = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.load_more);
        waitUntil(() -> more.getVisibility() == View.VISIBLE && page.getString(R.string.order_none).equals(more.getText().toString()));
        // up to the top and down again: the last row shows no order
        list.fling(-50000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        flingToEnd(list);
        // After flinging to the top and back, the last row's order info is hidden, so that row is
        // the footer and not an order.
        assertEquals(View.GONE, list.getChildAt(list.getChildCount() - 1).findViewById(R.id.order_info).getVisibility());

        // Tapping an order row opens OrderPayPage as a detail view: order-info title, payment
        // method and invoice fields filled in, and the pay controls and channel group both gone.
        list.performItemClick(null, 2, 2);
        OrderPayPage detail = open(page, OrderPayPage.class);
        assertEquals(page.getString(R.string.order_title_orderinfo), text(detail, R.id.txt_title));
        assertEquals("ZF202406270003", text(detail, R.id.order_no));
        assertEquals("农业银行", text(detail, R.id.zffs_text));
        assertEquals("是", text(detail, R.id.fp_syyp));
        assertEquals("济宁市顺达航运有限公司", text(detail, R.id.fp_show_mc_text));
        assertEquals(View.GONE, detail.findViewById(R.id.order_pay_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.radio_group).getVisibility());

        // a payment made elsewhere asks the list to reload: it starts again from its first page
        OrderPage.getMainHandler().sendEmptyMessage(OrderPage.NOTICE_ORDER_PAGE_UPDATE);
        // The count returning to 11 shows the second page was dropped, and position 0 is again the
        // first page's first order.
        waitUntil(() -> list.getAdapter().getCount() == 11);
        assertEquals("ZF202406290001", ((TOrder) list.getAdapter().getItem(0)).getOrderNo());
    }

    @Test
    public void payingAnOrderPicksAnInvoiceAndReportsWhatTheServerHolds() throws Exception {
        // The store's order map is fetched first, so the assertions after the pay tap can read it
        // and the finally block can restore it whatever fails in between.
        Map<String, Object> order = server.store().order("ZF202406290001");
        try {
            OrderPage page = openOrders();
            OrderPayPage pay = openPayPage(page, 0);
            assertEquals(pay.getString(R.string.order_title_payinfo), text(pay, R.id.txt_title));
            // Amounts are shown with two decimals, and the total also has a currency sign.
            assertEquals("¥330.00", text(pay, R.id.order_total_amount));
            ListView fees = pay.findViewById(R.id.order_details);
            assertEquals(2, fees.getAdapter().getCount());
            View fee = fees.getAdapter().getView(0, null, fees);
            assertEquals("过闸费", ((TextView) fee.findViewById(R.id.item_key)).getText().toString());
            assertEquals("310.00", ((TextView) fee.findViewById(R.id.item_value)).getText().toString());

            // Choosing yes and tapping the invoice row starts FpPage with type "0"; picking its
            // first row sends the invoice title back to the pay page through receiveResult.
            pay.findViewById(R.id.yes).performClick();
            pay.findViewById(R.id.fp_layout).performClick();
            Intent pick = nextStarted(pay);
            assertEquals("0", pick.getStringExtra("type"));
            FpPage fp = Robolectric.buildActivity(FpPage.class, pick).setup().get();
            ListView titles = fp.findViewById(R.id.order_listview_id);
            titles.performItemClick(titles.getChildAt(0), 0, 0);
            assertTrue(fp.isFinishing());
            shadowOf(pay).receiveResult(pick, shadowOf(fp).getResultCode(), shadowOf(fp).getResultIntent());
            assertEquals("济宁市顺达航运有限公司", text(pay, R.id.get_fp));

            // Tapping pay writes the invoice choice to the store before PaymentActivity starts:
            // sfyp becomes "1" and nsrsbh holds the picked title's tax number.
            pay.findViewById(R.id.order_pay).performClick();
            Intent paymentIntent = nextStarted(pay);
            assertEquals(PaymentActivity.class.getName(), paymentIntent.getComponent().getClassName());
            assertEquals("1", order.get("sfyp"));
            assertEquals("91370800MA3C1A2B3X", order.get("nsrsbh"));
            ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, paymentIntent).setup();
            final PaymentActivity payment = controller.get();
            final int[] channels = {R.id.payment_rl_weixin, R.id.payment_rl_zhifubao, R.id.payment_rl_yinlian, R.id.payment_rl_nonghang};
            // The four channel rows appear once loading ends; the wait is on the last of them, and
            // then all four are checked.
            waitUntil(() -> payment.findViewById(R.id.payment_rl_nonghang).getVisibility() == View.VISIBLE);
            for (int id : channels) {
                assertEquals(View.VISIBLE, payment.findViewById(id).getVisibility());
            }

            // Next with no channel chosen gives a toast. The first two channels each show an alert
            // asking for their client app to be installed, and the fourth opens the web screen.
            tapNext(payment);
            assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
            payment.findViewById(R.id.payment_rl_weixin).performClick();
            tapNext(payment);
            assertEquals("请先安装微信客户端，再使用微信支付！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            payment.findViewById(R.id.payment_rl_zhifubao).performClick();
            tapNext(payment);
            assertEquals("请先安装支付宝客户端，再使用支付宝支付！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            payment.findViewById(R.id.payment_rl_nonghang).performClick();
            tapNext(payment);
            WebViewActivity web = open(payment, WebViewActivity.class);
            // The payment screen is paused and stopped while the web screen is in front, and
            // restarted after the page finishes, as on a device.
            controller.pause().stop();
            // The bank page URL carries the order number as a query parameter.
            assertEquals(server.baseUrl() + "pay/page/abc?orderNo=ZF202406290001",
                    shadowOf((WebView) web.findViewById(R.id.vebview_nonghang)).getLastLoadedUrl());
            bankPageSucceeds(web);
            assertTrue(web.isFinishing());
            controller.restart().start().resume();
            // On its return the payment screen learns the order is still unpaid in the store,
            // shows the server's code and message in a toast, and stays open.
            waitUntil(() -> "code:0001,msg:订单未支付".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(payment.isFinishing());

            // Once the order is marked paid, the same round trip sends the user back to OrderPage,
            // finishes the payment screen and toasts success. The list then reloads with row 0 at
            // status "1" and its pay button gone.
            server.store().markPaid("ZF202406290001", true);
            tapNext(payment);
            web = open(payment, WebViewActivity.class);
            controller.pause().stop();
            bankPageSucceeds(web);
            controller.restart().start().resume();
            Intent back = nextStarted(payment);
            assertEquals(OrderPage.class.getName(), back.getComponent().getClassName());
            assertTrue(payment.isFinishing());
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
            final ListView list = page.findViewById(R.id.order_listview_id);
            waitUntil(() -> "1".equals(((TOrder) list.getAdapter().getItem(0)).getStatus()));
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("ZF202406290001", ((TextView) row.findViewById(R.id.order_no)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.order_status_layout).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.order_pay_btn).getVisibility());
        } finally {
            // Restores the unpaid mark and clears the invoice fields this test set, so other tests
            // start from the same order.
            server.store().markPaid("ZF202406290001", false);
            order.put("sfyp", "0");
            order.put("fpdwmc", "");
            order.put("fpmc", "");
            order.put("nsrsbh", "");
        }
    }

    @Test
    public void anOrderNoLongerPayableGoesBackToTheList() throws Exception {
        try {
            OrderPayPage pay = openPayPage(openOrders(), 1);
            // The order is marked paid only after its pay page is open, so the pay tap finds it no
            // longer payable.
            server.store().markPaid("ZF202406280002", true);
            pay.findViewById(R.id.order_pay).performClick();
            Intent back = nextStarted(pay);
            assertEquals(OrderPage.class.getName(), back.getComponent().getClassName());
            // The intent back to OrderPage carries FLAG_ACTIVITY_CLEAR_TOP, so the activities
            // above an existing OrderPage are closed rather than a new list being stacked on them.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertEquals("请返回上一页", ShadowToast.getTextOfLatestToast());
            assertTrue(pay.isFinishing());
        } finally {
            server.store().markPaid("ZF202406280002", false);
        }
    }

    @Test
    public void aFailedQueryAddressIsAskedAgainNotTakenForAPaidOrder() throws Exception {
        final int[] calls = {0};
        // The counter makes the first query-address call fail and every later call succeed;
        // PaymentActivity must still open, so the failure is not taken to mean the order is
        // already paid.
        server.route("data/access/getQueryAddress", r -> ++calls[0] == 1 ? MpmViewServer.fail("0001", "系统繁忙")
                : MpmViewServer.ok(server.baseUrl() + "pay/checkOrder"));
        try {
            OrderPayPage pay = openPayPage(openOrders(), 1);
            pay.findViewById(R.id.order_pay).performClick();
            assertEquals(PaymentActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
        } finally {
            // Puts back a route that always returns the check-order address, for the tests that
            // follow.
            server.route("data/access/getQueryAddress", r -> MpmViewServer.ok(server.baseUrl() + "pay/checkOrder"));
        }
    }

    @Test
    public void aUnionPaySuccessQueriesTheStatusOnceAndOpensTheListOnce() throws Exception {
        try {
            OrderPayPage pay = openPayPage(openOrders(), 0);
            pay.findViewById(R.id.order_pay).performClick();
            ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, nextStarted(pay)).setup();
            final PaymentActivity payment = controller.get();
            // The wait is for the payment_rl_yinlian row to appear; choosing it and tapping next
            // starts that channel's payment.
            waitUntil(() -> payment.findViewById(R.id.payment_rl_yinlian).getVisibility() == View.VISIBLE);
            payment.findViewById(R.id.payment_rl_yinlian).performClick();
            tapNext(payment);
            settle();

            // the UnionPay control covers the screen and answers success
            controller.pause().stop();
            // While the screen is stopped, the order is marked paid and a result is delivered with
            // request code 10 and pay_result "success".
            server.store().markPaid("ZF202406290001", true);
            shadowOf(payment).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
            controller.restart().start().resume();
            // After the resume exactly one OrderPage start is expected: settle followed by null
            // shows no second start, and no progress dialog may still be showing.
            assertEquals(OrderPage.class.getName(), nextStarted(payment).getComponent().getClassName());
            settle();
            assertNull(shadowOf(payment).getNextStartedActivity());
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d instanceof ProgressDialog && d.isShowing());
            }
        } finally {
            server.store().markPaid("ZF202406290001", false);
        }
    }
}
