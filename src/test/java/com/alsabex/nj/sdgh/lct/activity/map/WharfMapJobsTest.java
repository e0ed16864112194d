/*
 * Drives the wharf account flows from the login screen: sign-up with a location picked on the map,
 * the form's validation toasts, a picker list that follows a dragged map, the menu map's position
 * marker, and GPSService keeping the shared position current. A simulated device fix is fed to
 * GPSService, which fills LctCommon.latitude and longitude; the picker and the map screen then
 * centre on that position. Tests that need a position therefore set the fix and run the service
 * before opening those screens. Screens are chained by taking each started intent, building the
 * next activity from it and passing results back by hand with receiveResult. Static state in
 * GPSUtils, LctCommon and LctUtil's click guard outlives a single test, so it is reset through
 * reflection.
 */
package com.alsabex.nj.sdgh.lct.activity.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.AppTestBase;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.LoginActivity;
import com.alsabex.nj.sdgh.lct.activity.login.MapSelectActivity;
import com.alsabex.nj.sdgh.lct.activity.login.RegisterUserActivity;
import com.alsabex.nj.sdgh.lct.activity.login.RiverActivity;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.common.LctUtil;
import com.alsabex.nj.sdgh.lct.service.GPSService;
import com.alsabex.nj.sdgh.lct.tools.GPSUtils;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import mpmview.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WharfMapJobsTest extends AppTestBase {

    /**
     * Clears the cached GPSUtils instance and the shared coordinates before each test, so a fix
     * from one test cannot centre or mark another test's map; mapsOpenBeforeAnyFixWithNoMarker
     * relies on this.
     */
    @Before
    public void forgetLocation() throws Exception {
        // GPSUtils keeps the first test's application for good; each test has its own
        Field instance = GPSUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LctCommon.latitude = null;
        LctCommon.longitude = null;
    }

    /**
     * getDeclaredField looks only at the object's own class, so asking for a field declared in a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Setting the static lastClickTime to 0 before each click means the double-click guard never
     * sees two test taps as too close together.
     */
    private static void tap(Activity activity, int id) throws Exception {
        Field lastClick = LctUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        activity.findViewById(id).performClick();
    }

    /** The device reports a GPS fix. */
    private static void setDeviceLocation(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation gives the fix to Robolectric's shadow LocationManager, which keeps it
        // as the last known location and passes it to registered listeners.
        shadowOf(lm).simulateLocation(l);
    }

    /** Runs the GPSService that the login screen starts. */
    private static void runGpsService() {
        Intent service;
        // Takes queued service intents in order until it reaches GPSService, discarding any
        // others; if the queue runs out first, the AssertionError below fails the test.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (GPSService.class.getName().equals(service.getComponent().getClassName())) {
                // Runs the service's onCreate and then onStartCommand, with flags 0 and start id
                // 1.
                Robolectric.buildService(GPSService.class, service).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("GPSService not started");
    }

    private static RegisterUserActivity openSignUp(LoginActivity login) throws Exception {
        ((RadioGroup) login.findViewById(R.id.login_type)).check(R.id.login_mt);
        login.findViewById(R.id.tv_login_zc).performClick();
        Intent intent = nextStarted(login);
        assertEquals(RegisterUserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterUserActivity.class, intent).setup().get();
    }

    private static void fill(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Opens the map picker from the sign-up form and waits for its address list. */
    private static ActivityController<MapSelectActivity> openPicker(RegisterUserActivity reg) throws Exception {
        // The location image on the form starts the picker. The wait holds until its list has
        // exactly two rows: the centre's address and the same address with a suffix, as the later
        // assertions check.
        reg.findViewById(R.id.register_base_wz_img).performClick();
        Intent intent = nextStarted(reg);
        assertEquals(MapSelectActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MapSelectActivity> picker = Robolectric.buildActivity(MapSelectActivity.class, intent).setup();
        final ListView list = picker.get().findViewById(R.id.map_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return picker;
    }

    /** Taps a row of the picker's list and hands the result back to the form. */
    private static void pick(ActivityController<MapSelectActivity> picker, int row, RegisterUserActivity reg) {
        MapSelectActivity p = picker.get();
        ListView list = p.findViewById(R.id.map_list);
        // Clicking a row must finish the picker. Its result code and intent are then handed to the
        // form by hand, because these activities are built separately, and the picker is destroyed
        // after that.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(p.isFinishing());
        shadowOf(reg).receiveResult(new Intent(reg, MapSelectActivity.class), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        picker.destroy();
    }

    private static String listText(MapSelectActivity p, int row) {
        ListView list = p.findViewById(R.id.map_list);
        // Builds a fresh row view for the position and reads its address text, so the result does
        // not depend on which rows are laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.select_address)).getText().toString();
    }

    @Test
    public void wharfSignsUpWithMapLocationThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The fix and the service run come after the login screen is built, because runGpsService
        // looks for the service intent queued during that screen's setup.
        setDeviceLocation(35.4123, 116.5871);
        runGpsService();
        RegisterUserActivity reg = openSignUp(login);
        fill(reg, R.id.register_user_login_text, "lsgwharf");
        fill(reg, R.id.register_user_password_text, "abc123");
        fill(reg, R.id.register_user_res_password_text, "abc123");
        fill(reg, R.id.register_base_mtmc_text, "梁山新港码头");
        fill(reg, R.id.register_base_lxr_text, "王强");
        fill(reg, R.id.register_use_lxrdh_text, "13905370001");
        fill(reg, R.id.register_use_sfzh_text, "370802198001011235");
        // Row 0 is the plain centre address; picking it fills the form's coordinates and address.
        pick(openPicker(reg), 0, reg);

        // The first submit uses an account name the store already holds (the same name logs in
        // elsewhere in this class), so the duplicate toast appears and the form stays open.
        tap(reg, R.id.register_user_submit);
        waitUntil(() -> "帐号已存在，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!reg.isFinishing());

        // Only the account name changes; every other field, including the picked location, carries
        // over from the first attempt.
        fill(reg, R.id.register_user_login_text, "lsnewport");
        tap(reg, R.id.register_user_submit);
        waitUntil(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The store keeps the password as an MD5 digest, and the location as longitude, latitude
        // and the formatted address from the fix set above.
        Store.Account saved = server.store().account("lsnewport");
        assertEquals(Store.md5("abc123"), saved.password);
        assertEquals("116.5871", saved.get("wharfJd"));
        assertEquals("35.4123", saved.get("wharfWd"));
        assertEquals("北纬35.4123 东经116.5871", saved.get("wharfAddress"));

        // Passing the form's result back fills the login screen's account and password fields with
        // the new account.
        shadowOf(login).receiveResult(new Intent(login, RegisterUserActivity.class), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        String account = ((EditText) login.findViewById(R.id.edt_admin)).getText().toString();
        String password = ((EditText) login.findViewById(R.id.edt_password)).getText().toString();
        assertEquals("lsnewport", account);
        assertEquals("abc123", password);
        tapLogin(login, R.id.login_mt, account, password);
        assertEquals(RiverActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // SHIP_INFO holds the wharf name typed at sign-up, so the login used the newly saved
        // account.
        assertEquals("梁山新港码头", LctCommon.SHIP_INFO.get("wharfName"));
        assertEquals("3", LctCommon.SHIP_INFO.get("flag"));
    }

    @Test
    public void badAccountOrIdCardGivesItsToastAndNoSave() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterUserActivity reg = openSignUp(login);
        // The account field is checked as soon as its text is set, with no submit: a name that is
        // not 4 to 20 digits and letters gives this toast at once.
        fill(reg, R.id.register_user_login_text, "码头01");
        assertEquals("请输入4-20位数字和字母组合", ShadowToast.getTextOfLatestToast());

        fill(reg, R.id.register_user_login_text, "lsbadcard");
        fill(reg, R.id.register_user_password_text, "abc123");
        fill(reg, R.id.register_user_res_password_text, "abc123");
        fill(reg, R.id.register_base_mtmc_text, "码头");
        fill(reg, R.id.register_base_wz_text, "济宁");
        fill(reg, R.id.register_base_wd, "35.4");
        fill(reg, R.id.register_base_lxr_text, "王强");
        fill(reg, R.id.register_use_lxrdh_text, "13905370001");
        // This ID number differs from the one accepted in the sign-up test only in its last digit,
        // and it is rejected at submit with its own toast.
        fill(reg, R.id.register_use_sfzh_text, "370802198001011236");
        tap(reg, R.id.register_user_submit);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // After settle the store must still hold no account under this name, so a form rejected at
        // submit sends nothing.
        settle();
        assertNull(server.store().account("lsbadcard"));
    }

    @Test
    public void mapPickerListsTheCentresAddressAndReturnsIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setDeviceLocation(35.4123, 116.5871);
        runGpsService();
        RegisterUserActivity reg = openSignUp(login);
        ActivityController<MapSelectActivity> picker = openPicker(reg);
        MapView map = picker.get().findViewById(R.id.map_select);
        // The picker starts centred on the GPS fix. E6 values are degrees times one million, so
        // 35.4123 becomes 35412300.
        assertEquals(35412300, map.getMapCenter().getLatitudeE6());
        assertEquals(116587100, map.getMapCenter().getLongitudeE6());
        assertEquals("北纬35.4123 东经116.5871", listText(picker.get(), 0));
        assertEquals("北纬35.4123 东经116.5871附近", listText(picker.get(), 1));

        // the user drags the map; the list follows the new centre
        long t = SystemClock.uptimeMillis();
        // The down, move and up events drag the map by -40 pixels in x and +60 in y. The new
        // centre is read back rather than predicted, and the expected text is formatted from it
        // with four decimals in the US locale, so a comma decimal separator cannot appear.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 160, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 160, 0));
        final GeoPoint centre = map.getMapCenter();
        final String address = String.format(java.util.Locale.US, "北纬%.4f 东经%.4f", centre.getLatitudeE6() / 1e6, centre.getLongitudeE6() / 1e6);
        // The list refreshes after the drag; the wait holds until row 0 shows the new centre.
        waitUntil(() -> address.equals(listText(picker.get(), 0)));

        // Row 1 sends back the same centre, with the suffix appended to the address text.
        pick(picker, 1, reg);
        // The form shows each coordinate as String.valueOf of its E6 value divided by 1e6:
        // longitude in the jd field and latitude in the wd field.
        assertEquals(String.valueOf(centre.getLongitudeE6() / 1e6), ((TextView) reg.findViewById(R.id.register_base_jd)).getText().toString());
        assertEquals(String.valueOf(centre.getLatitudeE6() / 1e6), ((TextView) reg.findViewById(R.id.register_base_wd)).getText().toString());
        assertEquals(address + "附近", ((TextView) reg.findViewById(R.id.register_base_wz_text)).getText().toString());
    }

    @Test
    public void menuMapShowsMyPositionMarker() throws Exception {
        // loginAs returns the menu activity; the grid's items are menu codes, and the loop below
        // searches them for the map entry.
        final GridView grid = loginAs(R.id.login_mt, "lsgwharf", "mt6666").findViewById(R.id.home_menu_grid);
        setDeviceLocation(35.0501, 116.9302);
        runGpsService();
        waitUntil(() -> grid.getAdapter().getCount() > 0);
        int i = 0;
        while (!LctConstant.MENU_CODE_DZHDT.equals(grid.getAdapter().getItem(i))) {
            i++;
        }
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // The grid's context is the menu activity, so the started intent is read from it.
        Intent intent = nextStarted((Activity) grid.getContext());
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());

        MapActivity page = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        MapView map = page.findViewById(R.id.main_mapview);
        assertEquals(35050100, map.getMapCenter().getLatitudeE6());
        assertEquals(116930200, map.getMapCenter().getLongitudeE6());
        // The map's private overlays list must hold exactly one marker, carrying the position
        // title and placed at the fix, with 35.0501 becoming 35050100.
        List<?> overlays = (List<?>) field(map, "overlays");
        assertEquals(1, overlays.size());
        assertEquals("我的位置1", field(overlays.get(0), "title"));
        GeoPoint at = (GeoPoint) field(overlays.get(0), "position");
        assertEquals(35050100, at.getLatitudeE6());
        assertEquals(116930200, at.getLongitudeE6());
    }

    @Test
    public void mapsOpenBeforeAnyFixWithNoMarker() throws Exception {
        RegisterUserActivity reg = openSignUp(Robolectric.buildActivity(LoginActivity.class).setup().get());
        reg.findViewById(R.id.register_base_wz_img).performClick();
        // With no fix and the shared coordinates cleared in forgetLocation, the picker still opens
        // and stays open.
        assertFalse(open(reg, MapSelectActivity.class).isFinishing());

        MapActivity page = Robolectric.buildActivity(MapActivity.class).setup().get();
        // With no position, the map screen opens with an empty overlay list.
        assertTrue(((List<?>) field(page.findViewById(R.id.main_mapview), "overlays")).isEmpty());
    }

    @Test
    public void gpsServiceKeepsThePositionCurrent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setDeviceLocation(35.4123, 116.5871);
        runGpsService();
        // Running the service once copies the first fix into LctCommon.latitude and longitude.
        assertEquals(35.4123, LctCommon.latitude, 1e-9);
        assertEquals(116.5871, LctCommon.longitude, 1e-9);

        // A second fix, sent while the service is running, replaces the shared values; the wait
        // compares latitude with == against the same double literal that was set.
        setDeviceLocation(34.9876, 117.1234);
        waitUntil(() -> LctCommon.latitude == 34.9876);
        assertEquals(117.1234, LctCommon.longitude, 1e-9);
    }
}
