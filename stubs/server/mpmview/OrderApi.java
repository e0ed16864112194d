// Stand-in for the mpm-view server (for tests and the start): lock-fee orders and their payment (takes requests, pays nothing).
package mpmview;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static mpmview.MpmViewServer.NOT_FOUND;
import static mpmview.MpmViewServer.map;
import static mpmview.MpmViewServer.ok;
import static mpmview.MpmViewServer.raw;
import static mpmview.MpmViewServer.reply;

/**
 * Routes called by OrderPage, OrderPayPage, PaymentActivity and WebViewActivity. The addresses
 * that the app is handed (query, payment, channel, bank page, status) all point back here, under
 * pay/. No call pays an order: it stays unpaid until a test calls {@link Store#markPaid}.
 */
public final class OrderApi {

    private OrderApi() {
    }

    public static void register(final MpmViewServer s) {
        final Store st = s.store();

        // A page of the ship's orders: data is JSON text {currpage, result}.
        s.route("data/dzsb/getZfjnListByCbId", r -> {
            int page = Integer.parseInt(r.param("n", "1"));
            int size = Integer.parseInt(r.param("s", "10"));
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> o : st.orders) {
                if (o.get("cbId").equals(r.param("cbId"))) {
                    mine.add(o);
                }
            }
            int from = Math.min((page - 1) * size, mine.size());
            List<Map<String, Object>> result = mine.subList(from, Math.min(from + size, mine.size()));
            return ok(MpmViewServer.GSON.toJson(map("currpage", page, "result", result)));
        });

        // One order in full: data is JSON text, with the lock station as czsId.
        s.route("data/dzsb/getZfjnByZfjnId", r -> {
            for (Map<String, Object> o : st.orders) {
                if (o.get("cbjfpjId").equals(r.param("zfjnId"))) {
                    Map<String, Object> d = new LinkedHashMap<>(o);
                    d.put("czsId", o.get("czs"));
                    return ok(MpmViewServer.GSON.toJson(d));
                }
            }
            return reply("0001", "订单不存在", null);
        });

        s.route("data/access/getQueryAddress", r -> ok(s.baseUrl() + "pay/checkOrder"));

        // "Still payable?": the bare word true while the order is unpaid, else false.
        s.route("pay/checkOrder", r -> {
            Map<String, Object> o = st.order(r.param("orderNo"));
            boolean payable = o != null && "0".equals(o.get("sfjf"));
            return raw(String.valueOf(payable).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        });

        // The invoice choice of an order.
        s.route("data/dzsb/updateCbjfpjByCbjfpjId", r -> {
            for (Map<String, Object> o : st.orders) {
                if (o.get("cbjfpjId").equals(r.param("cbjfpjId"))) {
                    o.put("sfyp", r.param("sfyp"));
                    o.put("fpdwmc", r.param("dwmc"));
                    o.put("fpmc", r.param("fpmc"));
                    o.put("nsrsbh", r.param("nsrsbh"));
                    return ok("");
                }
            }
            return reply("0001", "订单不存在", "");
        });

        s.route("data/access/getPaymentAddress", r -> ok(s.baseUrl() + "pay/getType"));

        // The channels of an order: url (the app appends the channel's key) and types.
        s.route("pay/getType", r -> {
            Map<String, Object> d = map("code", "0000", "msg", "操作成功");
            d.put("url", s.baseUrl() + "pay/toPay?orderNo=" + r.param("orderNo") + "&payType=");
            d.put("types", st.payTypes);
            return d;
        });

        // A channel's answer: the wallet request (3 WeChat, 90 Alipay, 1 UnionPay's tn) or the
        // bank's page (2).
        s.route("pay/toPay", r -> {
            String orderNo = r.param("orderNo");
            if (st.order(orderNo) == null) {
                return reply("0001", "订单不存在", null);
            }
            if ("2".equals(r.param("payType"))) {
                return ok(s.baseUrl() + "pay/page/abc?orderNo=" + orderNo);
            }
            return ok(map("appPayRequest", map("orderNo", orderNo, "payType", r.param("payType"), "tn", "TN" + orderNo)));
        });

        // The bank's pages: abc links to success and fail, which end the payment (and pay nothing).
        s.route("pay/page/", r -> {
            String body;
            if (r.tail.equals("abc")) {
                body = "<html><body><p>农业银行支付 " + r.param("orderNo") + "</p>"
                        + "<a href=\"" + s.baseUrl() + "pay/page/success\">支付</a> "
                        + "<a href=\"" + s.baseUrl() + "pay/page/fail\">取消</a></body></html>";
            } else if (r.tail.equals("success") || r.tail.equals("fail")) {
                body = "<html><body><p>" + r.tail + "</p></body></html>";
            } else {
                return NOT_FOUND;
            }
            return raw(body.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        });

        s.route("data/access/getCheckAddress", r -> ok(s.baseUrl() + "pay/query"));

        // Is the order paid? "0000" with data {orderNo} when it is.
        s.route("pay/query", r -> {
            Map<String, Object> o = st.order(r.param("orderNo"));
            if (o == null || !"1".equals(o.get("sfjf"))) {
                return reply("0001", "订单未支付", null);
            }
            return reply("0000", "支付成功", MpmViewServer.GSON.toJson(map("orderNo", r.param("orderNo"))));
        });
    }
}
