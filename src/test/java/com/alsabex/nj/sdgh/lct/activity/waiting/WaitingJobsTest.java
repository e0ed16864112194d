/*
 * Robolectric tests for the lock-waiting screens, the water-level list and the news web page. Each
 * reaches its screen from the home menu after logging in against the fake server. openFromMenu
 * clears the static LctCommon.CBDJ_TYPE_SHIP before login and waits for the app to set it again
 * before tapping a menu code. It then builds whatever activity the menu started, from the started
 * Intent. Tests that override routes, add declarations or set failure flags undo them in finally
 * blocks.
 */
package com.alsabex.nj.sdgh.lct.activity.waiting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.AppTestBase;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.activity.water.WaitGateActivity;
import com.alsabex.nj.sdgh.lct.activity.water.WaterQueryActivity;
import com.alsabex.nj.sdgh.lct.activity.wlzx.WlzxActivity;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.entiy.TGldw;
import com.alsabex.nj.toolutils.datastore.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import mpmview.MpmViewServer;
import mpmview.WaitingApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaitingJobsTest extends AppTestBase {

    /** Logs in, waits for the menu and the ship's type, taps the menu entry and opens its page. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openFromMenu(int typeId, String account, String password, String code) throws Exception {
        // The static ship type survives from one test to the next, so it is cleared here so that
        // the wait below sees only this login's value.
        LctCommon.CBDJ_TYPE_SHIP = null;
        HomeMenu menu = loginAs(typeId, account, password);
        final GridView grid = menu.findViewById(R.id.home_menu_grid);
        waitUntil(() -> grid.getAdapter().getCount() > 0 && LctCommon.CBDJ_TYPE_SHIP != null);
        int position = 0;
        // The scan stops at the first item equal to code, so the code must be present in the menu.
        while (!code.equals(grid.getAdapter().getItem(position))) {
            position++;
        }
        grid.performItemClick(null, position, position);
        Intent page = nextStarted(menu);
        // The activity class is taken from the started Intent, so T at the call site must match
        // the screen the menu actually opens.
        Class<T> cls = (Class<T>) Class.forName(page.getComponent().getClassName());
        return Robolectric.buildActivity(cls, page).setup().get();
    }

    /**
     * Takes any view, so it works both on list rows and on the window's decor view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void waitingTotalsListTheFirstUnitsLocksAndOpenTheirShips() throws Exception {
        ShipWaittingTotalPage total = openFromMenu(R.id.login_cm, "lujining1001", "123456", LctConstant.MENU_CODE_DZQK);
        final ListView list = total.findViewById(R.id.waitting_listview_id);
        // The list gets its adapter only once the totals arrive from the server.
        waitUntil(() -> list.getAdapter() != null);
        // unit 2001 has one lock (3001): one single ship and one fleet up, one single ship down
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("微山船闸", text(row, R.id.unit_name));
        assertEquals("1", text(row, R.id.single_num_up));
        assertEquals("1", text(row, R.id.single_num_down));
        assertEquals("1", text(row, R.id.fleet_num_up));
        assertEquals("0", text(row, R.id.fleet_num_down));
        // the ship has no declaration: its panel hides once the server answers
        waitUntil(() -> total.findViewById(R.id.ddxx).getVisibility() == View.GONE);

        // Tapping the lock row starts WaitGateActivity with that lock's czsId ("3001"), and the
        // gate lists that lock's three ships.
        list.performItemClick(row, 0, 0);
        Intent gate = nextStarted(total);
        assertEquals("3001", gate.getStringExtra("czsId"));
        WaitGateActivity ships = Robolectric.buildActivity(WaitGateActivity.class, gate).setup().get();
        final ListView shipList = ships.findViewById(R.id.wait_gate_list);
        waitUntil(() -> shipList.getAdapter() != null);
        assertEquals(3, shipList.getAdapter().getCount());
        assertEquals("鲁济宁货3101（船名船号）", text(shipList.getAdapter().getView(0, null, shipList), R.id.content_cmch));

        // Deleting every management-unit row leaves a new totals page with nothing to list. It
        // shows the not-enabled toast, and after settle() its list still has no adapter.
        Database.getDatabase(total, LctConstant.DB_NAME).deleteInfoByKey(TGldw.class, "CODE", "CODE_GLDW");
        ShipWaittingTotalPage empty = Robolectric.buildActivity(ShipWaittingTotalPage.class).setup().get();
        assertEquals("区域管理未启用，请等待", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(((ListView) empty.findViewById(R.id.waitting_listview_id)).getAdapter());
    }

    @Test
    public void dispatchPanelHidesOnAFailedAnswerOrBeforeTheShipTypeIsKnown() throws Exception {
        // Any dispatch-info request fails, so the server's message becomes a toast and the
        // declaration panel is hidden.
        server.route("data/dzsb/dispatchInfo/", r -> MpmViewServer.fail("0001", "船舶未登记"));
        try {
            ShipWaittingTotalPage total = openFromMenu(R.id.login_cm, "lujining1001", "123456", LctConstant.MENU_CODE_DZQK);
            waitUntil(() -> "船舶未登记".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, total.findViewById(R.id.ddxx).getVisibility());
        } finally {
            // Registers the waiting routes again so later tests get the normal dispatch answer.
            WaitingApi.register(server);
        }
        // the menu is tapped before the cbzt answer has set the ship's type
        LctCommon.CBDJ_TYPE_SHIP = null;
        // With the ship type still null when the page starts, the panel is hidden at once, without
        // any server answer.
        ShipWaittingTotalPage early = Robolectric.buildActivity(ShipWaittingTotalPage.class).setup().get();
        assertEquals(View.GONE, early.findViewById(R.id.ddxx).getVisibility());
    }

    @Test
    public void ownPlaceShowsTheDeclarationAndItsQueueWithTheShipInBlue() throws Exception {
        // A declaration for ship 1001 at lock 3001 gives the ship its own place, so the header
        // fills in from it. The waits key on the declaration number because it arrives
        // asynchronously.
        Map<String, Object> own = MpmViewServer.map("sbId", "9509", "cbId", "1001", "cmch", "鲁济宁货1001",
                "czsId", "3001", "czsName", "微山船闸", "hx", "1", "djh", "WS20240601009", "djczsj", "2024-06-01 09:30:00");
        server.store().declarations.add(own);
        try {
            final ShipWaittingTotalPage total = openFromMenu(R.id.login_cm, "lujining1001", "123456", LctConstant.MENU_CODE_DZQK);
            waitUntil(() -> "WS20240601009".equals(text(total.getWindow().getDecorView(), R.id.waitting_title_djh)));
            assertEquals("微山船闸", text(total.getWindow().getDecorView(), R.id.waitting_czs_text));
            // The header shows 3 for the lock's ship count and 2 for the queue position; both come
            // from the store's data for lock 3001.
            assertEquals("3", text(total.getWindow().getDecorView(), R.id.waitting_xcdl_text));
            assertEquals("2", text(total.getWindow().getDecorView(), R.id.waitting_pdcs_text));

            total.findViewById(R.id.ddxx).performClick();
            Intent detail = nextStarted(total);
            ShipWaittingInfoActivity info = Robolectric.buildActivity(ShipWaittingInfoActivity.class, detail).setup().get();
            final ListView list = info.findViewById(R.id.waitting_info);
            waitUntil(() -> list.getAdapter() != null);
            assertEquals(3, list.getAdapter().getCount());
            TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.content_cmch);
            TextView mine = list.getAdapter().getView(2, null, list).findViewById(R.id.content_cmch);
            assertEquals("鲁济宁货1001（船名船号）", mine.getText().toString());
            // In the queue the user's own ship (row 2) is drawn in adapter_blue and other ships in
            // black.
            assertEquals(info.getResources().getColor(R.color.adapter_blue), mine.getCurrentTextColor());
            assertEquals(info.getResources().getColor(R.color.black), first.getCurrentTextColor());
        } finally {
            server.store().declarations.remove(own);
        }
    }

    @Test
    public void waterLevelsShowOneCardPerStationAndNoneOnFailure() throws Exception {
        WaterQueryActivity water = openFromMenu(R.id.login_cm, "lujining1001", "123456", LctConstant.MENU_CODE_SWCX);
        final RecyclerView cards = water.findViewById(R.id.recyclerView);
        // The adapter exists from the start but holds three station cards only after the answer
        // arrives.
        waitUntil(() -> cards.getAdapter().getItemCount() == 3);
        // The card is created and bound by hand for position 0, so the check does not depend on
        // the RecyclerView laying out its children.
        RecyclerView.ViewHolder holder = cards.getAdapter().createViewHolder(cards, 0);
        cards.getAdapter().bindViewHolder(holder, 0);
        assertEquals("微山船闸", text(holder.itemView, R.id.tv_czsName));
        assertEquals("32.45", text(holder.itemView, R.id.tv_water1));
        assertEquals("26.10", text(holder.itemView, R.id.tv_water2));
        assertEquals("2024-06-01 08:00", text(holder.itemView, R.id.tv_time1_top));
        assertEquals("2024-06-01 08:00", text(holder.itemView, R.id.tv_time1_down));

        server.store().waterFails = true;
        try {
            WaterQueryActivity failed = Robolectric.buildActivity(WaterQueryActivity.class).setup().get();
            waitUntil(() -> "水位数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
            // With water data failing, a new page shows the failure toast and its adapter stays at
            // zero items.
            assertEquals(0, ((RecyclerView) failed.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        } finally {
            server.store().waterFails = false;
        }
    }

    @Test
    public void newsPageLoadsWithTheShipsFlagIdNameAndKind() throws Exception {
        WlzxActivity news = openFromMenu(R.id.login_cm, "lujining1001", "123456", LctConstant.MENU_CODE_WLZX);
        String url = shadowOf((WebView) news.findViewById(R.id.wlzx_view)).getLastLoadedUrl();
        // For a ship the news URL carries the token plus flag=0, the ship id 1001, and the ship
        // name and kind, each encoded with Uri.encode.
        assertTrue(url, url.startsWith(server.baseUrl() + "/wharf/sendList?token="));
        assertTrue(url, url.contains("&flag=0") && url.contains("&id=1001"));
        assertTrue(url, url.contains("&cmch=" + Uri.encode("鲁济宁货1001")) && url.contains("&cblx=" + Uri.encode("干货船")));
    }

    @Test
    public void newsPageOpensForZshAndBackGoesHome() throws Exception {
        WlzxActivity news = openFromMenu(R.id.login_zsh, "zsh01", "zsh2024", LctConstant.MENU_CODE_WLZX);
        WebView view = news.findViewById(R.id.wlzx_view);
        String url = shadowOf(view).getLastLoadedUrl();
        // For a zsh account the URL uses flag=4 and id 8001 and carries no ship name.
        assertTrue(url, url.contains("&flag=4") && url.contains("&id=8001"));
        assertFalse(url, url.contains("cmch="));

        // The web view reports it can go back, yet the back key still starts HomeMenu and finishes
        // the news page.
        shadowOf(view).setCanGoBack(true);
        news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeMenu.class.getName(), nextStarted(news).getComponent().getClassName());
        assertTrue(news.isFinishing());
    }
}
