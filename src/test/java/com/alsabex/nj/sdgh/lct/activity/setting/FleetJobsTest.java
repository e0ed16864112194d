/*
 * Robolectric tests of fleet groups for lujining1002: the settings screen's fleet list, its expand
 * and delete actions, building a new group in BargeArrangement with barges found in BargeAddition,
 * and how the arrangement screen behaves on a refused save or a smaller chosen fleet. The app's
 * groups and the live cdbzS list in the shared server store are the state under test, so tests
 * that change it copy it first and put it back in finally. Screens started by the app are built by
 * hand from the intent it started, and results are handed back with receiveResult. Login and
 * typing helpers come from SettingJobsTest.
 */
package com.alsabex.nj.sdgh.lct.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.AppTestBase;
import com.alibaba.fastjson.JSON;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.widget.RegisterDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mpmview.MpmViewServer;
import mpmview.SettingApi;

import static com.alsabex.nj.sdgh.lct.activity.setting.SettingJobsTest.openSettings;
import static com.alsabex.nj.sdgh.lct.activity.setting.SettingJobsTest.type;
import static com.alsabex.nj.sdgh.lct.activity.setting.SettingJobsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FleetJobsTest extends AppTestBase {

    /** The fleet ship's groups on the server. */
    private static List<Map<String, Object>> groupsOnServer() {
        // Returns the list stored under cdbzS in the account's info map itself, so the app's saves
        // and deletes show in it and the tests can restore it in place.
        return (List<Map<String, Object>>) server.store().account("lujining1002").info.get("cdbzS");
    }

    /** Logs in as the fleet ship and taps the fleet row of the settings. */
    private static FleetList openFleet() throws Exception {
        // The fleet row appears only for an account whose cnsbs is "1", and only after loading,
        // hence the wait below.
        server.store().setCnsbs("lujining1002", "1");
        SettingPage page = openSettings(R.id.login_cm, "lujining1002", "123456");
        final View row = page.findViewById(R.id.setting_cdbz);
        waitUntil(() -> row.getVisibility() == View.VISIBLE);
        row.performClick();
        return open(page, FleetList.class);
    }

    private static String textIn(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(View v, int action) {
        // A down or up event at the view's own point 0,0, stamped with the current time.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    @Test
    public void fleetListShowsGroupsAndBargesAndDeletesAGroup() throws Exception {
        // A copy of the seeded groups is taken so finally can restore them after the delete.
        List<Map<String, Object>> seeded = new ArrayList<>(groupsOnServer());
        try {
            FleetList fleet = openFleet();
            assertEquals("鲁济宁货1002", text(fleet, R.id.fleet_info_lt));
            ExpandableListView list = fleet.getExpandableListView();
            ExpandableListAdapter groups = list.getExpandableListAdapter();
            assertEquals(1, groups.getGroupCount());
            View group = groups.getGroupView(0, false, null, list);
            assertEquals("一号编组", textIn(group, R.id.fleet_item_bzmc));

            // A down then up touch on the group header expands it, after which child 1 of group 0
            // is 鲁济宁驳1004.
            tap(group, MotionEvent.ACTION_DOWN);
            tap(group, MotionEvent.ACTION_UP);
            assertTrue(list.isGroupExpanded(0));
            assertEquals(2, groups.getChildrenCount(0));
            View barge = groups.getChildView(0, 1, false, null, list);
            assertEquals("鲁济宁驳1004", textIn(barge, R.id.fleet_child_bc));
            // Length, width and the third figure show two decimals, while the last figure shows as
            // a whole number.
            assertEquals("48.00", textIn(barge, R.id.fleet_cbcd_edt));
            assertEquals("10.80", textIn(barge, R.id.fleet_cbkd_edt));
            assertEquals("3.20", textIn(barge, R.id.fleet_xs_edt));
            assertEquals("800", textIn(barge, R.id.fleet_jfjs_edt));

            group.findViewById(R.id.fleet_btn_delete).performClick();
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // The positive button deletes on the server, and the group then disappears from both
            // the adapter and cdbzS.
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForToast(fleet.getString(R.string.fleet_msg_delete_success));
            assertEquals(0, groups.getGroupCount());
            assertTrue(groupsOnServer().isEmpty());
        } finally {
            groupsOnServer().clear();
            groupsOnServer().addAll(seeded);
        }
    }

    @Test
    public void newGroupFromFoundBargesShowsInTheFleetList() throws Exception {
        List<Map<String, Object>> seeded = new ArrayList<>(groupsOnServer());
        try {
            final FleetList fleet = openFleet();
            waitUntil(() -> fleet.findViewById(R.id.fleet_add_barge).getVisibility() == View.VISIBLE);
            fleet.findViewById(R.id.fleet_add_barge).performClick();
            // The started intent is kept so the result can later be matched to this request.
            Intent toArrange = nextStarted(fleet);
            final BargeArrangement arrange = Robolectric.buildActivity(BargeArrangement.class, toArrange).setup().get();

            // Saving checks the group name before the barges, so each empty state gives its own
            // toast.
            arrange.findViewById(R.id.barge_arrange_btn_ok).performClick();
            assertEquals(arrange.getString(R.string.barge_arrange_msg_bzmc_null), ShadowToast.getTextOfLatestToast());
            type(arrange, R.id.barge_arrange_txt_bzmc, "二号编组");
            arrange.findViewById(R.id.barge_arrange_btn_ok).performClick();
            assertEquals(arrange.getString(R.string.barge_arrange_msg_bc_null), ShadowToast.getTextOfLatestToast());

            arrange.findViewById(R.id.barage_arrange_btn_add).performClick();
            Intent toAdd = nextStarted(arrange);
            BargeAddition add = Robolectric.buildActivity(BargeAddition.class, toAdd).setup().get();
            type(add, R.id.ship_txt_bochuan_xx, "鲁济宁驳9999");
            add.findViewById(R.id.ship_btn_bochuan_tianjia).performClick();
            assertEquals("未找到该船", text(open(add, RegisterDialog.class), R.id.show_info_txt));

            final ListView found = add.getListView();
            // Each pass adds one barge, so after i the list holds i - 2 rows: 1003 gives 1 row and
            // 1006 gives 4.
            for (int i = 3; i <= 6; i++) {
                type(add, R.id.ship_txt_bochuan_xx, "鲁济宁驳100" + i);
                add.findViewById(R.id.ship_btn_bochuan_tianjia).performClick();
                final int rows = i - 2;
                waitUntil(() -> found.getAdapter().getCount() == rows);
            }
            // After the fourth row's box is clicked, three barges are handed back, as the grid
            // count of 3 shows.
            found.getAdapter().getView(3, null, found).findViewById(R.id.barge_list_chkbox).performClick();
            add.findViewById(R.id.barge_btn_add).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
            assertTrue(add.isFinishing());
            shadowOf(arrange).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());

            GridView grid = arrange.findViewById(R.id.barge_arrange_grid);
            assertEquals(3, grid.getAdapter().getCount());
            // With rows 1003, 1004, 1005, selecting row 2 and moving it up gives 1003, 1005, 1004,
            // and deleting row 2 then leaves 1003, 1005.
            grid.getAdapter().getView(2, null, grid).performClick();
            arrange.findViewById(R.id.barge_arrange_move_up).performClick();
            grid.getAdapter().getView(2, null, grid).findViewById(R.id.barge_delete).performClick();
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals("鲁济宁驳1005", textIn(grid.getAdapter().getView(1, null, grid), R.id.barge_cmch));

            arrange.findViewById(R.id.barge_arrange_btn_ok).performClick();
            waitUntil(arrange::isFinishing);
            // A successful save finishes the screen with result code 1, not RESULT_OK.
            assertEquals(1, shadowOf(arrange).getResultCode());
            // The new group is appended after the one seeded group, and its members keep the grid
            // order under "cb.cbId".
            Map<String, Object> saved = groupsOnServer().get(1);
            assertEquals("二号编组", saved.get("cdbzMc"));
            List<Map<String, Object>> members = (List<Map<String, Object>>) saved.get("cdbzmx");
            assertEquals("1003", members.get(0).get("cb.cbId"));
            assertEquals("1005", members.get(1).get("cb.cbId"));

            // Result code 1 makes the fleet list reload and show the new group second.
            shadowOf(fleet).receiveResult(toArrange, 1, shadowOf(arrange).getResultIntent());
            ExpandableListView list = fleet.getExpandableListView();
            ExpandableListAdapter groups = list.getExpandableListAdapter();
            assertEquals(2, groups.getGroupCount());
            assertEquals("二号编组", textIn(groups.getGroupView(1, false, null, list), R.id.fleet_item_bzmc));
            assertEquals("鲁济宁驳1005", textIn(groups.getChildView(1, 1, false, null, list), R.id.fleet_child_bc));
        } finally {
            groupsOnServer().clear();
            groupsOnServer().addAll(seeded);
        }
    }

    @Test
    public void arrangementSurvivesARefusedSaveAndASmallerFleet() throws Exception {
        server.store().setCnsbs("lujining1002", "1");
        loginAs(R.id.login_cm, "lujining1002", "123456");
        // The save route answers with a failure code and message for this part only, and finally
        // registers the default SettingApi routes again.
        server.route("data/dzsb/saveCdbz", r -> MpmViewServer.fail("0001", "编组保存失败"));
        try {
            BargeArrangement arrange = Robolectric.buildActivity(BargeArrangement.class).setup().get();
            type(arrange, R.id.barge_arrange_txt_bzmc, "二号编组");
            arrange.findViewById(R.id.barage_arrange_btn_add).performClick();
            // The chosen barge is set in LctCommon.bcArray before the result is handed back, and
            // the result intent carries no extras.
            LctCommon.bcArray = JSON.parseArray("[{\"cbId\":\"1003\",\"cmch\":\"鲁济宁驳1003\"}]");
            shadowOf(arrange).receiveResult(nextStarted(arrange), Activity.RESULT_OK, new Intent());
            View ok = arrange.findViewById(R.id.barge_arrange_btn_ok);
            ok.performClick();
            waitForToast("编组保存失败");
            // After the refusal the OK button is enabled, so the user can retry.
            assertTrue(ok.isEnabled());
        } finally {
            SettingApi.register(server);
        }

        // a fleet chosen in registration mode with fewer barges than the one selected
        Intent reg = new Intent().putExtra("isReg", true)
                .putExtra("barge", "[{\"cbId\":\"1\",\"cmch\":\"甲\"},{\"cbId\":\"2\",\"cmch\":\"乙\"},{\"cbId\":\"3\",\"cmch\":\"丙\"}]");
        BargeArrangement arrange = Robolectric.buildActivity(BargeArrangement.class, reg).setup().get();
        GridView grid = arrange.findViewById(R.id.barge_arrange_grid);
        // Row 2 is selected, then a fleet of one barge replaces the three, so the selection points
        // past the end of the new list.
        grid.getAdapter().getView(2, null, grid).performClick();
        arrange.findViewById(R.id.barge_arrange_btn_fleet).performClick();
        shadowOf(arrange).receiveResult(nextStarted(arrange), Activity.RESULT_OK,
                new Intent().putExtra("BCArray", "[{\"cbId\":\"4\",\"cmch\":\"丁\"}]"));
        arrange.findViewById(R.id.barge_arrange_move_up).performClick();
        // Moving up with that stale selection leaves the single barge in place.
        assertEquals(1, grid.getAdapter().getCount());
    }
}
