/*
 * Robolectric tests of the app's message, notice and background-check features, run after logging
 * in as ship account "lujining1001". menuOfShip1001 logs in and waits for the nine-entry menu.
 * Tests then take the service intents that the login and menu queued, and build those services by
 * hand so each timer task can be run directly instead of waiting for its timer. Activities the app
 * launches are picked up through started(). Tests change the shared server's store, and
 * restoreServer puts it back after each test. Timers are read by reflection and probed by
 * scheduling on them.
 */
package com.alsabex.nj.sdgh.lct.service;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.KeyEvent;
import android.text.style.ForegroundColorSpan;
import android.widget.GridView;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.AppTestBase;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.info.ShortMsgXiangQing;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.entiy.TDxx;
import com.alsabex.nj.sdgh.lct.widget.CheckStatusDialog;
import com.alsabex.nj.sdgh.lct.widget.ShipActivateDialog;
import com.alsabex.nj.sdgh.lct.widget.ShipStatueDialog;
import com.alsabex.nj.sdgh.lct.widget.SimpleDialog;
import com.alsabex.nj.toolutils.datastore.Database;

import org.junit.After;
import android.text.style.ClickableSpan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages, notices and the background checks, from the main menu and the services it and the
 * login start.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends AppTestBase {

    /**
     * Grid positions of the message entry and the notice entry in the menu, used both to tap an
     * entry and to read its label view.
     */
    private static final int DXX = 3, THGG = 4;

    /** The server lives for the class: undo what a test set up on it. */
    @After
    public void restoreServer() {
        // The account is re-enabled and the sfxl list emptied because the tests that set them up
        // would otherwise leak into later tests.
        server.store().setDisabled("lujining1001", false);
        server.store().sfxl.clear();
    }

    /** The intents of the services started so far (the app's startService calls). */
    private static List<Intent> startedServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        Intent service;
        // getNextStartedService removes each intent from the queue, so a second call sees only
        // services started since; a test that needs several services takes the list once and
        // reuses it.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            started.add(service);
        }
        return started;
    }

    private static Intent startedService(List<Intent> started, Class<?> service) {
        for (Intent intent : started) {
            // Intents are matched on the component's full class name, and the first match wins.
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    /** Waits for the app to start the activity and returns its intent. */
    private static Intent started(final Class<?> activity) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        // Each poll drains every queued activity intent and keeps the last one of the wanted
        // class, so launches of other activities are thrown away; the one-element array lets the
        // lambda store its result.
        waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static HomeMenu menuOfShip1001() throws Exception {
        HomeMenu menu = loginAs(R.id.login_cm, "lujining1001", "123456");
        final GridView grid = menu.findViewById(R.id.home_menu_grid);
        // Nine adapter items means the menu is fully built, so the fixed positions used by tapMenu
        // exist.
        waitUntil(() -> grid.getAdapter().getCount() == 9);
        return menu;
    }

    private static void tapMenu(HomeMenu menu, int position) {
        GridView grid = menu.findViewById(R.id.home_menu_grid);
        // The child view at the position is passed along, with the position also given as the item
        // id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void newMessageIsNotifiedOnceAndReadInItsDialog() throws Exception {
        menuOfShip1001();
        // startCommand(0, 1) delivers the start with no flags and start id 1, as the system would
        // on the first start.
        final ServiceController<LctService> controller = Robolectric.buildService(LctService.class,
                startedService(startedServices(), LctService.class)).create().startCommand(0, 1);
        Map<String, Object> message = server.store().addMessage("1001", 2, "过闸通知", "请到3号闸等候过闸");
        final String xxId = (String) message.get("xxId");
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // The message task is run synchronously on the test thread. The wait holds until the
        // server records the message as received, and the new row is then expected in the local
        // database with state "0".
        controller.get().new BackgroundTask().run();
        waitUntil(() -> server.store().receivedMessages.contains(xxId));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("新消息", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("请到3号闸等候过闸", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Database db = Database.getDatabase(RuntimeEnvironment.getApplication(), LctConstant.DB_NAME);
        assertEquals("0", db.getInfoByKey(TDxx.class, "XXID", xxId).get(0).getState());

        // A second run must not post another notification for the same message, so the count stays
        // at one.
        controller.get().new BackgroundTask().run();
        settle();
        assertEquals(1, shadowOf(notifications).size());
        controller.destroy();

        // Sending the notification's pending intent launches SimpleDialog, which started() then
        // finds.
        notification.contentIntent.send();
        SimpleDialog dialog = Robolectric.buildActivity(SimpleDialog.class, started(SimpleDialog.class)).setup().get();
        assertEquals("过闸通知", text(dialog, R.id.message_title));
        assertEquals(message.get("fssj"), text(dialog, R.id.message_sj));
        Spanned content = (Spanned) ((TextView) dialog.findViewById(R.id.show_info_txt)).getText();
        assertEquals("请到3号闸等候过闸", content.toString());
        // The first red span must cover exactly "3号闸" within the message text.
        ForegroundColorSpan red = content.getSpans(0, content.length(), ForegroundColorSpan.class)[0];
        assertEquals("3号闸", content.subSequence(content.getSpanStart(red), content.getSpanEnd(red)).toString());
        assertEquals("1", db.getInfoByKey(TDxx.class, "XXID", xxId).get(0).getState());
        // The message map is the server's own record, so it changes to "1" when the app reports
        // the message as read.
        waitUntil(() -> "1".equals(message.get("sfyck")));
    }

    @Test
    public void newNoticesAreCountedOnTheMenuAndOpenFromIt() throws Exception {
        final HomeMenu menu = menuOfShip1001();
        // THGG_NUM is a static and survives earlier tests, so it is reset before counting.
        LctConstant.THGG_NUM = 0;
        ServiceController<LctService> controller = Robolectric.buildService(LctService.class,
                startedService(startedServices(), LctService.class)).create().startCommand(0, 1);
        // The first run takes the notices already on the server as the baseline. After one notice
        // is added, the second run counts it, and the menu label becomes "通航公告(1)".
        controller.get().new BackgroundTaskByThgg().run();
        server.store().addNotice("韩庄船闸临时停航通知", "<p>因<b>大风</b>，韩庄船闸今日暂停通航。</p>", System.currentTimeMillis());
        controller.get().new BackgroundTaskByThgg().run();
        final GridView grid = menu.findViewById(R.id.home_menu_grid);
        waitUntil(() -> "通航公告(1)".equals(((TextView) grid.getChildAt(THGG)).getText().toString()));
        controller.destroy();

        tapMenu(menu, THGG);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "通航公告".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("韩庄船闸临时停航通知", shadowOf(list).getItems()[0].toString());
        // The new notice is the third entry in the server's list (index 2 below) but is shown
        // first among the three dialog items.
        assertEquals(3, shadowOf(list).getItems().length);
        shadowOf(list).clickOnItem(0);
        ShortMsgXiangQing detail = Robolectric.buildActivity(ShortMsgXiangQing.class, started(ShortMsgXiangQing.class)).setup().get();
        assertEquals("韩庄船闸临时停航通知", text(detail, R.id.txt_title));
        assertEquals(server.store().notices.get(2).get("ggsj"), text(detail, R.id.msg_lbl_time));
        // The detail shows the notice's HTML as plain text without the tags; trim drops whitespace
        // left at the ends.
        assertEquals("因大风，韩庄船闸今日暂停通航。", text(detail, R.id.msg_lbl_neirong).trim());
    }

    @Test
    public void storedMessagesListUnderTheMessageEntry() throws Exception {
        HomeMenu menu = menuOfShip1001();
        // Rows are written straight into the local database. Only the row whose code is the
        // logged-in ship's id 1001 may appear in the list.
        Database db = Database.getDatabase(menu, LctConstant.DB_NAME);
        db.saveInfo(dxx("9101", "缴费通知", "您的过闸费已缴纳。", "1001"));
        db.saveInfo(dxx("9102", "别船的消息", "不应显示", "1002"));

        tapMenu(menu, DXX);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, shadowOf(list).getItems().length);
        // Each item is the title, two spaces, then the send time set by dxx.
        assertEquals("缴费通知  2024-05-11 08:00:00", shadowOf(list).getItems()[0].toString());
        shadowOf(list).clickOnItem(0);
        SimpleDialog dialog = Robolectric.buildActivity(SimpleDialog.class, started(SimpleDialog.class)).setup().get();
        assertEquals("缴费通知", text(dialog, R.id.message_title));
        assertEquals("您的过闸费已缴纳。", text(dialog, R.id.show_info_txt));
    }

    @Test
    public void tappedNoticeImageOpensThatImage() throws Exception {
        // The detail page is opened directly with a JSON notice in the DETAIL extra. Its two img
        // tags point at the test server.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), ShortMsgXiangQing.class).putExtra("DETAIL",
                "{\"ggbt\":\"图示\",\"ggsj\":\"2024-05-10 08:00:00\",\"ggnr\":\"<p><img src='" + server.baseUrl()
                        + "a.png'/><img src='" + server.baseUrl() + "b.png'/></p>\"}");
        ShortMsgXiangQing page = Robolectric.buildActivity(ShortMsgXiangQing.class, detail).setup().get();
        TextView content = page.findViewById(R.id.msg_lbl_neirong);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] images = text.getSpans(0, text.length(), ClickableSpan.class);
        // Clicking the second image's span must open that image's own URL, not the first one.
        images[1].onClick(content);
        assertEquals(server.baseUrl() + "b.png", shadowOf(page).getNextStartedActivity().getDataString());
    }

    /**
     * Builds a stored message row with a fixed send time, state "1" (read), and the ship id as its
     * code.
     */
    private static TDxx dxx(String xxId, String xxbt, String xxnr, String cbId) {
        TDxx row = new TDxx();
        row.setXxId(xxId);
        row.setXxbt(xxbt);
        row.setXxnr(xxnr);
        row.setFssj("2024-05-11 08:00:00");
        row.setState("1");
        row.setCode(cbId);
        return row;
    }

    @Test
    public void backgroundChecksOpenTheirDialogs() throws Exception {
        HomeMenu menu = menuOfShip1001();
        // The list is taken once here because draining the queue again would return nothing for
        // the later services.
        List<Intent> started = startedServices();

        // With 1001 in the server's sfxl list, the check task opens CheckStatusDialog. Confirming
        // it removes 1001 from the list and closes the dialog.
        server.store().sfxl.add("1001");
        LSQRService lsqr = Robolectric.buildService(LSQRService.class, startedService(started, LSQRService.class)).create().get();
        lsqr.new BackgroundTask().run();
        final CheckStatusDialog check = Robolectric.buildActivity(CheckStatusDialog.class, started(CheckStatusDialog.class)).setup().get();
        check.findViewById(R.id.tv_confirm).performClick();
        waitUntil(check::isFinishing);
        assertFalse(server.store().sfxl.contains("1001"));

        // The ship-status broadcast carries its text in "msg", and that text is shown in the
        // dialog.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.shipStatue").putExtra("msg", "您的进航道申请审核通过。"));
        ShipStatueDialog statue = Robolectric.buildActivity(ShipStatueDialog.class, started(ShipStatueDialog.class)).setup().get();
        assertEquals("您的进航道申请审核通过。", text(statue, R.id.tv_content));

        // A disabled account makes CheckActivate open ShipActivateDialog. Confirming it finishes
        // both the dialog and the menu.
        server.store().setDisabled("lujining1001", true);
        DynamicService dynamic = Robolectric.buildService(DynamicService.class, startedService(started, DynamicService.class)).create().get();
        dynamic.new CheckActivate().run();
        ShipActivateDialog activate = Robolectric.buildActivity(ShipActivateDialog.class, started(ShipActivateDialog.class)).setup().get();
        activate.findViewById(R.id.tv_confirm).performClick();
        assertTrue(activate.isFinishing());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void shipCheckStaysOpenUntilTheServerTakesTheConfirmation() throws Exception {
        menuOfShip1001();
        // Ship id 9999 is unknown to the server, so the confirmation fails with the "未找到船舶" toast.
        LctCommon.SHIP_INFO.put("cbId", "9999");
        CheckStatusDialog check = Robolectric.buildActivity(CheckStatusDialog.class).setup().get();
        check.findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> "未找到船舶".equals(ShadowToast.getTextOfLatestToast()));
        // The back key is consumed (true), and the dialog stays open because nothing was
        // confirmed.
        assertTrue(check.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(check.isFinishing());
    }

    /** The service's timer (a private field), once its start commands have run on the main thread. */
    private static Timer timer(Object service, String name) throws Exception {
        // Idling the main looper first lets start commands posted to the main thread run, so the
        // field holds the timer they created.
        ShadowLooper.idleMainLooper();
        Field field = service.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Timer) field.get(service);
    }

    /** A cancelled Timer refuses new tasks. */
    private static boolean cancelled(Timer timer) {
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled. The
            // one-hour delay keeps the probe task from running on a live timer.
            timer.schedule(new TimerTask() { public void run() { } }, 3600000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void servicesCancelTheirTimersWhenStartedAgainOrStopped() throws Exception {
        menuOfShip1001();
        List<Intent> started = startedServices();
        ServiceController<LctService> lct = Robolectric.buildService(LctService.class,
                startedService(started, LctService.class)).create().startCommand(0, 1);
        // The timers are captured before the restart, so the checks below test the old instances
        // that a second start command must cancel.
        Timer messages = timer(lct.get(), "timer"), notices = timer(lct.get(), "thggTimer");
        lct.startCommand(0, 2);
        assertTrue(cancelled(messages));
        assertTrue(cancelled(notices));
        lct.destroy();

        ServiceController<LSQRService> lsqr = Robolectric.buildService(LSQRService.class,
                startedService(started, LSQRService.class)).create().startCommand(0, 1);
        Timer checks = timer(lsqr.get(), "timer");
        lsqr.startCommand(0, 2);
        assertTrue(cancelled(checks));
        lsqr.destroy();
        // After destroy, the timer held in the field is cancelled as well, whichever instance the
        // last start created.
        assertTrue(cancelled(timer(lsqr.get(), "timer")));

        ServiceController<DynamicService> dynamic = Robolectric.buildService(DynamicService.class,
                startedService(started, DynamicService.class)).create().startCommand(0, 1).destroy();
        // DynamicService keeps its timer in mLocationTimer, and a start followed by destroy must
        // leave that timer cancelled.
        assertTrue(cancelled(timer(dynamic.get(), "mLocationTimer")));
    }
}
