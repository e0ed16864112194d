/*
 * Robolectric tests that drive the electronic-declaration screen, RegisterPage, through its
 * pickers and the ConfirmRegist screen, then check the toasts, the next started screen and the
 * declaration the shared server store ends up holding. Each picker follows one cycle: a tap on a
 * RegisterPage field starts the picker, the test works it, and giveBack hands its result back, so
 * RegisterPage only updates once giveBack runs. Place, goods, lock and queue are picked in that
 * order, and a queue is always picked after its lock. Fleet cases first set cnsbs to "1" for
 * lujining1002 and fill the static LctCommon.bcList through SelectBzActivity.
 */
package com.alsabex.nj.sdgh.lct.activity.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.AppTestBase;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.entiy.TBcInfo;
import com.alsabex.nj.sdgh.lct.entiy.THwzl;
import com.alsabex.nj.sdgh.lct.widget.BlacklistDialog;
import com.alsabex.nj.sdgh.lct.widget.DragListView;
import com.alsabex.nj.sdgh.lct.widget.RegisterDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import mpmview.MpmViewServer;
import mpmview.RegistApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest extends AppTestBase {

    @Before
    public void freshState() {
        // the app's static state outlives one test: start each with no barges and no declarations
        LctCommon.bcList = new ArrayList<>();
        server.store().declarations.clear();
    }

    /** Logs in and taps the menu's 电子申报 entry. */
    private static RegisterPage openRegisterPage(String account) throws Exception {
        // Every account here uses the role button login_cm and the password "123456".
        HomeMenu menu = loginAs(R.id.login_cm, account, "123456");
        GridView grid = menu.findViewById(R.id.home_menu_grid);
        // The menu grid fills later than the login, so the loop below would find no entries if it
        // ran at once.
        waitUntil(() -> grid.getAdapter().getCount() > 0);
        // Each entry whose item equals MENU_CODE_DZSB is clicked with a null view and with its
        // position as both position and id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (LctConstant.MENU_CODE_DZSB.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
            }
        }
        return open(menu, RegisterPage.class);
    }

    /** Hands a picker's result back to the screen that asked for it. */
    private static void giveBack(Activity from, Activity picker) {
        // A picker that has not called finish fails here, before any result is handed back.
        assertTrue(picker.isFinishing());
        // receiveResult pairs the picker's own start intent with the request that started it, so
        // the caller's onActivityResult gets the picker's result code and data.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void tapRow(ListView list, int position) {
        // A fresh row view is built with getView, so the item-click listener gets a real row
        // rather than null, and the id passed is the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void pickPlace(RegisterPage page, int field, String search) throws Exception {
        page.findViewById(field).performClick();
        SelectQQD qqd = open(page, SelectQQD.class);
        ((EditText) qqd.findViewById(R.id.qqd_txt_xx)).setText(search);
        ListView list = qqd.findViewById(R.id.lv_main);
        // The search text must filter the places down to exactly one row; for example "jn" leaves
        // only 济宁 and "tez" leaves only 台儿庄.
        assertEquals(1, list.getAdapter().getCount());
        // The name label inside the row is clicked, not the row itself.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name).performClick();
        giveBack(page, qqd);
    }

    private static void pickGoods(RegisterPage page, String key) throws Exception {
        page.findViewById(R.id.dzsb_goods_id).performClick();
        HwzlSelectActivity goods = open(page, HwzlSelectActivity.class);
        ListView list = goods.findViewById(R.id.hwzl_select);
        // Rows are matched on the THwzl key rather than the label; if no key matches, nothing is
        // tapped before the result is handed back.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((THwzl) list.getAdapter().getItem(i)).getXtzdKey())) {
                tapRow(list, i);
            }
        }
        giveBack(page, goods);
    }

    /** Picks the lock (field dzsb_declaration_unit) or the queue (dzsb_declaration_unit_id) shown as name. */
    private static ListView pickUnit(RegisterPage page, int field, String name) throws Exception {
        page.findViewById(field).performClick();
        // The same selector screen serves both the lock and the queue field.
        DeclarationUtilSelector selector = open(page, DeclarationUtilSelector.class);
        ListView list = selector.findViewById(R.id.declaration_unit_listview_id);
        // The rows arrive from the server, so the loop waits for a non-empty adapter.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.zyq_name)).getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
        giveBack(page, selector);
        // The list is returned so a caller can count the choices, as the queue count of 2 for 微山船闸
        // shows.
        return list;
    }

    /** Fills every field (no containers) and submits. */
    private static void fillAndSubmit(RegisterPage page, String queue) throws Exception {
        // Goods MT is used rather than JZX so that no container count is needed, and the down
        // button with a draft of 2.8 passes the 10-metre limit.
        pickPlace(page, R.id.dzsb_begin_id, "jn");
        pickPlace(page, R.id.dzsb_end_id, "tez");
        pickGoods(page, "MT");
        // The lock comes before the queue because choosing a lock clears the queue text.
        pickUnit(page, R.id.dzsb_declaration_unit, "微山船闸");
        pickUnit(page, R.id.dzsb_declaration_unit_id, queue);
        page.findViewById(R.id.dzsb_down_id).performClick();
        ((EditText) page.findViewById(R.id.dzsb_other_water_id)).setText("2.8");
        page.findViewById(R.id.dzsb_page_img_id).performClick();
    }

    @Test
    public void declarationIsConfirmedAndSaved() throws Exception {
        RegisterPage page = openRegisterPage("lujining1001");
        // The ship name is filled from the logged-in account before anything is picked.
        assertEquals("鲁济宁货1001", text(page, R.id.dzsb_ship_name));
        pickPlace(page, R.id.dzsb_begin_id, "jn");
        pickPlace(page, R.id.dzsb_end_id, "tez");
        assertEquals("济宁", text(page, R.id.dzsb_begin_id));
        assertEquals("台儿庄", text(page, R.id.dzsb_end_id));
        pickGoods(page, "JZX");
        // Only the JZX goods choice reveals the container-count field.
        assertEquals(View.VISIBLE, page.findViewById(R.id.dzsb_other_jzx_id).getVisibility());
        ((EditText) page.findViewById(R.id.dzsb_other_jzx_id)).setText("20");
        pickUnit(page, R.id.dzsb_declaration_unit, "微山船闸");
        ListView queues = pickUnit(page, R.id.dzsb_declaration_unit_id, "微山单船队列");
        assertEquals(2, queues.getAdapter().getCount());
        page.findViewById(R.id.dzsb_up_id).performClick();
        ((EditText) page.findViewById(R.id.dzsb_other_water_id)).setText("3.5");
        ((RadioGroup) page.findViewById(R.id.radio_group)).check(R.id.yes);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle lets the dialog's work finish before the page is submitted.
        settle();
        page.findViewById(R.id.dzsb_page_img_id).performClick();

        ConfirmRegist confirm = open(page, ConfirmRegist.class);
        assertEquals("济宁", text(confirm, R.id.ship_start_place));
        assertEquals("台儿庄", text(confirm, R.id.ship_end_place));
        assertEquals("集装箱数量：20", text(confirm, R.id.first_goods_jzx_num));
        assertEquals("3.5米", text(confirm, R.id.tv_ship_cs));
        assertEquals("微山船闸", text(confirm, R.id.tv_ship_declare));
        assertEquals("下行", text(confirm, R.id.tv_ship_declare_hx));
        assertEquals("是", text(confirm, R.id.is_wxp));
        assertEquals("微山单船队列", text(confirm, R.id.tv_ship_zyq));
        confirm.findViewById(R.id.tv_save_detail_confirm).performClick();

        // The save runs off the main thread, so the home menu start and the success toast appear
        // only later.
        waitUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent home = shadowOf(confirm).getNextStartedActivity();
        assertEquals(HomeMenu.class.getName(), home.getComponent().getClassName());
        assertEquals(confirm.getString(R.string.toast_declaration_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> saved = server.store().declaration("1001");
        assertEquals("鲁济宁货1001", saved.get("cmch"));
        // Stored ids for the picks: 济宁 is 402 and 台儿庄 is 405.
        assertEquals("402", saved.get("startQDId"));
        assertEquals("405", saved.get("endZDId"));
        assertEquals("JZX", saved.get("hwzlkey"));
        assertEquals("20", saved.get("jzxsl"));
        // 微山船闸 is stored as 3001, and its single-ship queue as 5101, while its fleet queue is
        // 5102.
        assertEquals("3001", saved.get("czsId"));
        assertEquals("5101", saved.get("gzdlszId"));
        // The button clicked at the dzsb_up_id field ends up stored as hx "2" and shown as 下行.
        assertEquals("2", saved.get("hx"));
        assertEquals("3.5", saved.get("cs"));
        // The yes radio choice is stored as sfwxp "1".
        assertEquals("1", saved.get("sfwxp"));
    }

    @Test
    public void missingOrBadFieldsGiveTheirToastAndSendNothing() throws Exception {
        RegisterPage page = openRegisterPage("lujining1001");
        View submit = page.findViewById(R.id.dzsb_page_img_id);
        // Each submit shows the first failing rule in this order: start place, goods, container
        // count, count limit, lock, draft limit, queue.
        submit.performClick();
        assertEquals("请选择起点", ShadowToast.getTextOfLatestToast());
        pickPlace(page, R.id.dzsb_begin_id, "jn");
        // Both places are picked before the next submit, so the end place's own toast is never
        // reached.
        pickPlace(page, R.id.dzsb_end_id, "tez");
        submit.performClick();
        assertEquals("请选择货物种类", ShadowToast.getTextOfLatestToast());
        pickGoods(page, "JZX");
        submit.performClick();
        assertEquals("请输入集装箱数量", ShadowToast.getTextOfLatestToast());
        EditText count = page.findViewById(R.id.dzsb_other_jzx_id);
        // 1000 is refused and 999 then passes, so the limit is inclusive at 999.
        count.setText("1000");
        submit.performClick();
        assertEquals("最多输入集装箱数量为999", ShadowToast.getTextOfLatestToast());
        count.setText("999");
        submit.performClick();
        assertEquals("请选择船舶将要过闸的船闸", ShadowToast.getTextOfLatestToast());
        pickUnit(page, R.id.dzsb_declaration_unit, "微山船闸");
        page.findViewById(R.id.dzsb_down_id).performClick();
        ((EditText) page.findViewById(R.id.dzsb_other_water_id)).setText("10.5");
        submit.performClick();
        assertEquals("船舶吃水不能大于10米", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.dzsb_other_water_id)).setText("10");
        submit.performClick();
        assertEquals("请选择过闸队列", ShadowToast.getTextOfLatestToast());

        // settle lets any queued work run, so the two null checks below cannot pass only because
        // work was still pending.
        settle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(server.store().declaration("1001"));
    }

    @Test
    public void failedSubmitSaysWhy() throws Exception {
        RegisterPage page = openRegisterPage("lujining1001");
        fillAndSubmit(page, "微山单船队列");
        ConfirmRegist confirm = open(page, ConfirmRegist.class);
        View submit = confirm.findViewById(R.id.tv_save_detail_confirm);
        ConnectivityManager cm = (ConnectivityManager) confirm.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored for the second failure.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the confirm screen shows the network toast instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit.performClick();
        waitUntil(() -> "网络异常，请检查网络设置后重新尝试！".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(cm).setActiveNetworkInfo(online);
        // a reply without bytes: the stand-in closes the connection unanswered
        server.route("data/zsh/whetherHMD", r -> new MpmViewServer.Raw(null, "text/plain"));
        try {
            submit.performClick();
            // A reply with no body leads to the app's generic error string.
            waitUntil(() -> confirm.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The server is shared by every test, so the default RegistApi routes are registered
            // again even if the wait fails.
            RegistApi.register(server);
        }
        // Neither failure starts the home menu or stores a declaration.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertNull(server.store().declaration("1001"));
    }

    @Test
    public void newDeclarationKeepsNoBargeOrQueueOfBefore() throws Exception {
        // A refused fleet declaration with 鲁济宁驳1006 runs first, leaving its barge choice behind in
        // the app before this account declares again.
        declareFleetWith("鲁济宁驳1006");
        RegisterPage page = openRegisterPage("lujining1002");
        pickUnit(page, R.id.dzsb_declaration_unit, "韩庄船闸");
        pickUnit(page, R.id.dzsb_declaration_unit_id, "韩庄船队队列");
        // Switching the lock from 韩庄船闸 to 微山船闸 must clear the queue picked for the old lock, so
        // the queue text reads empty.
        pickUnit(page, R.id.dzsb_declaration_unit, "微山船闸");
        assertEquals("", text(page, R.id.dzsb_declaration_unit_text_id));
        fillAndSubmit(page, "微山船队队列");
        open(page, ConfirmRegist.class).findViewById(R.id.tv_save_detail_confirm).performClick();
        // The save is asynchronous, so the test waits until the store has the declaration.
        waitUntil(() -> server.store().declaration("1002") != null);
        // 5102 shows the queue of the new lock was saved, not the one picked earlier for 韩庄船闸.
        assertEquals("5102", server.store().declaration("1002").get("gzdlszId"));
    }

    @Test
    public void blacklistedShipOrBargeGetsTheNotice() throws Exception {
        // The fleet ship is blacklisted only for this test and removed again in finally, because
        // the store is shared.
        server.store().hmd.add("鲁济宁货1002");
        try {
            BlacklistDialog notice = declareFleetWith("鲁济宁驳1006");
            // The notice lists the ship and the barge after "黑名单:", separated by a comma, with the
            // ship first.
            assertEquals("黑名单:鲁济宁货1002,鲁济宁驳1006", text(notice, R.id.tv_hmdList));
            assertEquals("请联系:0537-2201234", text(notice, R.id.tv_lianxi));
            assertNull(server.store().declaration("1002"));
        } finally {
            server.store().hmd.remove("鲁济宁货1002");
        }
    }

    @Test
    public void bargeInAnotherShipsDeclarationGetsTheNotice() throws Exception {
        // A declaration by another ship at lock 3001 is seeded whose data field holds barge id
        // 1005.
        server.store().declarations.add(MpmViewServer.map("cbId", "3102", "cmch", "鲁济宁拖3102", "czsId", "3001", "data", "1005"));
        BlacklistDialog notice = declareFleetWith("鲁济宁驳1005");
        // For this refusal the blacklist line is hidden and the ship line names the barge in 【】.
        assertEquals(View.GONE, notice.findViewById(R.id.tv_hmdList).getVisibility());
        assertEquals("船舶【鲁济宁驳1005】", text(notice, R.id.tv_bcFlag));
        assertNull(server.store().declaration("1002"));
    }

    /** The fleet ship 鲁济宁货1002 declares with one barge and is refused. */
    private static BlacklistDialog declareFleetWith(String barge) throws Exception {
        // Setting cnsbs to "1" for this account makes the page show its fleet-only barge controls.
        server.store().setCnsbs("lujining1002", "1");
        RegisterPage page = openRegisterPage("lujining1002");
        page.findViewById(R.id.dzsb_declaration_bz_id).performClick();
        SelectBzActivity barges = open(page, SelectBzActivity.class);
        addBarge(barges, barge);
        // The barge lookup is asynchronous; the barge counts as chosen only once it is in the
        // static LctCommon.bcList.
        waitUntil(() -> LctCommon.bcList.size() == 1);
        barges.findViewById(R.id.select_bc_submit).performClick();
        giveBack(page, barges);
        fillAndSubmit(page, "微山船队队列");
        // A refused declaration opens the BlacklistDialog instead of the confirm screen.
        return open(page, BlacklistDialog.class);
    }

    private static void addBarge(SelectBzActivity barges, String cmch) {
        ((EditText) barges.findViewById(R.id.ship_txt_bochuan_xx)).setText(cmch);
        // The name is looked up on the server after the tap, so callers wait for the list to
        // change.
        barges.findViewById(R.id.ship_btn_bochuan_tianjia).performClick();
    }

    private static String registerDialogText(SelectBzActivity barges) throws Exception {
        // Refusals on the barge screen show their message in a RegisterDialog started from that
        // screen.
        return text(open(barges, RegisterDialog.class), R.id.show_info_txt);
    }

    private static String names() {
        StringBuilder b = new StringBuilder();
        for (TBcInfo bc : LctCommon.bcList) {
            // Joins the names in list order, for example "鲁济宁驳1003,鲁济宁驳1004"; an empty list gives
            // "".
            b.append(b.length() > 0 ? "," : "").append(bc.getCmch());
        }
        return b.toString();
    }

    private static void touch(View view, int action, View at) {
        long now = SystemClock.uptimeMillis();
        // The point lies a quarter of the way across the target row and halfway down, in the
        // list's own coordinates, since getLeft and getTop are relative to the parent.
        MotionEvent e = MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 4f, at.getTop() + at.getHeight() / 2f, 0);
        view.dispatchTouchEvent(e);
        // The event goes back to the MotionEvent pool once it has been dispatched.
        e.recycle();
    }

    @Test
    public void fleetShipChoosesAndArrangesItsBarges() throws Exception {
        server.store().setCnsbs("lujining1002", "1");
        RegisterPage page = openRegisterPage("lujining1002");
        // The fleet-barge section shows only after cnsbs has been set to "1" for this account.
        assertEquals(View.VISIBLE, page.findViewById(R.id.cdbz).getVisibility());
        page.findViewById(R.id.dzsb_declaration_bz_id).performClick();
        SelectBzActivity barges = open(page, SelectBzActivity.class);
        final DragListView list = barges.findViewById(R.id.drag_list_view);

        // a barge can be added by name before a fleet group is chosen
        addBarge(barges, "鲁济宁驳1005");
        waitUntil(() -> list.getAdapter().getCount() == 1);

        barges.findViewById(R.id.cybz_select).performClick();
        SelectCybzActivity groups = open(barges, SelectCybzActivity.class);
        ListView groupList = groups.findViewById(R.id.select_cybz);
        waitUntil(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() == 1);
        View group = groupList.getAdapter().getView(0, null, groupList);
        assertEquals("编组名称：一号编组", ((TextView) group.findViewById(R.id.barge_list_item_bz)).getText().toString());
        // Choosing a group replaces the list: the earlier 1005 is gone, and the group's two barges
        // 1003 and 1004 take its place.
        group.performClick();
        giveBack(barges, groups);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("鲁济宁驳1003,鲁济宁驳1004", names());

        // drag the first barge by its handle onto the second row
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0));
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(1));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(1));
        assertEquals("鲁济宁驳1004,鲁济宁驳1003", names());

        // The delete icon of row 0, now 1004, asks for confirmation naming that barge.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_bc).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除鲁济宁驳1004吗？", ((TextView) confirm.findViewById(R.id.sctp_ts)).getText().toString());
        confirm.findViewById(R.id.gzsb_top_queding).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);

        addBarge(barges, "鲁济宁驳1005");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // An unknown name and a barge already in the list are both refused with a dialog, and the
        // list stays 1003 then 1005.
        addBarge(barges, "鲁济宁驳9999");
        assertEquals("未找到该船", registerDialogText(barges));
        addBarge(barges, "鲁济宁驳1003");
        assertEquals("该船舶已添加", registerDialogText(barges));
        assertEquals("鲁济宁驳1003,鲁济宁驳1005", names());

        barges.findViewById(R.id.select_bc_submit).performClick();
        giveBack(page, barges);
        // The page's grid shows the two barges handed back.
        assertEquals(2, ((GridView) page.findViewById(R.id.cdbz_bc_grid_view)).getAdapter().getCount());
        fillAndSubmit(page, "微山船队队列");
        ConfirmRegist confirmRegist = open(page, ConfirmRegist.class);
        assertEquals(View.VISIBLE, confirmRegist.findViewById(R.id.bc).getVisibility());
        confirmRegist.findViewById(R.id.tv_save_detail_confirm).performClick();
        waitUntil(() -> server.store().declaration("1002") != null);
        // The stored data field holds the barge ids joined by commas in list order.
        assertEquals("1003,1005", server.store().declaration("1002").get("data"));
        assertEquals("5102", server.store().declaration("1002").get("gzdlszId"));
    }
}
