// Stand-in for the mpm-view server (for tests and the start): declaration area (queues, barges, blacklist, saving a declaration).
package mpmview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static mpmview.MpmViewServer.GSON;
import static mpmview.MpmViewServer.map;
import static mpmview.MpmViewServer.ok;

/** Routes called by RegisterPage, DeclarationUtilSelector, SelectBzActivity and ConfirmRegist. */
public final class RegistApi {

    private RegistApi() {
    }

    public static void register(MpmViewServer s) {
        final Store st = s.store();

        // The queues of one lock; the app keeps those whose djfl matches the ship's kind.
        s.route("data/access/gzdlInfo", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> q : st.gzdl) {
                if (q.get("czsId").equals(r.param("czsId"))) {
                    l.add(q);
                }
            }
            return ok(map("gzdl", l));
        });

        // A barge by name; flag "-1" when there is none (data is never null).
        s.route("data/dzsb/getBcxxByCmch", r -> {
            for (Map<String, Object> b : st.barges) {
                if (b.get("cmch").equals(r.param("cmch"))) {
                    Map<String, Object> d = new LinkedHashMap<>(b);
                    d.put("flag", "0");
                    return ok(d);
                }
            }
            return ok(map("flag", "-1"));
        });

        // Blacklist check of the ship and its barges: data "0000" when none is listed or active,
        // else JSON text with the flags, the listed names (hmdList, itself JSON text), the active
        // barges' names (bcActive) and the phone to call. The ship is active while it stands in a
        // declaration of the queue; a barge while another ship's declaration holds its cbId.
        MpmViewServer.Handler hmd = r -> {
            String cmch = r.param("cmch", "");
            List<String> bcCmch = Arrays.asList(r.param("bcCmch", "").split(","));
            List<String> asked = new ArrayList<>(bcCmch);
            asked.add(0, cmch);
            List<Map<String, Object>> listed = new ArrayList<>();
            for (String name : asked) {
                if (st.hmd.contains(name)) {
                    listed.add(map("cmch", name));
                }
            }
            boolean cbFlag = false;
            List<String> active = new ArrayList<>();
            for (Map<String, Object> d : st.declarations) {
                if (cmch.equals(d.get("cmch"))) {
                    cbFlag = true;
                    continue;
                }
                List<String> held = Arrays.asList(String.valueOf(d.get("data")).split(","));
                for (Map<String, Object> b : st.barges) {
                    if (bcCmch.contains(b.get("cmch")) && held.contains(b.get("cbId")) && !active.contains(b.get("cmch"))) {
                        active.add((String) b.get("cmch"));
                    }
                }
            }
            if (listed.isEmpty() && !cbFlag && active.isEmpty()) {
                return ok("0000");
            }
            return ok(GSON.toJson(map("hmdFlag", !listed.isEmpty(), "cbFlag", cbFlag, "bcFlag", !active.isEmpty(),
                    "hmdList", GSON.toJson(listed), "bcActive", String.join(",", active), "lxdh", st.hmdLxdh)));
        };
        s.route("data/zsh/checkHMD", hmd);
        s.route("data/zsh/whetherHMD", hmd);

        // Keeps the declaration as sent, one per ship; a new one replaces the old and goes last.
        // data is JSON text {code, message}: code "0" = saved.
        s.route("data/dzsb/saveDzsb", r -> {
            String cbId = r.param("cbId");
            if (st.byCbId(cbId) == null) {
                return ok(GSON.toJson(map("code", "1", "message", "未找到该船舶")));
            }
            st.declarations.remove(st.declaration(cbId));
            Map<String, Object> d = new LinkedHashMap<>(r.params);
            // the server's own fields: declaration id, registration number and time
            d.put("sbId", st.newId());
            d.put("djh", "DJ" + d.get("sbId"));
            d.put("djczsj", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            st.declarations.add(d);
            return ok(GSON.toJson(map("code", "0", "message", "申报成功")));
        });

        s.route("data/dzsb/cancelDzsb", r -> {
            st.declarations.remove(st.declaration(r.param("cbId", "")));
            return ok(null);
        });
    }
}
