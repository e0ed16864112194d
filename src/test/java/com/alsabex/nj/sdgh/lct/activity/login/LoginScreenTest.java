/*
 * Checks the login screen under Robolectric: its title, its controls, the version-update dialog in
 * its three modes and the notice link, all answered from the server's store. Base data counts as
 * loaded once the local database holds rows for all four base-data codes. When the server has a
 * newer version, the tests expect base data to stay unloaded until the update dialog is answered.
 * Each test sets the store's version fields before building the activity, so the screen sees them
 * from its first start.
 */
package com.alsabex.nj.sdgh.lct.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.AppTestBase;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.entiy.TCzs;
import com.alsabex.nj.sdgh.lct.entiy.TGldw;
import com.alsabex.nj.sdgh.lct.entiy.THwzl;
import com.alsabex.nj.sdgh.lct.entiy.TYjqqd;
import com.alsabex.nj.sdgh.lct.widget.SyxzDialog;
import com.alsabex.nj.toolutils.datastore.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends AppTestBase {

    /**
     * True only when each of the four base-data tables has at least one row under its own code;
     * the && chain stops at the first empty table.
     */
    private static boolean baseDataLoaded(LoginActivity activity) {
        Database db = Database.getDatabase(activity, LctConstant.DB_NAME);
        return db.getInfoByKey(THwzl.class, "CODE", LctConstant.CODE_HWZL).size() > 0
                && db.getInfoByKey(TYjqqd.class, "CODE", LctConstant.CODE_YJQQD).size() > 0
                && db.getInfoByKey(TGldw.class, "CODE", LctConstant.CODE_GLDW).size() > 0
                && db.getInfoByKey(TCzs.class, "CODE", LctConstant.CODE_CZS).size() > 0;
    }

    @Test
    public void launcherOpensLoginScreenAndLoadsBaseData() throws Exception {
        server.store().serverVersion = "V3.5";
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The title joins a fixed app name with the server version set above, so changing that
        // version string changes this expectation.
        assertEquals("船舶过闸服务V3.5", ((TextView) activity.findViewById(R.id.tv_little_login_title)).getText().toString());
        assertEquals(4, ((RadioGroup) activity.findViewById(R.id.login_type)).getChildCount());
        assertNotNull(activity.findViewById(R.id.edt_admin));
        assertNotNull(activity.findViewById(R.id.dly_qr_tp));
        assertNotNull(activity.findViewById(R.id.tv_login_btn));
        // With this server version no update dialog appears, and base data loads without any alert
        // being shown.
        waitUntil(() -> baseDataLoaded(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionOffersUpdateAndLaterLoadsBaseData() throws Exception {
        // The second and third arguments pick the update kind and whether it is forced. In these
        // tests "1","0" gives an optional update with a later button, "1","1" removes that button,
        // and "2","0" gives a planned update whose fifth argument is a time.
        server.store().setServerVersion("V3.6", "1", "0", "修复已知问题", null);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件版本更新", shadowOf(dialog).getTitle().toString());
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        // Base data is still absent while the update dialog is open; pressing the negative button
        // lets loading go ahead.
        assertFalse(baseDataLoaded(activity));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> baseDataLoaded(activity));
    }

    @Test
    public void forcedUpdateHasNoLaterButton() throws Exception {
        server.store().setServerVersion("V3.6", "1", "1", "必须更新", null);
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A forced update still has a negative button object, but it is not shown, so the user
        // cannot put the update off.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void plannedUpdateShowsTimeAndLoadsBaseData() throws Exception {
        server.store().setServerVersion("V3.6", "2", "0", "计划更新", "2027-01-01");
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A planned update puts the time from the fifth setServerVersion argument into the dialog
        // title.
        assertTrue(shadowOf(dialog).getTitle().toString().contains("2027-01-01"));
        // Accepting a planned update with the positive button still leads to base data loading.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> baseDataLoaded(activity));
    }

    @Test
    public void noticeLinkShowsServerTextOrError() throws Exception {
        server.store().serverVersion = "V3.5";
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first tap must open SyxzDialog with the store's HTML as its content extra.
        activity.findViewById(R.id.dly_qr_mid).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SyxzDialog.class.getName(), intent.getComponent().getClassName());
        assertEquals("使用须知", intent.getStringExtra("title"));
        assertEquals(server.store().syxzHtml, intent.getStringExtra("content"));

        // Once the notice request fails, the same tap gives the access-error toast. Because
        // getNextStartedActivity above already took the first intent, null here means no new
        // activity was started.
        server.store().syxzFails = true;
        activity.findViewById(R.id.dly_qr_mid).performClick();
        waitUntil(() -> activity.getString(R.string.syxz_access_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
