package com.alsabex.nj.sdgh.lct;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.activity.login.LoginActivity;
import com.alsabex.nj.sdgh.lct.activity.login.RiverActivity;
import com.alsabex.nj.sdgh.lct.common.LctUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import mpmview.MpmViewServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server before the app is built and waits for background calls.
 */
public abstract class AppTestBase {
    protected static MpmViewServer server;

    /**
     * One server per test class, set in a system property before any test builds an activity.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = MpmViewServer.start();
        System.setProperty("lct.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The login sends this serial. shipLoginSavesAccountAndOpensMenu expects it stored on the
        // account.
        shadowOf(telephony).setSimSerialNumber("89860012345678901234");
    }

    /** Fills the login screen for the account type and taps login, past the double-click guard. */
    protected static void tapLogin(LoginActivity login, int typeId, String account, String password) throws Exception {
        RadioGroup types = login.findViewById(R.id.login_type);
        // RadioGroup.check ignores the id that is already checked. Clearing first makes the
        // type-change listener always run.
        types.clearCheck();
        types.check(typeId);
        ((EditText) login.findViewById(R.id.edt_admin)).setText(account);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        // a test taps faster than a person: forget the last tap, which the double-click guard keeps
        Field lastClick = LctUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, hence the null target. A zero time makes the next tap count as a
        // new click.
        lastClick.setLong(null, 0);
        login.findViewById(R.id.tv_login_btn).performClick();
    }

    protected static Intent nextStarted(final Activity activity) throws Exception {
        // peek leaves the intent queued, and get below removes it. Each call therefore consumes
        // exactly one started screen.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the next screen that the activity started, after checking which one it is. */
    protected static <T extends Activity> T open(Activity from, Class<T> page) throws Exception {
        Intent intent = nextStarted(from);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // Build with the started intent, so the new screen sees the extras the previous one
        // passed.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in through the login screen and opens the main menu that the login leads to. */
    protected static HomeMenu loginAs(int typeId, String account, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapLogin(login, typeId, account, password);
        // Only the first step is checked here. HomeMenu is built directly rather than going
        // through RiverActivity.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent river = shadowOf(login).getNextStartedActivity();
        assertEquals(RiverActivity.class.getName(), river.getComponent().getClassName());
        return Robolectric.buildActivity(HomeMenu.class).setup().get();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls about every 20 ms, so at most roughly 500 rounds before failing.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Lets pending background calls finish and their answers reach the main thread. */
    protected static void settle() throws Exception {
        // A fixed wait of about 25 × 20 ms = 500 ms, for calls where no condition can be polled.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
