/*
 * Robolectric tests of the login, promise, sign-up and menu flows against the server that
 * AppTestBase starts. Each test drives LoginActivity through tapLogin or loginAs, waits for the
 * next started activity, then checks the server's store, the static LctCommon fields, the local
 * Database rows or the latest toast. Activities are built one by one, so moving from one screen to
 * the next is checked by the intent that was started, not by a real transition.
 */
package com.alsabex.nj.sdgh.lct.activity.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.AppTestBase;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.common.LctCommon;
import com.alsabex.nj.sdgh.lct.common.LctConstant;
import com.alsabex.nj.sdgh.lct.common.LctUtil;
import com.alsabex.nj.sdgh.lct.entiy.TFp;
import com.alsabex.nj.sdgh.lct.entiy.TLogin;
import com.alsabex.nj.sdgh.lct.service.LctService;
import com.alsabex.nj.sdgh.lct.widget.LoginActivateDialog;
import com.alsabex.nj.toolutils.datastore.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LctCommon.SHIP_INFO is static and rewritten by each login, so each assertion on it directly
 * follows the login it belongs to.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTestBase {

    /**
     * Drains the application's queue of started services, skipping other services, and returns the
     * cbId extra of the first LctService intent, or null if there is none; the entries it reads
     * are consumed.
     */
    private static String startedServiceCbId() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (LctService.class.getName().equals(service.getComponent().getClassName())) {
                return service.getStringExtra("cbId");
            }
        }
        return null;
    }

    @Test
    public void shipLoginSavesAccountAndOpensMenu() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapLogin(login, R.id.login_cm, "lujining1001", "123456");
        assertEquals(RiverActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Compared with the server store's own md5 of the plain password.
        assertEquals(Store_md5("123456"), server.store().account("lujining1001").password);
        // The serial set in AppTestBase.grantPermissions before each test.
        assertEquals("89860012345678901234", server.store().account("lujining1001").sim);
        assertEquals("1001", LctCommon.SHIP_INFO.get("cbId"));
        assertEquals("1001", startedServiceCbId());
        Database db = Database.getDatabase(login, LctConstant.DB_NAME);
        // get(0) throws if the login saved no row for this code.
        List<TLogin> saved = db.getInfoByKey(TLogin.class, "CODE", LctConstant.CODE_LOGIN_CM);
        assertEquals("lujining1001", saved.get(0).getAppName());
        assertEquals("1001", saved.get(0).getCbId());
        assertEquals(2, db.getInfoByKey(TFp.class, "CODE", LctConstant.CODE_FP).size());

        RiverActivity river = Robolectric.buildActivity(RiverActivity.class).setup().get();
        assertEquals(HomeMenu.class.getName(), nextStarted(river).getComponent().getClassName());
    }

    private static String Store_md5(String plain) {
        return mpmview.Store.md5(plain);
    }

    @Test
    public void disabledShipGetsNoticeInstead() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapLogin(login, R.id.login_cm, "suxu2003", "123456");
        assertEquals(LoginActivateDialog.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void promiseBookMustBeAgreedBeforeLoginGoesOn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapLogin(login, R.id.login_cm, "lujining1002", "123456");
        Intent promise = nextStarted(login);
        assertEquals(PromiseActivity.class.getName(), promise.getComponent().getClassName());

        final PromiseActivity book = Robolectric.buildActivity(PromiseActivity.class, promise).setup().get();
        // The promise text must have been loaded before agreeing.
        assertTrue(((android.widget.TextView) book.findViewById(R.id.show_agree_info_txt)).getText().length() > 0);
        // After one tap on the agree image, submitting is refused with the toast below and the
        // server flag stays "0"; after a second tap, submitting finishes the page with RESULT_OK
        // and the flag becomes "1".
        book.findViewById(R.id.agree_img).performClick();
        book.findViewById(R.id.btn_agree).performClick();
        assertEquals("请勾选已阅读《承诺书》", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.store().account("lujining1002").get("cnsbs"));

        book.findViewById(R.id.agree_img).performClick();
        book.findViewById(R.id.btn_agree).performClick();
        waitUntil(book::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        assertEquals("1", server.store().account("lujining1002").get("cnsbs"));

        // The two activities were built separately, so the result is handed back to LoginActivity
        // by hand, which then goes on to RiverActivity.
        shadowOf(login).receiveResult(promise, Activity.RESULT_OK, shadowOf(book).getResultIntent());
        assertEquals(RiverActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void otherAccountTypesLogInThroughTheirOwnCalls() throws Exception {
        loginAs(R.id.login_qy, "jnhy", "qy8888");
        assertEquals("1101", LctCommon.SHIP_INFO.get("cbId"));
        loginAs(R.id.login_mt, "lsgwharf", "mt6666");
        assertEquals("7001", LctCommon.SHIP_INFO.get("id"));
        assertEquals("3", LctCommon.SHIP_INFO.get("flag"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // tapLogin is used here instead of loginAs so that the progress dialog can be checked
        // after the screen change.
        tapLogin(login, R.id.login_zsh, "zsh01", "zsh2024");
        assertEquals(RiverActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the "正在登录…" dialog is closed
        assertEquals("8001", LctCommon.SHIP_INFO.get("id"));
        assertEquals("4", LctCommon.SHIP_INFO.get("flag"));
    }

    @Test
    public void signUpRefusesAnUnconfirmedPassword() throws Exception {
        // The register link is used with the wharf type; the password "abc123" and its
        // confirmation "abc124" differ on purpose.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((RadioGroup) login.findViewById(R.id.login_type)).check(R.id.login_mt);
        login.findViewById(R.id.tv_login_zc).performClick();
        RegisterUserActivity reg = open(login, RegisterUserActivity.class);
        int[] ids = {R.id.register_user_login_text, R.id.register_user_password_text, R.id.register_user_res_password_text,
                R.id.register_base_mtmc_text, R.id.register_base_wz_text, R.id.register_base_wd, R.id.register_base_lxr_text,
                R.id.register_use_lxrdh_text, R.id.register_use_sfzh_text};
        String[] values = {"lsport2", "abc123", "abc124", "码头", "济宁", "35.4", "王强", "13905370001", "370802198001011235"};
        // ids and values are paired by index and must keep the same length.
        for (int i = 0; i < ids.length; i++) {
            ((TextView) reg.findViewById(ids[i])).setText(values[i]);
        }
        // Same reset of the double-click guard that tapLogin does.
        Field lastClick = LctUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        reg.findViewById(R.id.register_user_submit).performClick();
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        // Gives any request that might have been sent time to reach the server before checking
        // that no account was made.
        settle();
        assertNull(server.store().account("lsport2"));
    }

    @Test
    public void registerLinkShowsForWharfOnlyAndTypeFillsSavedLogin() throws Exception {
        loginAs(R.id.login_mt, "lsgwharf", "mt6666");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RadioGroup types = login.findViewById(R.id.login_type);
        EditText name = login.findViewById(R.id.edt_admin);
        types.check(R.id.login_qy);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.tv_login_zc).getVisibility());
        assertEquals("", name.getText().toString());
        types.check(R.id.login_mt);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login_zc).getVisibility());
        assertEquals("lsgwharf", name.getText().toString());
        assertEquals("mt6666", ((EditText) login.findViewById(R.id.edt_password)).getText().toString());
    }

    @Test
    public void refusalsGiveTheirToastAndNoLogin() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapLogin(login, R.id.login_cm, "", "123456");
        assertEquals(login.getString(R.string.login_msg_user_name_empty), ShadowToast.getTextOfLatestToast());
        tapLogin(login, R.id.login_cm, "lujining1001", "");
        assertEquals(login.getString(R.string.login_msg_password_empty), ShadowToast.getTextOfLatestToast());

        // This tap unticks the notice for the next login; the tap after it ticks it again for the
        // later steps.
        login.findViewById(R.id.dly_qr_tp).performClick();
        tapLogin(login, R.id.login_cm, "lujining1001", "123456");
        assertEquals(login.getString(R.string.login_syxz_error), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.dly_qr_tp).performClick();

        tapLogin(login, R.id.login_cm, "lujining1001", "wrong");
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the SIM serial makes the next login refuse with a toast.
        shadowOf((android.telephony.TelephonyManager) login.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setSimSerialNumber(null);
        tapLogin(login, R.id.login_cm, "lujining1001", "123456");
        waitUntil(() -> "未检测到SIM卡信息".equals(ShadowToast.getTextOfLatestToast()));
        // None of these attempts may have started a screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void menuShowsTheAccountsModulesAndReloads() throws Exception {
        // The ship account's menu shows 9 modules.
        final HomeMenu menu = loginAs(R.id.login_cm, "lujining1001", "123456");
        final GridView grid = menu.findViewById(R.id.home_menu_grid);
        waitUntil(() -> grid.getAdapter().getCount() == 9);
        assertEquals("1", LctCommon.CBDJ_TYPE_SHIP);
        // Replacing the server's module list for key "0" and sending message 1 to HomeMenu's main
        // handler makes the grid reload with 2 items, the first being MENU_CODE_DZSB.
        server.store().functionModels.put("0", Arrays.asList("0010", "0008"));
        HomeMenu.getMainHandler().sendEmptyMessage(1);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals(LctConstant.MENU_CODE_DZSB, grid.getAdapter().getItem(0));
    }
}
