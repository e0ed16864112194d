// Stand-in for the mpm-view server (for tests and the start): HTTP on 127.0.0.1, answers from an in-memory Store.
package mpmview;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves every path under {@code /mpm-view/}, GET and POST alike. Query-string and form-body
 * parameters are merged into one map. Each area of the app has one class that registers its
 * routes (see {@link #start(Store)}); a handler returns the object to write as JSON, a
 * {@link Raw} for bytes, or {@link #NOT_FOUND}.
 */
public class MpmViewServer {

    /** One route's work: returns what to send (JSON-able object, {@link Raw} or {@link #NOT_FOUND}). */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** One incoming call. */
    public static final class Request {
        /** "GET", "POST", … */
        public final String method;
        /** Path after /mpm-view/, double slashes collapsed, e.g. "data/access/checkUpdate/V3.5". */
        public final String path;
        /** For a prefix route, the part after the prefix (the {id}); "" for an exact route. */
        public final String tail;
        /** Query and form-body parameters (UTF-8 decoded; the body wins on a clash). */
        public final Map<String, String> params;
        /** The raw request body as UTF-8 text ("" when none). */
        public final String body;

        Request(String method, String path, String tail, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.tail = tail;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }
    }

    /** Bytes sent as they are, with a content type. */
    public static final class Raw {
        public final byte[] bytes;
        public final String contentType;

        public Raw(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** Returned by a handler (or found for an unknown path): answers HTTP 404. */
    public static final Object NOT_FOUND = new Object();

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final String ROOT = "/mpm-view/";

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixes = new HashMap<>();

    /** Starts a server on a free port with a store freshly seeded from seed.json. */
    public static MpmViewServer start() {
        return start(Store.fromSeed());
    }

    /** Starts a server on a free port over the given store. */
    public static MpmViewServer start(Store store) {
        MpmViewServer s = new MpmViewServer(store);
        // One line per area of the app.
        LoginApi.register(s);
        WaitingApi.register(s);
        RegistApi.register(s);
        InfoApi.register(s);
        SettingApi.register(s);
        OrderApi.register(s);
        s.http.start();
        return s;
    }

    private MpmViewServer(Store store) {
        this.store = store;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mpm-view-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** "http://127.0.0.1:&lt;port&gt;/mpm-view/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + ROOT;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Registers a route. A path ending in "/" is a prefix: it matches any longer path and hands
     * the rest over as {@link Request#tail} (for {id} path parameters). Otherwise the path must
     * match exactly.
     */
    public void route(String path, Handler handler) {
        if (path.endsWith("/")) {
            prefixes.put(path, handler);
        } else {
            exact.put(path, handler);
        }
    }

    // ---- envelope helpers ----

    /** {"code":code,"msg":msg,"data":data} */
    public static Map<String, Object> reply(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    /** Code "0000" with the data. */
    public static Map<String, Object> ok(Object data) {
        return reply("0000", "操作成功", data);
    }

    /** A non-"0000" code with data null. */
    public static Map<String, Object> fail(String code, String msg) {
        return reply(code, msg, null);
    }

    public static Raw raw(byte[] bytes, String contentType) {
        return new Raw(bytes, contentType);
    }

    /** An ordered map from alternating keys and values. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return m;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            Object result = dispatch(ex);
            if (result == NOT_FOUND) {
                status = 404;
                type = "text/plain;charset=UTF-8";
                out = ("no such path: " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            } else if (result instanceof Raw) {
                type = ((Raw) result).contentType;
                out = ((Raw) result).bytes;
            } else {
                out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(fail("9999", "stand-in error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        String full = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        if (!full.startsWith(ROOT)) {
            return NOT_FOUND;
        }
        String path = full.substring(ROOT.length());

        Handler handler = exact.get(path);
        String tail = "";
        if (handler == null && path.endsWith("/")) {
            handler = exact.get(path.substring(0, path.length() - 1));
        }
        if (handler == null) {
            String best = null;
            for (String p : prefixes.keySet()) {
                if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                    best = p;
                }
            }
            if (best == null) {
                return NOT_FOUND;
            }
            handler = prefixes.get(best);
            tail = path.substring(best.length());
        }

        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().contains("x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        Request r = new Request(ex.getRequestMethod(), path, tail, params, body);
        synchronized (store) {
            return handler.handle(r);
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
