// Stand-in for the mpm-view server (for tests and the start): login area (version, base data, logins, wharf sign-up, promise book).
package mpmview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static mpmview.MpmViewServer.NOT_FOUND;
import static mpmview.MpmViewServer.fail;
import static mpmview.MpmViewServer.map;
import static mpmview.MpmViewServer.ok;
import static mpmview.MpmViewServer.raw;
import static mpmview.MpmViewServer.reply;

/** Routes called by LoginActivity, PromiseActivity, RegisterUserActivity and the home menu. */
public final class LoginApi {

    private static final String BAD_LOGIN = "用户名或密码错误";

    private LoginApi() {
    }

    public static void register(MpmViewServer s) {
        final Store st = s.store();

        // Version check: "0007" when the app already has the server's version.
        s.route("data/access/checkUpdate/", r -> {
            if (r.tail.equals(st.serverVersion)) {
                return reply("0007", "已是最新版本", null);
            }
            Map<String, Object> d = map(
                    "version", st.serverVersion,
                    "status", st.updateStatus,
                    "necessary", st.necessary,
                    "v-desc", st.versionDesc,
                    "planTime", st.planTime,
                    "address", st.apkAddress);
            if (st.downUrl != null) {
                d.put("downUrl", st.downUrl);
            }
            return ok(d);
        });

        s.route("download/", r -> {
            byte[] b = st.files.get(r.tail);
            return b == null ? NOT_FOUND : raw(b, "application/octet-stream");
        });

        // Dictionaries; yjQqd goes as JSON text inside a string (the app re-parses it).
        s.route("data/access/baseInfo", r -> st.baseInfoFails ? reply("9999", "基础数据获取失败", null) : ok(map(
                "hwzl", st.hwzl,
                "qqd", map("yjQqd", MpmViewServer.GSON.toJson(st.yjQqd)),
                "gldw", st.gldw,
                "czs", st.czs)));

        s.route("data/access/syxzInfo", r -> st.syxzFails
                ? reply("9999", st.syxzFailMsg, "")
                : ok(st.syxzHtml));

        // Ship and enterprise login: data is the ship map plus the kind's flag.
        s.route("data/access/doLogin", r -> {
            Store.Account a = st.login(r.param("account"), r.param("password"), Store.CM, Store.QY);
            if (a == null) {
                return fail("0001", BAD_LOGIN);
            }
            a.sim = r.param("code");
            Map<String, Object> d = new LinkedHashMap<>(a.info);
            d.put("flag", st.flag(a.kind));
            return ok(d);
        });

        // Invoice titles of a ship; always a list.
        s.route("data/dzsb/getBillByCbId", r -> {
            List<Map<String, Object>> l = st.bills.get(r.param("cbId", ""));
            return ok(l == null ? new ArrayList<Map<String, Object>>() : l);
        });

        // "true" when the ship's account is disabled.
        s.route("creditApi/chechZhty/", r -> {
            Store.Account a = st.findBy("cmch", r.tail);
            return ok(a != null && a.disabled ? "true" : "false");
        });

        s.route("data/access/getCbgzxyglbfNr", r -> ok(map("nr", st.promiseHtml)));

        s.route("data/access/updateCbzhCns", r -> {
            Store.Account a = st.findBy("cbzhId", r.param("cbzhId"));
            if (a == null) {
                return fail("0001", "未找到船舶账号");
            }
            a.info.put("cnsbs", "1");
            return ok(null);
        });

        s.route("data/access/functionModel/", r -> {
            List<String> codes = st.functionModels.get(r.tail);
            return codes == null
                    ? reply("0001", "未知用户类型", new ArrayList<String>())
                    : ok(codes);
        });

        s.route("data/access/cbzt/", r -> {
            Store.Account a = st.byCbId(r.tail);
            if (a == null) {
                return reply("0001", "未找到船舶", map());
            }
            Map<String, Object> d = map("cbId", r.tail, "cmch", a.get("cmch"));
            Map<String, Object> status = st.shipStatus.get(r.tail);
            d.putAll(status != null ? status : map("zt", "0", "ztmc", "未申报"));
            return ok(d);
        });

        // Wharf and zsh logins: data {wharfUser|zshUser: {...}, flag}.
        s.route("data/wharf/wharfLogin", r -> {
            Store.Account a = st.login(r.param("account"), r.param("password"), Store.MT);
            return a == null ? fail("0001", BAD_LOGIN) : ok(map("wharfUser", a.info, "flag", st.flag(a.kind)));
        });

        s.route("data/zsh/zshLogin", r -> {
            Store.Account a = st.login(r.param("account"), r.param("password"), Store.ZSH);
            return a == null ? fail("0001", BAD_LOGIN) : ok(map("zshUser", a.info, "flag", st.flag(a.kind)));
        });

        // flag true = the account name is taken.
        s.route("data/wharf/checkWharfUser", r -> ok(map("flag", st.account(r.param("login")) != null)));

        s.route("data/wharf/saveWharf", r -> {
            String login = r.param("login", "");
            String password = r.param("password", "");
            if (login.isEmpty() || password.isEmpty()) {
                return reply("0001", "帐号或密码为空", map("flag", false));
            }
            if (st.account(login) != null) {
                return reply("0000", "帐号已存在，请重新输入", map("flag", false));
            }
            Store.Account a = new Store.Account();
            a.account = login;
            a.password = password;
            a.kind = Store.MT;
            a.info = map(
                    "id", st.newId(),
                    "login", login,
                    "wharfName", r.param("wharfName", ""),
                    "wharfAddress", r.param("wharfAddress", ""),
                    "wharfJd", r.param("wharfJd", ""),
                    "wharfWd", r.param("wharfWd", ""),
                    "linitPerson", r.param("linitPerson", ""),
                    "linitPhone", r.param("linitPhone", ""),
                    "wharfIfCard", r.param("wharfIfCard", ""),
                    "bz", r.param("bz", ""));
            st.accounts.put(login, a);
            return ok(map("flag", true));
        });
    }
}
