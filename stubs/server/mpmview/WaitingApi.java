// Stand-in for the mpm-view server (for tests and the start): waiting queue (built from the stored declarations), water levels and the logistics-news page.
package mpmview;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static mpmview.MpmViewServer.map;
import static mpmview.MpmViewServer.ok;
import static mpmview.MpmViewServer.raw;

/**
 * Routes called by ShipWaittingTotalPage, ShipWaittingInfoActivity, WaitGateActivity,
 * WaterQueryActivity and WlzxActivity. A queue (dlId) is one lock and direction: czsId + "-" + hx,
 * ordered by registration time.
 */
public final class WaitingApi {

    private WaitingApi() {
    }

    public static void register(MpmViewServer s) {
        final Store st = s.store();

        // Per-lock counts of the management unit's locks, as JSON text inside data.
        s.route("data/dzsb/getDzqkAllInfo", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> czs : st.czs) {
                if (!String.valueOf(czs.get("pId")).equals(r.param("gldwId"))) {
                    continue;
                }
                String czsId = String.valueOf(czs.get("orgId"));
                rows.add(map(
                        "organiseId", czsId,
                        "organiseName", czs.get("orgSimpleName"),
                        "dcsxtj", queue(st, czsId, "", "1", "0").size(),
                        "dcxxtj", queue(st, czsId, "", "2", "0").size(),
                        "cdsxtj", queue(st, czsId, "", "1", "1").size(),
                        "cdxxtj", queue(st, czsId, "", "2", "1").size()));
            }
            return ok(MpmViewServer.GSON.toJson(rows));
        });

        // The ship's own declaration and place: {} when it has none; counts are numbers.
        s.route("data/dzsb/dispatchInfo/", r -> {
            for (Map<String, Object> d : st.declarations) {
                if (r.tail.equals(String.valueOf(d.get("cbId")))) {
                    String czsId = String.valueOf(d.get("czsId"));
                    String dlId = czsId + "-" + d.get("hx");
                    List<Map<String, Object>> q = queue(st, czsId, dlId, "", "");
                    return ok(map(
                            "djh", d.get("djh"),
                            "djczs", d.get("czsName"),
                            "czsId", czsId,
                            "dlId", dlId,
                            "dldjsl", q.size(),
                            "pdsl", q.indexOf(d)));
                }
            }
            return ok(map());
        });

        // The waiting ships of a lock; dlId, hx and sfcd narrow it when not empty.
        s.route("data/dzsb/getDzmx", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> d : queue(st, r.param("czsId", ""), r.param("dlId", ""), r.param("hx", ""), r.param("sfcd", ""))) {
                rows.add(map(
                        "cmch", d.get("cmch"),
                        "djh", d.get("djh"),
                        "djczsj", d.get("djczsj"),
                        "cbId", d.get("cbId"),
                        "cbdjId", d.get("sbId")));
            }
            return ok(rows);
        });

        // Its own envelope: code "1" on success, errMsg always present.
        s.route("swd/waterQuery", r -> st.waterFails
                ? map("code", "0", "errMsg", "水位数据获取失败", "data", new ArrayList<Object>())
                : map("code", "1", "errMsg", "", "data", st.waterLevels));

        // The logistics-news page (HTML) for the account given by flag and id.
        s.route("wharf/sendList", r -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>物流资讯</title></head><body><h3>物流资讯</h3>");
            if (r.param("cmch") != null) {
                html.append("<p>").append(r.param("cmch")).append("（").append(r.param("cblx", "")).append("）</p>");
            }
            html.append("<table>");
            for (Map<String, Object> w : st.wlxx) {
                html.append("<tr><td>").append(w.get("cmch")).append("</td><td>").append(w.get("szd")).append("→").append(w.get("mdd"))
                        .append("</td><td>").append(w.get("hw")).append(" ").append(w.get("dw")).append("吨</td><td>").append(w.get("fbsj")).append("</td></tr>");
            }
            html.append("</table></body></html>");
            return raw(html.toString().getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        });
    }

    /** A declaration's fleet flag: its own isCd, else its ship account's, else "0". */
    private static String sfcd(Store st, Map<String, Object> d) {
        if (d.get("isCd") != null) {
            return String.valueOf(d.get("isCd"));
        }
        Store.Account a = st.byCbId(String.valueOf(d.get("cbId")));
        return a != null && "1".equals(a.get("isCd")) ? "1" : "0";
    }

    /** Declarations at the lock, filtered by the non-empty dlId, hx and sfcd, oldest first. */
    private static List<Map<String, Object>> queue(Store st, String czsId, String dlId, String hx, String sfcd) {
        List<Map<String, Object>> q = new ArrayList<>();
        for (Map<String, Object> d : st.declarations) {
            String dHx = String.valueOf(d.get("hx"));
            if (czsId.equals(String.valueOf(d.get("czsId")))
                    && (dlId.isEmpty() || dlId.equals(czsId + "-" + dHx))
                    && (hx.isEmpty() || hx.equals(dHx))
                    && (sfcd.isEmpty() || sfcd.equals(sfcd(st, d)))) {
                q.add(d);
            }
        }
        q.sort(Comparator.comparing(d -> String.valueOf(d.get("djczsj"))));
        return q;
    }
}
