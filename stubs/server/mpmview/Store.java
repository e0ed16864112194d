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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    /** Files served under download/ (name → bytes); none seeded. */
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
        s.barges.addAll(mapList(seed.get("barges")));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("bills").entrySet()) {
            s.bills.put(e.getKey(), mapList(e.getValue()));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("shipStatus").entrySet()) {
            s.shipStatus.put(e.getKey(), MpmViewServer.GSON.<Map<String, Object>>fromJson(e.getValue(), MAP));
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

    public Account byCbId(String cbId) {
        return findBy("cbId", cbId);
    }

    /** The barge with this name; else null. */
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

    /** "1" = the promise book is signed, "0" = it must be shown after login. */
    public void setCnsbs(String name, String cnsbs) {
        account(name).info.put("cnsbs", cnsbs);
    }
}
