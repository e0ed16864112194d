/*
 * Robolectric tests that drive the settings screens against the fake server from AppTestBase, and
 * check three things: the views, the app's local Database and the server's store. Each test logs
 * in as a ship (login_cm), wharf (login_mt) or zsh account and reaches SettingPage through
 * openSettings. From there it follows a row into a sub-screen, a dialog or a background refresh.
 * Several tests change shared store data: passwords, phone numbers, added rows, routes and failure
 * flags. They undo these in finally blocks so that later tests log in and count rows against the
 * starting data.
 */
package com.alsabex.nj.sdgh.lct.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.AppTestBase;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.activity.login.LoginActivity;
import com.alsabex.nj.sdgh.lct.activity.login.RiverActivity;
import com.alsabex.nj.sdgh.lct.activity.other.FpPage;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.entiy.TCzs;
import com.alsabex.nj.sdgh.lct.entiy.TFp;
import com.alsabex.nj.sdgh.lct.entiy.TGldw;
import com.alsabex.nj.sdgh.lct.entiy.THwzl;
import com.alsabex.nj.sdgh.lct.entiy.TYjqqd;
import com.alsabex.nj.sdgh.lct.entiy.TLogin;
import com.alsabex.nj.toolutils.datastore.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import mpmview.LoginApi;
import mpmview.MpmViewServer;
import mpmview.SettingApi;
import mpmview.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends AppTestBase {

    /** Logs in and taps the settings entry of the main menu. */
    static SettingPage openSettings(int typeId, String account, String password) throws Exception {
        // The menu grid fills its adapter after login, so the scan waits for at least one item.
        // With an empty adapter the loop would click nothing. There is no break, so every item
        // equal to MENU_CODE_SZ is clicked.
        HomeMenu menu = loginAs(typeId, account, password);
        final GridView grid = menu.findViewById(R.id.home_menu_grid);
        waitUntil(() -> grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The constant is on the left so that a null adapter item gives false instead of
            // throwing.
            if (LctConstant.MENU_CODE_SZ.equals(grid.getAdapter().getItem(i))) {
                // No child view is passed; position and id are both the item index.
                grid.performItemClick(null, i, i);
            }
        }
        return open(menu, SettingPage.class);
    }

    /**
     * The cast needs the id to name an EditText in this activity's layout; another view type
     * throws ClassCastException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static Database db(Activity a) {
        // Opens the same named database the screens write to, so the tests can read what a screen
        // stored.
        return Database.getDatabase(a, LctConstant.DB_NAME);
    }

    static void waitForToast(final String text) throws Exception {
        // The latest toast may be null before any toast is shown, so equals is called on the
        // expected text.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsShowTheAccountsHeaderRowsAndInfo() throws Exception {
        // The flag is stored before login so that the settings page opened next is built from it.
        server.store().setCnsbs("lujining1002", "1");
        final SettingPage ship = openSettings(R.id.login_cm, "lujining1002", "123456");
        assertEquals("鲁济宁货1002", text(ship, R.id.setting_ship_info_name));
        assertEquals("13805371002", text(ship, R.id.setting_ship_info_tel));
        // A ship account shows its ship row and the invoice-title row (setting_sys_notice, which
        // opens FpPage below) but hides the wharf row.
        assertEquals(View.VISIBLE, ship.findViewById(R.id.setting_ship_info).getVisibility());
        assertEquals(View.GONE, ship.findViewById(R.id.setting_marfh_info).getVisibility());
        assertEquals(View.VISIBLE, ship.findViewById(R.id.setting_sys_notice).getVisibility());
        // setting_cdbz becomes visible only after asynchronous work, so the test waits for it
        // instead of asserting at once.
        waitUntil(() -> ship.findViewById(R.id.setting_cdbz).getVisibility() == View.VISIBLE);

        ship.findViewById(R.id.setting_ship_info).performClick();
        ShipInfo info = open(ship, ShipInfo.class);
        assertEquals("鲁济宁货1002", text(info, R.id.ship_info_name));
        ListView rows = info.findViewById(R.id.ship_listview);
        // The ship info list has eight label/value rows. Row 0 is inflated straight from the
        // adapter, without being attached to the list.
        assertEquals(8, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("船检号", ((TextView) first.findViewById(R.id.item_label)).getText().toString());
        assertEquals("2016H3700102", ((TextView) first.findViewById(R.id.item_text)).getText().toString());

        // For a wharf account the header reuses the ship name view for the wharf's name, while the
        // ship row and invoice row are hidden.
        SettingPage wharf = openSettings(R.id.login_mt, "lsgwharf", "mt6666");
        assertEquals("梁山港码头", text(wharf, R.id.setting_ship_info_name));
        assertEquals(View.GONE, wharf.findViewById(R.id.setting_ship_info).getVisibility());
        assertEquals(View.GONE, wharf.findViewById(R.id.setting_sys_notice).getVisibility());
        wharf.findViewById(R.id.setting_marfh_info).performClick();
        MarfhInfo marfh = open(wharf, MarfhInfo.class);
        assertEquals("13853701234", text(marfh, R.id.marfh_info_tel));
        assertEquals("山东省济宁市梁山县韩岗镇梁山港", text(marfh, R.id.register_base_wz_text));
        assertEquals("王建国", text(marfh, R.id.register_base_lxr_text));

        wharf.findViewById(R.id.setting_about).performClick();
        // The about row opens an AlertDialog, which is read through ShadowAlertDialog for its
        // title and message.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals("关于", shadowOf(about).getTitle().toString());
        assertEquals("船闸通 船舶过闸服务", shadowOf(about).getMessage().toString());
    }

    @Test
    public void passwordChangeLogsOutAndTheNewPasswordLogsIn() throws Exception {
        // Three parallel arrays indexed by i give, for each login type, the account and password,
        // the login button id, and the CODE of its TLogin row.
        String[][] accounts = {{"lujining1001", "123456"}, {"lsgwharf", "mt6666"}};
        int[] types = {R.id.login_cm, R.id.login_mt};
        String[] codes = {LctConstant.CODE_LOGIN_CM, LctConstant.CODE_LOGIN_MT};
        // The finally block writes the MD5 of each original password back into the store, so other
        // tests can still log in after the change.
        try {
            for (int i = 0; i < 2; i++) {
                SettingPage page = openSettings(types[i], accounts[i][0], accounts[i][1]);
                page.findViewById(R.id.setting_password_update).performClick();
                XiuGaiMiMa mm = open(page, XiuGaiMiMa.class);
                assertEquals(accounts[i][0], text(mm, R.id.payment_xgzfmm_zhanghu));
                type(mm, R.id.payment_xgzfmm_jiumima, accounts[i][1]);
                type(mm, R.id.payment_xgzfmm_xinmima, "new888");
                type(mm, R.id.payment_xgzfmm_querenmima, "new888");
                // A successful change ends on LoginActivity rather than returning to the settings
                // page.
                mm.findViewById(R.id.payment_xgzfmm_qd).performClick();
                LoginActivity login = open(mm, LoginActivity.class);
                // The locally saved password for this login type is cleared to an empty string, so
                // the old one cannot be used again from the device.
                assertEquals("", db(mm).getInfoByKey(TLogin.class, "CODE", codes[i]).get(0).getAppPassword());
                // The server keeps the new password as an MD5 hash, not as plain text.
                assertEquals(Store.md5("new888"), server.store().account(accounts[i][0]).password);

                // Logging in with the new password must reach RiverActivity, which shows the
                // server accepted the change.
                tapLogin(login, types[i], accounts[i][0], "new888");
                assertEquals(RiverActivity.class.getName(), nextStarted(login).getComponent().getClassName());
            }
        } finally {
            for (String[] a : accounts) {
                server.store().account(a[0]).password = Store.md5(a[1]);
            }
        }
    }

    @Test
    public void passwordSpacesMismatchAndWrongOldPasswordAreRefused() throws Exception {
        SettingPage page = openSettings(R.id.login_cm, "lujining1001", "123456");
        page.findViewById(R.id.setting_password_update).performClick();
        XiuGaiMiMa mm = open(page, XiuGaiMiMa.class);
        type(mm, R.id.payment_xgzfmm_xinmima, "abc");
        EditText xin = mm.findViewById(R.id.payment_xgzfmm_xinmima);
        // Inserting a space into "abc" at index 1 is undone by the field's input handling. The
        // toast appears at once, the text goes back to "abc" and the cursor stays at index 1,
        // where the insert happened.
        xin.getText().insert(1, " ");
        assertEquals("不可输入空格", ShadowToast.getTextOfLatestToast());
        assertEquals("abc", text(mm, R.id.payment_xgzfmm_xinmima));
        assertEquals(1, xin.getSelectionStart());

        type(mm, R.id.payment_xgzfmm_jiumima, "123456");
        type(mm, R.id.payment_xgzfmm_xinmima, "111111");
        type(mm, R.id.payment_xgzfmm_querenmima, "222222");
        mm.findViewById(R.id.payment_xgzfmm_qd).performClick();
        // New and confirm passwords differ ("111111" vs "222222"). The error toast is checked
        // without waiting, so this check happens locally before any request.
        assertEquals(mm.getString(R.string.payment_xgzfmm_xjmm_error), ShadowToast.getTextOfLatestToast());

        // The new-password field still holds "111111" and the confirm field now matches it, so
        // only the wrong old password is left. That check needs the server, hence the wait for the
        // failure toast.
        type(mm, R.id.payment_xgzfmm_jiumima, "000000");
        type(mm, R.id.payment_xgzfmm_querenmima, "111111");
        mm.findViewById(R.id.payment_xgzfmm_qd).performClick();
        waitForToast(mm.getString(R.string.payment_xgzfmm_jmm_fail));
        // The refused request leaves the stored hash of the old password unchanged.
        assertEquals(Store.md5("123456"), server.store().account("lujining1001").password);
    }

    @Test
    public void phoneChangeShowsTheNewNumberInSettings() throws Exception {
        try {
            SettingPage page = openSettings(R.id.login_cm, "lujining1001", "123456");
            page.findViewById(R.id.setting_tel_update).performClick();
            XiuGaiSJH sjh = open(page, XiuGaiSJH.class);
            assertEquals("13805371001", text(sjh, R.id.payment_xgsjh_jiumima));
            type(sjh, R.id.payment_xgsjh_xinmima, "1390000");
            sjh.findViewById(R.id.payment_xgsjh_qd).performClick();
            // A seven-digit number is refused locally by the length check. Eleven digits pass and
            // return to a fresh SettingPage showing the new number.
            assertEquals(sjh.getString(R.string.payment_xgsjh_xmm_length), ShadowToast.getTextOfLatestToast());

            type(sjh, R.id.payment_xgsjh_xinmima, "13900001111");
            sjh.findViewById(R.id.payment_xgsjh_qd).performClick();
            SettingPage again = open(sjh, SettingPage.class);
            assertEquals("13900001111", text(again, R.id.setting_ship_info_tel));
            // The server keeps the ship's phone under the "scdh" key; the finally block puts the
            // original value back.
            assertEquals("13900001111", server.store().account("lujining1001").get("scdh"));
        } finally {
            server.store().account("lujining1001").info.put("scdh", "13805371001");
        }
    }

    @Test
    public void refusedPhoneChangeShowsTheMessageAndClosesTheSpinner() throws Exception {
        // Both phone endpoints are routed to the same failure, so the refusal applies whichever
        // one each account type calls in the loop.
        server.route("data/access/updateScdh", r -> MpmViewServer.fail("0001", "手机号已被使用"));
        server.route("data/access/updatePhone", r -> MpmViewServer.fail("0001", "手机号已被使用"));
        String[][] accounts = {{"lujining1001", "123456"}, {"lsgwharf", "mt6666"}};
        int[] types = {R.id.login_cm, R.id.login_mt};
        try {
            for (int i = 0; i < 2; i++) {
                SettingPage page = openSettings(types[i], accounts[i][0], accounts[i][1]);
                page.findViewById(R.id.setting_tel_update).performClick();
                XiuGaiSJH sjh = open(page, XiuGaiSJH.class);
                type(sjh, R.id.payment_xgsjh_xinmima, "13900002222");
                // Clearing toasts stops the previous loop pass's message from satisfying this
                // pass's wait.
                ShadowToast.reset();
                sjh.findViewById(R.id.payment_xgsjh_qd).performClick();
                waitForToast("手机号已被使用");
                // After the refusal no ProgressDialog may still be showing; the spinner has to be
                // closed on failure too.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    assertFalse(d instanceof ProgressDialog && d.isShowing());
                }
            }
        } finally {
            // Registers the settings routes again so later tests do not get the failing phone
            // handlers.
            SettingApi.register(server);
        }
    }

    @Test
    public void wharfAndZshAccountsOpenThePasswordAndPhoneScreens() throws Exception {
        Map<String, Object> wharfInfo = server.store().account("lsgwharf").info;
        // The phone shown for a wharf comes from "linitPhone" in its info map; the finally block
        // restores the earlier number.
        wharfInfo.put("linitPhone", "13853709999");
        try {
            SettingPage wharf = openSettings(R.id.login_mt, "lsgwharf", "mt6666");
            wharf.findViewById(R.id.setting_tel_update).performClick();
            XiuGaiSJH wharfSjh = open(wharf, XiuGaiSJH.class);
            assertEquals("13853709999", text(wharfSjh, R.id.payment_xgsjh_jiumima));
            type(wharfSjh, R.id.payment_xgsjh_xinmima, "13853708888");
            wharfSjh.findViewById(R.id.payment_xgsjh_qd).performClick();
            assertEquals("13853708888", text(open(wharfSjh, SettingPage.class), R.id.setting_ship_info_tel));
        } finally {
            wharfInfo.put("linitPhone", "13853701234");
        }

        // A zsh account reaches both change screens. Each shows the account name, and the phone
        // screen shows the stored number.
        SettingPage zsh = openSettings(R.id.login_zsh, "zsh01", "zsh2024");
        zsh.findViewById(R.id.setting_password_update).performClick();
        assertEquals("zsh01", text(open(zsh, XiuGaiMiMa.class), R.id.payment_xgzfmm_zhanghu));
        zsh.findViewById(R.id.setting_tel_update).performClick();
        XiuGaiSJH sjh = open(zsh, XiuGaiSJH.class);
        assertEquals("zsh01", text(sjh, R.id.payment_xgsjh_zhanghu));
        assertEquals("13705371201", text(sjh, R.id.payment_xgsjh_jiumima));
    }

    @Test
    public void baseDataRefreshReplacesTheTablesAndInvoiceTitles() throws Exception {
        Store st = server.store();
        // Adds a fourth lock station and a third invoice title for ship 1001 on the server. The
        // finally block removes both so row counts elsewhere stay as before.
        Map<String, Object> lock = MpmViewServer.map("orgId", "3004", "orgName", "万年闸船闸管理站", "orgSimpleName", "万年闸船闸", "pId", "2002");
        Map<String, Object> title = MpmViewServer.map("zjId", "9009", "fpmc", "新抬头", "dwmc", "新单位", "nsrsbh", "");
        st.czs.add(lock);
        st.bills.get("1001").add(title);
        try {
            SettingPage page = openSettings(R.id.login_cm, "lujining1001", "123456");
            View row = page.findViewById(R.id.setting_basedata_update);
            row.performClick();
            // While a refresh runs its own row stops taking clicks, but other rows, such as the
            // password row, stay clickable.
            assertFalse(row.isClickable());
            assertTrue(page.findViewById(R.id.setting_password_update).isClickable());
            waitForToast("基础数据" + page.getString(R.string.update_success));
            assertTrue(row.isClickable());
            // Four stations are expected: three stored at login plus the one added above. The new
            // invoice title lands last, at index 2.
            assertEquals(4, db(page).getInfoByKey(TCzs.class, "CODE", LctConstant.CODE_CZS).size());
            List<TFp> titles = db(page).getInfoByKey(TFp.class, "CODE", LctConstant.CODE_FP);
            assertEquals(3, titles.size());
            assertEquals("9009", titles.get(2).getZjId());

            // a wharf has no ship and no invoice titles: the dictionaries alone are refreshed
            SettingPage wharf = openSettings(R.id.login_mt, "lsgwharf", "mt6666");
            String[] codes = {LctConstant.CODE_HWZL, LctConstant.CODE_YJQQD, LctConstant.CODE_GLDW, LctConstant.CODE_CZS};
            Class<?>[] tables = {THwzl.class, TYjqqd.class, TGldw.class, TCzs.class};
            for (int i = 0; i < tables.length; i++) {
                // The four dictionary tables are emptied first, so the counts compared afterwards
                // can only come from this refresh.
                db(wharf).deleteInfoByKey(tables[i], "CODE", codes[i]);
            }
            // Clearing toasts stops the ship's earlier success message from satisfying this wait.
            ShadowToast.reset();
            wharf.findViewById(R.id.setting_basedata_update).performClick();
            waitForToast("基础数据" + page.getString(R.string.update_success));
            // Each local table must end with exactly as many rows as the matching store list, i.e.
            // a full copy of the server's dictionaries.
            int[] sizes = {st.hwzl.size(), st.yjQqd.size(), st.gldw.size(), st.czs.size()};
            for (int i = 0; i < tables.length; i++) {
                assertEquals(sizes[i], db(wharf).getInfoByKey(tables[i], "CODE", codes[i]).size());
            }
        } finally {
            st.czs.remove(lock);
            st.bills.get("1001").remove(title);
        }
    }

    @Test
    public void failedBaseDataRefreshShowsItsDialogAndFreesTheRow() throws Exception {
        SettingPage page = openSettings(R.id.login_cm, "lujining1001", "123456");
        // With base info failing, the row becomes clickable again. The latest dialog is the error
        // dialog with error_button, no spinner is left showing, and the three stored stations are
        // kept.
        server.store().baseInfoFails = true;
        try {
            final View row = page.findViewById(R.id.setting_basedata_update);
            row.performClick();
            waitUntil(row::isClickable);
            Dialog failure = ShadowDialog.getLatestDialog();
            assertTrue(failure.isShowing());
            assertTrue(failure.findViewById(R.id.error_button) != null);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d instanceof ProgressDialog && d.isShowing());
            }
            assertEquals(3, db(page).getInfoByKey(TCzs.class, "CODE", LctConstant.CODE_CZS).size());

            // the dictionaries came, the invoice titles did not: the stored tables stay
            server.store().baseInfoFails = false;
            // This time the dictionaries succeed but invoice titles fail. The station count still
            // stays at three, so nothing is written unless every part succeeds.
            server.route("data/dzsb/getBillByCbId", r -> MpmViewServer.fail("0001", "发票获取失败"));
            row.performClick();
            waitUntil(row::isClickable);
            assertEquals(3, db(page).getInfoByKey(TCzs.class, "CODE", LctConstant.CODE_CZS).size());
        } finally {
            server.store().baseInfoFails = false;
            // Registers the login routes again, replacing the failing invoice-title handler.
            LoginApi.register(server);
        }
    }

    @Test
    public void invoiceTitlesAreAddedEditedAndDeleted() throws Exception {
        SettingPage page = openSettings(R.id.login_cm, "lujining1001", "123456");
        page.findViewById(R.id.setting_sys_notice).performClick();
        FpPage fp = open(page, FpPage.class);
        ListView list = fp.findViewById(R.id.order_listview_id);
        // Ship 1001 starts with two invoice titles. onServer is the store's own list, so it
        // reflects every add, edit and delete that follows.
        assertEquals(2, list.getAdapter().getCount());
        List<Map<String, Object>> onServer = server.store().bills.get("1001");

        fp.findViewById(R.id.fp_btn_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Saving with no title gives the title prompt; adding a title then gives the unit-name
        // prompt. Each check runs before any request, so the toast is read at once.
        add.findViewById(R.id.queding).performClick();
        assertEquals("请输入发票标题", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.fpmc_add_edit)).setText("济宁测试公司");
        add.findViewById(R.id.queding).performClick();
        assertEquals("请输入单位名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.fpmc_gldw_add_edit)).setText("济宁测试公司");
        ((EditText) add.findViewById(R.id.fp_nsrsbm_add_edit)).setText("91370800TEST");
        add.findViewById(R.id.queding).performClick();
        waitForToast("发票保存成功");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("济宁测试公司", onServer.get(2).get("fpmc"));
        TFp saved = db(fp).getInfoByKey(TFp.class, "CODE", LctConstant.CODE_FP).get(2);
        // The local copy of the new title gets the zjId the server assigned, which links the two.
        assertEquals(onServer.get(2).get("zjId"), saved.getZjId());

        // Row 2 is the title just added. Its edit dialog opens prefilled, shown by the tax number
        // typed earlier.
        list.getAdapter().getView(2, null, list).findViewById(R.id.update).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("91370800TEST", ((EditText) edit.findViewById(R.id.fp_nsrsbm_add_edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.fpmc_add_edit)).setText("济宁测试二公司");
        edit.findViewById(R.id.queding).performClick();
        waitForToast("发票修改成功");
        assertEquals("济宁测试二公司", onServer.get(2).get("fpmc"));
        // The edit updates the server row and the same local row, found by its id.
        assertEquals("济宁测试二公司", db(fp).getInfoById(TFp.class, saved.getId()).getFpmc());

        list.getAdapter().getView(2, null, list).findViewById(R.id.delete).performClick();
        // Delete asks for confirmation first; the dialog's gzsb_top_queding button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.gzsb_top_queding).performClick();
        waitForToast("发票删除成功");
        // After deleting, the server list, the local table and the on-screen list are all back to
        // two entries.
        assertEquals(2, onServer.size());
        assertEquals(2, db(fp).getInfoByKey(TFp.class, "CODE", LctConstant.CODE_FP).size());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void switchAccountReturnsToTheLoginScreen() throws Exception {
        HomeMenu menu = loginAs(R.id.login_cm, "lujining1001", "123456");
        // SettingPage is built directly, not through the menu. Switching account must still finish
        // both it and the HomeMenu opened by login.
        SettingPage page = Robolectric.buildActivity(SettingPage.class).setup().get();
        page.findViewById(R.id.login_btn).performClick();
        assertTrue(page.isFinishing());
        assertTrue(menu.isFinishing());
    }
}
