package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's server, which cannot be had here: a small HTTP server on 127.0.0.1 that
 * keeps its own data (Db, loaded from data.json) and computes every answer from the request and
 * that data. The app reaches it unchanged through the JVM's proxy setting ({@link #useAsProxy()}):
 * every host it names then arrives here with its absolute URL, and this routes by path.
 * Actions posted through SingatureUtil.getData are decrypted as the app encrypts them.
 */
public class StandIn {

    /** One action: computes the reply (a Map or List, written as JSON) from the request. */
    public interface Action {
        Object run(Req req) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Db db;
    private final Map<String, Action> actions = new HashMap<>();
    /** Actions that work without a logged-in employee. */
    private final Map<String, Action> openActions = new HashMap<>();
    private final HttpServer http;

    public StandIn() throws IOException {
        db = Db.load();
        AccountActions.register(this);
        HelpActions.register(this);
        HomeActions.register(this);
        ListActions.register(this);
        CustShopActions.register(this);
        NoteActions.register(this);
        StockActions.register(this);
        MemberActions.register(this);
        RetailActions.register(this);
        PrintActions.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Registers an action that needs a login (KDB actions under their path, e.g. "kdbindex/count"). */
    public void on(String name, Action action) {
        actions.put(name, action);
    }

    /** The action registered under the name, so a test can put it back after replacing it. */
    public Action action(String name) {
        return actions.get(name);
    }

    public void onOpen(String name, Action action) {
        openActions.put(name, action);
    }

    public StandIn start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy at this server, so the app's fixed hosts reach it. */
    public StandIn useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        Object reply;
        int status = 200;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = parseForm(uri.getRawQuery());
            Map<String, String> form = parseForm(readBody(ex.getRequestBody()));
            Req req = new Req(this, ex.getRequestHeaders(), form);
            if (query.containsKey("action")) {
                req.action = query.get("action");
                decrypt(req, form.get("sign"), form.get("data"));
            } else {
                // the KDB and version hosts: the path after the host's first segment names the action
                int cut = path.indexOf('/', 1);
                req.action = cut < 0 ? path.substring(1) : path.substring(cut + 1);
                req.p = new JsonObject();
                form.forEach(req.p::addProperty);
                req.employee = db.find("employee", "EPID", req.header("epId"));
            }
            Action action = openActions.get(req.action);
            if (action == null && actions.containsKey(req.action)) {
                action = req.employee == null ? r -> Req.map("syserror", "登录已失效,请重新登录") : actions.get(req.action);
            }
            if (action == null) {
                status = 404;
                reply = Req.map("msg", "no action " + req.action);
            } else {
                synchronized (db) {
                    reply = action.run(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = Req.map("msg", String.valueOf(e));
        }
        byte[] out = (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Undoes SingatureUtil.getData: the key comes from the sign text, the data is AES/ECB in Base64. */
    private void decrypt(Req req, String sign, String data) throws Exception {
        String signText = new String(Base64.getMimeDecoder().decode(sign), StandardCharsets.UTF_8);
        String key = md5("AES_KEY_PREFIX_PLACEHOLDER" + signText.trim().replace(" ", "").toUpperCase() + "AES_KEY_SUFFIX_PLACEHOLDER");
        byte[] raw = new byte[16];
        for (int i = 0; i < 16; i++) {
            raw[i] = (byte) Integer.parseInt(key.substring(i * 2, i * 2 + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
        String json = new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        req.p = JsonParser.parseString(json).getAsJsonObject();
        JsonObject s = JsonParser.parseString(signText).getAsJsonObject();
        if (s.has("userid") && s.has("maccid")) {
            Map<String, String> ep = db.find("employee", "EPID", s.get("userid").getAsString());
            if (ep != null && ep.get("ACCID").equals(s.get("maccid").getAsString())) {
                req.employee = ep;
            }
        }
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    /** Runs the stand-in on its own until killed: `java ... standin.StandIn`. */
    public static void main(String[] args) throws Exception {
        StandIn s = new StandIn().start();
        System.out.println("stand-in server on 127.0.0.1:" + s.port());
    }
}
