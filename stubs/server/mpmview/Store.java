// Stand-in for the mpm-view server (for tests and the start): its in-memory state, seeded from seed.json.
package mpmview;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in knows. Fields are public so that a test can set up its case before
 * (or between) calls; the server runs each handler while holding this object's lock.
 * All ids and status values are strings, as the app reads them.
 */
public class Store {

    /** Account kinds, as the app's login tabs name them. */
    public static final String CM = "cm", QY = "qy", MT = "mt", ZSH = "zsh";

    /** One login. */
    public static final class Account {
        public String account;
        /** MD5 hex (lowercase, of the UTF-8 bytes) of the password: what CommonUtils.hash sends. */
        public String password;
        /** cm, qy, mt or zsh. */
        public String kind;
        /** A disabled ship account: creditApi/chechZhty answers "true". */
        public boolean disabled;
        /** Last SIM id sent with doLogin. */
        public String sim;
        /** The user map sent on login: the ship map (cm, qy), wharfUser (mt) or zshUser (zsh). */
        public Map<String, Object> info = new LinkedHashMap<>();

        public String get(String key) {
            Object v = info.get(key);
            return v == null ? null : v.toString();
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Account kind → the flag sent on login ("0" ship, "1" enterprise, "3" wharf, "4" zsh). */
    public final Map<String, String> flags = new LinkedHashMap<>();
    /** Flag → module codes sent by data/access/functionModel/{flag}. */
    public final Map<String, List<String>> functionModels = new LinkedHashMap<>();

    // Version: checkUpdate answers "0007" when the asked version equals serverVersion.
    public String serverVersion;
    /** "0" none, "1" update now, "2" planned. */
    public String updateStatus;
    /** "1" = the update is forced. */
    public String necessary;
    public String versionDesc;
    public String planTime;
    /** Path of the APK relative to the base, e.g. "download/LCTCode.apk". */
    public String apkAddress;
    /** Sent as "downUrl" when not null. */
    public String downUrl;
    /** Files served under download/ (name → bytes); seeded from the text in seed.json's "files". */
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    // Texts.
    public String syxzHtml;
    public boolean syxzFails;
    public String syxzFailMsg = "使用须知获取失败";
    public String promiseHtml;

    // Settings.
    /** data/dzsb/getCdbzFlag: "1" = ships with a fleet may manage their groups. */
    public String cdbzFlag = "1";
    /** baseInfo answers "9999" (a failed base-data refresh). */
    public boolean baseInfoFails;

    // Base data (baseInfo).
    public final List<Map<String, Object>> hwzl = new ArrayList<>();
    public final List<Map<String, Object>> yjQqd = new ArrayList<>();
    public final List<Map<String, Object>> gldw = new ArrayList<>();
    public final List<Map<String, Object>> czs = new ArrayList<>();

    /** Barges found by name (getBcxxByCmch): {cbId, cmch, cbcd, cbkd, cbxs, zzdw, jfjs, zd}. */
    public final List<Map<String, Object>> barges = new ArrayList<>();
    /** cbId → invoice titles {zjId, fpmc, dwmc, nsrsbh}. */
    public final Map<String, List<Map<String, Object>>> bills = new LinkedHashMap<>();
    /** cbId → the ship's status map (data/access/cbzt). */
    public final Map<String, Map<String, Object>> shipStatus = new LinkedHashMap<>();

    /**
     * Declared passages, the source of the waiting queue: each map as data/dzsb/saveDzsb receives
     * it (cbId, cmch, czsId, czsName, hx "1" up / "2" down, …) plus the server's sbId, djh
     * (registration number) and djczsj ("yyyy-MM-dd HH:mm:ss"); isCd "1" = a fleet (else the
     * ship account's isCd is used).
     */
    public final List<Map<String, Object>> declarations = new ArrayList<>();
    /** Water-level stations for swd/waterQuery {DJCZSMC, SYSWZ, XYSWZ, ZS, CREATETIME}. */
    public final List<Map<String, Object>> waterLevels = new ArrayList<>();
    /** swd/waterQuery answers its failure envelope (code "0" with errMsg). */
    public boolean waterFails;
    /** Logistics news listed by the wharf/sendList page {cmch, hw, dw, szd, mdd, fbsj}. */
    public final List<Map<String, Object>> wlxx = new ArrayList<>();
    // Declarations (data/dzsb, data/zsh).
    /** Queues of the locks: {gzdlszId, gzdlmc, djfl ("0" single ship, "1" fleet), czsId}. */
    public final List<Map<String, Object>> gzdl = new ArrayList<>();
    /** Ship and barge names (cmch) on the blacklist, and the phone that the blacklist notice gives. */
    public final List<String> hmd = new ArrayList<>();
    public String hmdLxdh;
    /** Messages to ships {xxId, cbId, xxlx (int), xxbt, xxnr, fssj, …}, oldest first; sfyck "1" once read. */
    public final List<Map<String, Object>> messages = new ArrayList<>();
    /** xxIds whose receipt the app reported (saveReceivedZdMsg). */
    public final Set<String> receivedMessages = new LinkedHashSet<>();
    /** Notices {thggId, ggbt, ggsj, ggnr, fbsj (epoch ms, long)}, oldest first. */
    public final List<Map<String, Object>> notices = new ArrayList<>();
    /** cbIds whose checkCbSfxl flag is "1" until updateCbSfxl clears it. */
    public final Set<String> sfxl = new LinkedHashSet<>();
    /**
     * Lock-fee orders, newest first: {cbjfpjId, cbId, ddlsh (order number), czs (lock station id),
     * czsmc, sfje, sfjf ("0" unpaid, "1" paid), "cbdj.djczsj", djh, zffs, sfyp, fpdwmc, fpmc,
     * nsrsbh, fymx [{jflx, sfje}]}. Nothing here pays an order; see markPaid.
     */
    public final List<Map<String, Object>> orders = new ArrayList<>();
    /** The pay channels offered for an order {name WX/ZFB/YL/NH, value, key}. */
    public final List<Map<String, Object>> payTypes = new ArrayList<>();

    private long lastId = 10000;

    private static final Type MAP = new TypeToken<Map<String, Object>>() { }.getType();
    private static final Type MAP_LIST = new TypeToken<List<Map<String, Object>>>() { }.getType();
    private static final Type STRING_LIST = new TypeToken<List<String>>() { }.getType();

    /** A store filled from the classpath resource /mpmview/seed.json. */
    public static Store fromSeed() {
        InputStream in = Store.class.getResourceAsStream("/mpmview/seed.json");
        if (in == null) {
            throw new IllegalStateException("/mpmview/seed.json not on the classpath (stubs/server must be a resource dir)");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return fromJson(r);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A store filled from seed text in the seed.json layout. */
    public static Store fromJson(Reader reader) {
        JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
        Store s = new Store();

        JsonObject v = seed.getAsJsonObject("version");
        s.serverVersion = str(v, "serverVersion");
        s.updateStatus = str(v, "status");
        s.necessary = str(v, "necessary");
        s.versionDesc = str(v, "desc");
        s.planTime = str(v, "planTime");
        s.apkAddress = str(v, "address");
        s.downUrl = str(v, "downUrl");

        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
            s.files.put(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }

        JsonObject texts = seed.getAsJsonObject("texts");
        s.syxzHtml = str(texts, "syxz");
        s.promiseHtml = str(texts, "promise");

        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("flags").entrySet()) {
            s.flags.put(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("functionModels").entrySet()) {
            s.functionModels.put(e.getKey(), MpmViewServer.GSON.<List<String>>fromJson(e.getValue(), STRING_LIST));
        }

        JsonObject base = seed.getAsJsonObject("baseInfo");
        s.hwzl.addAll(mapList(base.get("hwzl")));
        s.yjQqd.addAll(mapList(base.get("yjQqd")));
        s.gldw.addAll(mapList(base.get("gldw")));
        s.czs.addAll(mapList(base.get("czs")));

        JsonArray accounts = seed.getAsJsonArray("accounts");
        for (JsonElement el : accounts) {
            JsonObject o = el.getAsJsonObject();
            Account a = new Account();
            a.account = str(o, "account");
            a.password = str(o, "password");
            a.kind = str(o, "kind");
            a.disabled = o.has("disabled") && o.get("disabled").getAsBoolean();
            a.info = MpmViewServer.GSON.fromJson(o.get("info"), MAP);
            s.accounts.put(a.account, a);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("bills").entrySet()) {
            s.bills.put(e.getKey(), mapList(e.getValue()));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("shipStatus").entrySet()) {
            s.shipStatus.put(e.getKey(), MpmViewServer.GSON.<Map<String, Object>>fromJson(e.getValue(), MAP));
        }
        s.declarations.addAll(mapList(seed.get("declarations")));
        s.waterLevels.addAll(mapList(seed.get("waterLevels")));
        s.wlxx.addAll(mapList(seed.get("wlxx")));
        JsonObject dzsb = seed.getAsJsonObject("dzsb");
        s.gzdl.addAll(mapList(dzsb.get("gzdl")));
        s.barges.addAll(mapList(dzsb.get("barges")));
        s.hmd.addAll(MpmViewServer.GSON.<List<String>>fromJson(dzsb.get("hmd"), STRING_LIST));
        s.hmdLxdh = str(dzsb, "hmdLxdh");
        s.orders.addAll(mapList(seed.get("orders")));
        s.payTypes.addAll(mapList(seed.get("payTypes")));
        for (JsonElement el : seed.getAsJsonArray("messages")) {
            JsonObject o = el.getAsJsonObject();
            s.addMessage(str(o, "cbId"), o.get("xxlx").getAsInt(), str(o, "xxbt"), str(o, "xxnr")).put("fssj", str(o, "fssj"));
        }
        for (JsonElement el : seed.getAsJsonArray("notices")) {
            JsonObject o = el.getAsJsonObject();
            try {
                s.addNotice(str(o, "ggbt"), str(o, "ggnr"), TIME.parse(str(o, "ggsj")).getTime());
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return s;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<Map<String, Object>> mapList(JsonElement e) {
        List<Map<String, Object>> l = MpmViewServer.GSON.fromJson(e, MAP_LIST);
        return l == null ? new ArrayList<Map<String, Object>>() : l;
    }

    // ---- look-ups ----

    /** MD5 hex, lowercase, of the UTF-8 bytes: the same as the app's CommonUtils.hash. */
    public static String md5(String plain) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public Account account(String name) {
        return name == null ? null : accounts.get(name);
    }

    /** The account of one of the kinds, when the hash matches; else null. */
    public Account login(String name, String passwordHash, String... kinds) {
        Account a = account(name);
        if (a == null || passwordHash == null || !passwordHash.equalsIgnoreCase(a.password)) {
            return null;
        }
        for (String k : kinds) {
            if (k.equals(a.kind)) {
                return a;
            }
        }
        return null;
    }

    /** First account whose user map has key = value. */
    public Account findBy(String key, String value) {
        if (value == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (value.equals(a.get(key))) {
                return a;
            }
        }
        return null;
    }

    /** The ship's declaration, or null. */
    public Map<String, Object> declaration(String cbId) {
        for (Map<String, Object> d : declarations) {
            if (String.valueOf(cbId).equals(d.get("cbId"))) {
                return d;
            }
        }
        return null;
    }

    public Account byCbId(String cbId) {
        return findBy("cbId", cbId);
    }

    /** The barge whose field has this value; else null. */
    public Map<String, Object> barge(String field, String value) {
        for (Map<String, Object> b : barges) {
            if (value != null && value.equals(b.get(field))) {
                return b;
            }
        }
        return null;
    }

    public String flag(String kind) {
        return flags.get(kind);
    }

    /** A fresh id, as a string. */
    public String newId() {
        return String.valueOf(++lastId);
    }

    // ---- set-ups for tests ----

    /** Adds (or replaces) an account; the password is given plain and stored as its MD5 hex. */
    public Account addAccount(String kind, String name, String plainPassword, Map<String, Object> info) {
        Account a = new Account();
        a.account = name;
        a.password = md5(plainPassword);
        a.kind = kind;
        if (info != null) {
            a.info = new LinkedHashMap<>(info);
        }
        accounts.put(name, a);
        return a;
    }

    /** Makes the server's version differ from the app's, with what checkUpdate then sends. */
    public void setServerVersion(String version, String status, String necessary, String desc, String planTime) {
        this.serverVersion = version;
        this.updateStatus = status;
        this.necessary = necessary;
        this.versionDesc = desc;
        this.planTime = planTime;
    }

    public void setDisabled(String name, boolean disabled) {
        account(name).disabled = disabled;
    }

    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** A new message to the ship, sent now; returns its map (xxId a fresh id). */
    public Map<String, Object> addMessage(String cbId, int xxlx, String xxbt, String xxnr) {
        Map<String, Object> m = MpmViewServer.map(
                "xxId", newId(), "cbId", cbId, "xxlx", xxlx, "xxbt", xxbt, "xxnr", xxnr,
                "fssj", TIME.format(new Date()), "lsh", "", "yxjzsj", "", "sfWeb", "0", "jfje", "",
                "sfZd", "1", "sfyck", "0", "cksj", "", "sfDx", "0");
        messages.add(m);
        return m;
    }

    /** A new notice published at the given time (epoch ms); returns its map. */
    public Map<String, Object> addNotice(String ggbt, String ggnr, long time) {
        Map<String, Object> n = MpmViewServer.map(
                "thggId", newId(), "ggbt", ggbt, "ggsj", TIME.format(new Date(time)), "ggnr", ggnr, "fbsj", time);
        notices.add(n);
        return n;
    }

    /** The order with this order number (ddlsh), or null. */
    public Map<String, Object> order(String ddlsh) {
        for (Map<String, Object> o : orders) {
            if (o.get("ddlsh").equals(ddlsh)) {
                return o;
            }
        }
        return null;
    }

    /** What only a test does: the order is paid (sfjf "1"), or unpaid again with false. */
    public void markPaid(String ddlsh, boolean paid) {
        order(ddlsh).put("sfjf", paid ? "1" : "0");
    }

    /** "1" = the promise book is signed, "0" = it must be shown after login. */
    public void setCnsbs(String name, String cnsbs) {
        account(name).info.put("cnsbs", cnsbs);
    }
}
