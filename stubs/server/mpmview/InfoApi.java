// Stand-in for the mpm-view server (for tests and the start): messages to ships, notices and the ship's sfxl check.
package mpmview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static mpmview.MpmViewServer.fail;
import static mpmview.MpmViewServer.map;
import static mpmview.MpmViewServer.ok;

/** Routes called by LctService, SimpleDialog/DdxxDialog, HomeMenu's notices, LSQRService and CheckStatusDialog. */
public final class InfoApi {

    private InfoApi() {
    }

    public static void register(MpmViewServer s) {
        final Store st = s.store();

        // The newest unread message of the ship as JSON text, or "0".
        s.route("data/dzsb/queryDxxDetailByCbId", r -> {
            for (int i = st.messages.size() - 1; i >= 0; i--) {
                Map<String, Object> m = st.messages.get(i);
                if (String.valueOf(m.get("cbId")).equals(r.param("cbId")) && !"1".equals(m.get("sfyck"))) {
                    return ok(MpmViewServer.GSON.toJson(m));
                }
            }
            return ok("0");
        });

        s.route("data/dzsb/saveReceivedZdMsg", r -> {
            Map<String, Object> m = message(st, r.param("xxId"), r.param("cbId"));
            if (m == null) {
                return fail("0001", "未找到消息");
            }
            st.receivedMessages.add(String.valueOf(m.get("xxId")));
            return ok("");
        });

        // Read: sfyck "1" and the time it was read.
        s.route("data/dzsb/saveDxxDetailByDxxId", r -> {
            Map<String, Object> m = message(st, r.param("xxId"), r.param("cbId"));
            if (m == null) {
                return fail("0001", "未找到消息");
            }
            m.put("sfyck", "1");
            m.put("cksj", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return ok("");
        });

        // Notices published in [min, max] as JSON text {maxTime, date:[…]}, or "0".
        s.route("data/dzsb/getNewThggMessage", r -> {
            long min = Long.parseLong(r.param("min", "0"));
            long max = Long.parseLong(r.param("max", "0"));
            List<Map<String, Object>> found = new ArrayList<>();
            long maxTime = 0;
            for (Map<String, Object> n : st.notices) {
                long time = (Long) n.get("fbsj");
                if (time >= min && time <= max) {
                    found.add(n);
                    maxTime = Math.max(maxTime, time);
                }
            }
            return ok(found.isEmpty() ? "0" : MpmViewServer.GSON.toJson(map("maxTime", maxTime, "date", found)));
        });

        // Newest first, without the text.
        s.route("data/access/thggList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = st.notices.size() - 1; i >= 0; i--) {
                Map<String, Object> n = st.notices.get(i);
                list.add(map("thggId", n.get("thggId"), "ggbt", n.get("ggbt"), "ggsj", n.get("ggsj")));
            }
            return ok(list);
        });

        s.route("data/access/thggInfo/", r -> {
            for (Map<String, Object> n : st.notices) {
                if (n.get("thggId").equals(r.tail)) {
                    return ok(map("thggId", n.get("thggId"), "ggbt", n.get("ggbt"), "ggsj", n.get("ggsj"), "ggnr", n.get("ggnr")));
                }
            }
            return fail("0001", "未找到公告");
        });

        s.route("data/dzsb/checkCbSfxl", r -> ok(map("flag", st.sfxl.contains(r.param("cbId")) ? "1" : "0")));

        s.route("data/dzsb/updateCbSfxl", r -> {
            if (st.byCbId(r.param("cbId")) == null) {
                return fail("0001", "未找到船舶");
            }
            st.sfxl.remove(r.param("cbId"));
            return ok(null);
        });
    }

    private static Map<String, Object> message(Store st, String xxId, String cbId) {
        for (Map<String, Object> m : st.messages) {
            if (String.valueOf(m.get("xxId")).equals(xxId) && String.valueOf(m.get("cbId")).equals(cbId)) {
                return m;
            }
        }
        return null;
    }
}
