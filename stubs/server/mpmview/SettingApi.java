// Stand-in for the mpm-view server (for tests and the start): settings area (password, phone, invoice titles, fleet of barges).
package mpmview;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static mpmview.MpmViewServer.map;
import static mpmview.MpmViewServer.ok;
import static mpmview.MpmViewServer.reply;

/** Routes called by SettingPage, XiuGaiMiMa, XiuGaiSJH, FpPage, FleetList, BargeArrangement and BargeAddition. */
public final class SettingApi {

    private SettingApi() {
    }

    public static void register(MpmViewServer s) {
        final Store st = s.store();

        // Ship, enterprise and zsh password: data "0" changed, "1" wrong old password,
        // "3" no such account, "4" no account given.
        s.route("data/access/mmxg", r -> {
            String name = r.param("cbzh", "");
            if (name.isEmpty()) {
                return ok("4");
            }
            Store.Account a = st.account(name);
            if (a == null || Store.MT.equals(a.kind)) {
                return ok("3");
            }
            if (!a.password.equalsIgnoreCase(r.param("oldPassword", ""))) {
                return ok("1");
            }
            a.password = r.param("newPassword");
            return ok("0");
        });

        // Wharf password: flag true when changed.
        s.route("data/access/updatePassword", r -> {
            Store.Account a = st.login(r.param("account"), r.param("oldPassword"), Store.MT);
            if (a == null) {
                return reply("0000", "原密码错误", map("flag", false));
            }
            a.password = r.param("newPassword");
            return ok(map("flag", true));
        });

        // Wharf phone, by the wharf user's id: flag true when changed.
        s.route("data/access/updatePhone", r -> {
            Store.Account a = st.findBy("id", r.param("id"));
            if (a == null || !Store.MT.equals(a.kind)) {
                return reply("0000", "未找到码头用户", map("flag", false));
            }
            a.info.put("linitPhone", r.param("scdh"));
            return ok(map("flag", true));
        });

        // Ship phone, by cbId: data "true" when changed.
        s.route("data/access/updateScdh", r -> {
            Store.Account a = st.byCbId(r.param("cbId"));
            if (a == null) {
                return ok("false");
            }
            a.info.put("scdh", r.param("scdh"));
            return ok("true");
        });

        // "1" = ships with a fleet may manage their groups.
        s.route("data/dzsb/getCdbzFlag", r -> ok(st.cdbzFlag));

        // Invoice title: add (no zjId), edit (zjId) or delete (zjId, scFlag "1"); data is the zjId.
        s.route("data/dzsb/saveBill", r -> {
            String zjId = r.param("zjId");
            if (zjId == null) {
                List<Map<String, Object>> l = st.bills.computeIfAbsent(r.param("cbId", ""), k -> new ArrayList<>());
                zjId = st.newId();
                l.add(map("zjId", zjId, "fpmc", r.param("fpmc"), "dwmc", r.param("dwmc"), "nsrsbh", r.param("nsrsbh", "")));
                return ok(zjId);
            }
            for (List<Map<String, Object>> l : st.bills.values()) {
                for (Iterator<Map<String, Object>> it = l.iterator(); it.hasNext(); ) {
                    Map<String, Object> bill = it.next();
                    if (zjId.equals(bill.get("zjId"))) {
                        if ("1".equals(r.param("scFlag"))) {
                            it.remove();
                        } else {
                            bill.put("fpmc", r.param("fpmc"));
                            bill.put("dwmc", r.param("dwmc"));
                            bill.put("nsrsbh", r.param("nsrsbh", ""));
                        }
                        return ok(zjId);
                    }
                }
            }
            return reply("0001", "未找到发票", null);
        });

        // Deletes a ship's group by its id: data "true" when one was removed.
        s.route("data/dzsb/deleteCdbzByBzId", r -> {
            for (Store.Account a : st.accounts.values()) {
                Object groups = a.info.get("cdbzS");
                if (groups instanceof List && ((List<?>) groups).removeIf(g -> g instanceof Map
                        && String.valueOf(r.param("bzId")).equals(((Map<?, ?>) g).get("cdbzId")))) {
                    return ok("true");
                }
            }
            return ok("false");
        });

        // A new group for the ship zdId from the barge ids in bzmx (JSON text); it joins the
        // ship's cdbzS. data {code "0", bzInfo {cdbzMc, cdbzId, cb.cmch, cdbzmx as JSON text}};
        // code "1" when the ship or a barge is unknown.
        s.route("data/dzsb/saveCdbz", r -> {
            Store.Account ship = st.byCbId(r.param("zdId"));
            List<String> ids = MpmViewServer.GSON.fromJson(r.param("bzmx", "[]"), new TypeToken<List<String>>() { }.getType());
            List<Map<String, Object>> members = new ArrayList<>();
            for (String id : ids) {
                Map<String, Object> b = st.barge("cbId", id);
                if (b == null) {
                    return ok(map("code", "1", "message", "未找到驳船"));
                }
                members.add(map("cb.cbId", b.get("cbId"), "cb.cmch", b.get("cmch"), "cb.cbcd", b.get("cbcd"),
                        "cb.cbkd", b.get("cbkd"), "cb.cbxs", b.get("cbxs"), "cb.jfjs", b.get("jfjs"), "cb.zzdw", b.get("zzdw")));
            }
            if (ship == null || members.isEmpty()) {
                return ok(map("code", "1", "message", "未查询到船队"));
            }
            Map<String, Object> group = map("cdbzId", st.newId(), "cdbzMc", r.param("bzmc"), "cb.cmch", ship.get("cmch"), "cdbzmx", members);
            ((List<Map<String, Object>>) ship.info.computeIfAbsent("cdbzS", k -> new ArrayList<>())).add(group);
            Map<String, Object> bzInfo = new LinkedHashMap<>(group);
            bzInfo.put("cdbzmx", MpmViewServer.GSON.toJson(members));
            return ok(map("code", "0", "bzInfo", bzInfo));
        });
    }
}
