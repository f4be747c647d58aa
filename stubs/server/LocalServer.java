/*
 * Local replacement for the servers the app names (a stand-in, see README): one small HTTP/HTTPS server on loopback.
 * stubs/server/hosts, given to the JVM as -Djdk.net.hosts.file, points every named host at 127.0.0.1; the HTTPS side
 * uses a self-signed certificate that keytool makes on the first start for those names, and the JVM trusts it through
 * javax.net.ssl.trustStore. Routing is by path, whatever the host.
 * - catalogue (pass lists, coupons, products), config files, geo and turbo-ip answers are worked out from data.json;
 * - telemetry and feedback bodies are kept, so a test reads them with received(path);
 * - billing (orders, purchases, payment results) answers unpaid: only setPaid, a test's own call, pays an order;
 * - sign-in (reg, login, reset, sendsms) is a plain stand-in; the invite-code check always refuses;
 * - each path the app calls is answered by name: any other path gets 404.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {
    static final String PASSWORD = "localserver";
    private static final String DIR = System.getProperty("server.dir", "stubs/server");

    private LocalServer() {
    }

    /** Runs the server on its own, until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Starts the server once per JVM; later calls, from any class loader, do nothing. */
    public static void start() throws Exception {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.get("server.state") != null) {
                return;
            }
            Map<String, Object> state = new ConcurrentHashMap<>();
            state.put("orders", Collections.synchronizedList(new ArrayList<String>()));
            state.put("paid", Collections.synchronizedList(new ArrayList<String>()));
            state.put("received", new ConcurrentHashMap<String, List<String>>());
            props.put("server.state", state);
            File store = keyStore();
            JSONObject data = new JSONObject(read(new File(DIR, "data.json")));
            try {
                listen(data, store);
            } catch (java.net.BindException e) {
                // Another JVM on this machine already serves these ports, from the same data and certificate.
                System.err.println("LocalServer: ports in use, using the server already running");
            }
        }
    }

    private static void listen(JSONObject data, File store) throws Exception {
        JSONObject ports = data.getJSONObject("ports");
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        JSONArray http = ports.getJSONArray("http");
        for (int i = 0; i < http.length(); i++) {
            serve(new ServerSocket(http.getInt(i), 50, loopback), data);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        // The JDK's own TLS serves, whatever provider the app's side has (Robolectric puts Conscrypt first).
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS sets up its curves once per JVM, and fails to when a provider put before its own
        // (Robolectric's Conscrypt) answers for them: it sets them up here with the JDK's providers alone,
        // and keeps to the one curve that both sides' key makers know.
        if (System.getProperty("jdk.tls.namedGroups") == null) {
            System.setProperty("jdk.tls.namedGroups", "secp256r1");
        }
        java.security.Provider[] providers = java.security.Security.getProviders();
        for (java.security.Provider provider : providers) {
            if (!provider.getClass().getName().startsWith("sun.") && !provider.getClass().getName().startsWith("com.sun.")) {
                java.security.Security.removeProvider(provider.getName());
            }
        }
        try {
            ssl.createSSLEngine();
        } finally {
            for (int i = 0; i < providers.length; i++) {
                if (java.security.Security.getProvider(providers[i].getName()) == null) {
                    java.security.Security.insertProviderAt(providers[i], i + 1);
                }
            }
        }
        JSONArray https = ports.getJSONArray("https");
        for (int i = 0; i < https.length(); i++) {
            serve(ssl.getServerSocketFactory().createServerSocket(https.getInt(i), 50, loopback), data);
        }
    }

    /** The bodies received at a path (telemetry, feedback, payment results), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> received(String path) {
        Map<String, List<String>> received = (Map<String, List<String>>) state().get("received");
        List<String> list = received.get(path);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** A test's own call: pays the order with this trade number. Nothing else pays an order. */
    public static void setPaid(String tradeNo) {
        paid().add(tradeNo + " " + System.currentTimeMillis() / 1000);
    }

    /** Makes the self-signed certificate for every host in the hosts file when it is missing or older, and trusts it. */
    private static File keyStore() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        File store = new File(path != null ? path : new File(System.getProperty("java.io.tmpdir"), "localserver.p12").getPath());
        File hosts = new File(DIR, "hosts");
        if (!store.exists() || store.lastModified() < hosts.lastModified()) {
            StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
            for (String line : read(hosts).split("\n")) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length > 1 && !line.startsWith("#")) {
                    san.append(",dns:").append(parts[1]);
                }
            }
            File made = new File(store.getPath() + "." + ProcessHandle.current().pid());
            made.getParentFile().mkdirs();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localserver", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=localserver", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", made.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            Files.move(made.toPath(), store.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                    java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        }
        if (path == null) {
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        }
        return store;
    }

    /** Answers each connection on its own thread, one request per connection. */
    private static void serve(final ServerSocket server, final JSONObject data) {
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    final Socket socket = server.accept();
                    Thread connection = new Thread(() -> {
                        try (Socket s = socket) {
                            Exchange ex = new Exchange(s);
                            try {
                                handle(ex, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ex.respond(500, new byte[0]);
                            }
                        } catch (IOException e) {
                            // the client went away
                        }
                    }, "LocalServer connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "LocalServer " + server.getLocalPort());
        accept.setDaemon(true);
        accept.start();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().get("server.state");
    }

    @SuppressWarnings("unchecked")
    private static List<String> orders() {
        return (List<String>) state().get("orders");
    }

    @SuppressWarnings("unchecked")
    private static List<String> paid() {
        return (List<String>) state().get("paid");
    }

    /** Paid time in seconds, or 0 while the order is unpaid. */
    private static long paidAt(String tradeNo) {
        synchronized (paid()) {
            for (String entry : paid()) {
                if (entry.startsWith(tradeNo + " ")) {
                    return Long.parseLong(entry.substring(tradeNo.length() + 1));
                }
            }
        }
        return 0;
    }

    private static void handle(Exchange ex, JSONObject data) throws Exception {
        String path = ex.path;
        String body = ex.body;
        JSONObject req = request(body, ex.query);
        String operator = req.optString("operator", "CMCC");
        String sms = SmsQueryServer.answer(path, req, data);
        if (sms != null) {
            send(ex, 200, sms.getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        JSONObject out = new JSONObject().put("result", 1000);
        switch (path) {
            case "/api/cfg/pclist": {
                JSONObject op = data.getJSONObject("operators").optJSONObject(operator);
                out.put("operator_name", op == null ? "" : op.getString("operator_name"));
                out.put("passes", op == null ? new JSONArray() : op.getJSONArray("passes"));
                out.put("coupons", data.getJSONArray("promos"));
                cached(ex, out);
                return;
            }
            case "/api/odr/purchased_list":
            case "/api/odr/available_list":
            case "/activePasses":
            case "/channels/activePasses":
            case "/activePassesUsage": {
                JSONArray passes = new JSONArray(), purchased = new JSONArray(), usage = new JSONArray();
                for (JSONObject order : orders(req.optString("uid", null))) {
                    purchased.put(order);
                    long paidAt = paidAt(order.getString("trade_no"));
                    JSONObject bought = pass(data, order.getString("operator"), order.getString("passid"));
                    if (paidAt > 0 && bought != null) {
                        JSONObject pass = new JSONObject(bought.toString());
                        pass.put("trade_no", order.getString("trade_no")).put("purchase_time", paidAt).put("activation_time", paidAt)
                                .put("obsolete_time", paidAt + validity(pass));
                        if (pass.getLong("obsolete_time") <= System.currentTimeMillis() / 1000) {
                            pass.put("expired", "time");
                        }
                        passes.put(pass);
                        usage.put(new JSONObject().put("trade_no", order.getString("trade_no")).put("pass_id", pass.getString("id"))
                                .put("usage", 0).put("duration", pass.optLong("duration")).put("data_cap", pass.optLong("data_cap")));
                    }
                }
                if (path.equals("/api/odr/purchased_list")) {
                    out.put("operator_name", operatorName(data, operator)).put("available", passes).put("purchased", purchased);
                } else if (path.equals("/api/odr/available_list")) {
                    out.put("orders", passes);
                } else if (path.equals("/activePassesUsage")) {
                    out = new JSONObject().put("passes_datausage", usage).put("timestamp", System.currentTimeMillis() / 1000);
                } else {
                    out = new JSONObject().put("operator_name", operatorName(data, operator)).put("passes", passes);
                }
                cached(ex, out);
                return;
            }
            case "/activatePassCms": {
                // Activation goes through only for a pass that a paid order holds; a request without an id is refused.
                boolean paid = false;
                for (JSONObject order : orders(null)) {
                    paid |= paidAt(order.getString("trade_no")) > 0 && order.optString("passid").equals(req.optString("id"));
                }
                if (!paid) {
                    ex.respond(404, new byte[0]);
                    return;
                }
                break;
            }
            case "/api/ucr/coupon_rcvlist":
                out.put("coupons", data.getJSONArray("coupons"));
                break;
            case "/api/v1/product/list": {
                String phone = req.optString("phone", "");
                String op = phone.length() >= 3 ? data.getJSONObject("phone_prefixes").optString(phone.substring(0, 3), null) : null;
                JSONObject products = op == null ? null : data.getJSONObject("products").optJSONObject(op);
                if (products == null) {
                    out.put("result", 2101);
                } else {
                    out = new JSONObject(products.toString()).put("result", 1000).put("operator", op);
                }
                break;
            }
            case "/api/odr/buy":
            case "/api/odr/coupon_buy":
            case "/api/v1/product/purchase": {
                // Billing stand-in: the order is made and left unpaid; the pay requests hold no real payment.
                String tradeNo = "T" + System.nanoTime();
                long now = System.currentTimeMillis() / 1000;
                String phone = req.optString("phone");
                JSONObject pass = pass(data, operator, req.optString("pass_id", req.optString("product_id")));
                if (path.endsWith("purchase")) {
                    // A traffic product: the phone's prefix names the operator, whose products hold it.
                    operator = phone.length() >= 3 ? data.getJSONObject("phone_prefixes").optString(phone.substring(0, 3), "") : "";
                    pass = product(data, operator, req.optString("product_id"));
                }
                orders().add(new JSONObject().put("trade_no", tradeNo).put("uid", req.optString("uid"))
                        .put("phone", phone).put("passid", req.optString("pass_id", req.optString("product_id")))
                        .put("operator", operator).put("pay_type", req.optString("pay_type"))
                        .put("title", pass == null ? "" : pass.optString("name", pass.optString("title")))
                        .put("fee", pass == null ? 0 : pass.optDouble("price", pass.optDouble("fee")))
                        .put("coupon_id", req.optString("coupon_id")).put("purchase_time", now)
                        .put("obsolete_time", now + (pass == null ? 0 : validity(pass))).toString());
                out.put("trade_no", tradeNo).put("need_pay", true).put("alipay_request", "out_trade_no=" + tradeNo)
                        .put("weixin_request", new JSONObject().put("appid", "local").put("partnerid", "local").put("prepayid", tradeNo)
                                .put("package", "Sign=WXPay").put("noncestr", tradeNo).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                                .put("sign", "unsigned"));
                break;
            }
            case "/api/odr/query":
            case "/api/v1/order/query":
            case "/api/v1/order/list": {
                JSONArray list = new JSONArray();
                for (JSONObject order : orders(null)) {
                    if (path.startsWith("/api/v1/")) {
                        // The traffic sell screens show this text as the order's date.
                        order.put("timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(order.getLong("purchase_time") * 1000)));
                    }
                    if (order.getString("trade_no").equals(req.optString("trade_no")) || path.endsWith("list")
                            && (order.optString("phone").equals(req.optString("phone")) || order.optString("uid").equals(req.optString("uid")))) {
                        list.put(order);
                    }
                }
                if (path.endsWith("list")) {
                    out.put("orders", list);
                } else if (list.length() > 0) {
                    out.put("order_status", list.getJSONObject(0).getInt("status_code")).put("order", list.getJSONObject(0));
                } else {
                    out.put("result", 2001);
                }
                break;
            }
            case "/feedback/pass/":
                send(ex, 200, Files.readAllBytes(new File(DIR, "feedback.html").toPath()), "text/html; charset=utf-8");
                return;
            case "/api/v1/upload_alipay_result":
            case "/api/ucr/feedback/":
            case "/api/ucr/feedback":
            case "/api/ucr/feedback/unread":
            case "/api/ucr/crash/":
            case "/tlj/stat.php":
            case "/tlj/dm":
            case "/tlj/statistics.php":
            case "/gather":
            case "/mobileTrackCompress/":
                // Telemetry, pings, crash reports, feedback and payment results: kept as received.
                keep(path, body);
                break;
            case "/":
                // The network check (HEAD http://m.baidu.com).
                ex.respond(200, null);
                return;
            case "/api/ucr/reg":
            case "/api/ucr/login":
            case "/api/ucr/reset":
                // Sign-in stand-in: any well-formed request is accepted with a local token.
                out = new JSONObject().put("", req.optString("phone").isEmpty() ? 2000 : 1000).put("token", "local-" + req.optString("phone"))
                        .put("uidinfo", new JSONObject().put("s_uid", req.optString("uid")).put("s_uid_pass_cnt", 0).put("c_uid_pass_cnt", 0));
                break;
            case "/api/ucr/sendsms":
                out = new JSONObject().put("", 1000);
                break;
            case "/check":
                // The invite-code check always refuses.
                out = new JSONObject().put("valid", false).put("reason", "invalid");
                break;
            case "/query/geo": {
                String address = ex.socket.getInetAddress().getHostAddress();
                out = new JSONObject().put("code", 1);
                for (java.util.Iterator<String> it = data.getJSONObject("geo").keys(); it.hasNext(); ) {
                    String prefix = it.next();
                    if (address.startsWith(prefix)) {
                        out.put("code", 0).put("p", data.getJSONObject("geo").getString(prefix));
                    }
                }
                break;
            }
            case "/ping":
                // PingTask2 reads the server time, in seconds, from this header of its HEAD request.
                ex.responseHeaders.put("X-Opera-Info", "t=" + System.currentTimeMillis() / 1000);
                ex.respond(200, null);
                return;
            case "/api/turboip":
                out = data.getJSONObject("turboip");
                break;
            default:
                if (data.getJSONObject("files").has(path)) {
                    out = new JSONObject(data.getJSONObject("files").getJSONObject(path).toString());
                    if (out.has("apkMd5")) {
                        out.put("apkMd5", md5(download(data, new java.net.URL(out.getString("url")).getPath())));
                    }
                    break;
                }
                if (data.getJSONObject("downloads").has(path)) {
                    send(ex, 200, download(data, path), "application/vnd.android.package-archive");
                    return;
                }
                if (path.startsWith("/icons/") && new File(DIR, path).isFile()) {
                    // Pass icons: placeholder PNGs in stubs/server/icons.
                    send(ex, 200, Files.readAllBytes(new File(DIR, path).toPath()), "image/png");
                    return;
                }
                // No path that the app doesn't call answers.
                ex.respond(404, new byte[0]);
                return;
        }
        send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The orders of one uid (all of them for null), with their status code worked out from payment. */
    private static List<JSONObject> orders(String uid) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        synchronized (orders()) {
            for (String text : orders()) {
                JSONObject order = new JSONObject(text);
                if (uid == null || uid.equals(order.optString("uid"))) {
                    boolean paid = paidAt(order.getString("trade_no")) > 0;
                    // A paid order's pass is activated at once (it is among the active passes): its order reads as done.
                    list.add(order.put("status_code", paid ? 200 : 100).put("order_status_code", paid ? 300 : 100)
                            .put("status", paid ? "paid" : "unpaid").put("update_time", paid ? paidAt(order.getString("trade_no")) : order.getLong("purchase_time")));
                }
            }
        }
        return list;
    }

    private static JSONObject pass(JSONObject data, String operator, String id) throws Exception {
        return find(data.getJSONObject("operators").optJSONObject(operator), "passes", "id", id);
    }

    /** The traffic product with this id among the operator's products, or null. */
    private static JSONObject product(JSONObject data, String operator, String id) throws Exception {
        return find(data.getJSONObject("products").optJSONObject(operator), "products", "product_id", id);
    }

    /** The entry of the group's list whose key holds this id, or null. */
    private static JSONObject find(JSONObject group, String list, String key, String id) throws Exception {
        JSONArray items = group == null ? new JSONArray() : group.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Seconds a pass holds from its purchase: its duration, or 30 days for a data-cap pass. */
    private static long validity(JSONObject pass) throws Exception {
        return pass.optLong("duration") > 0 ? pass.getLong("duration") : 30 * 86400L;
    }

    private static String operatorName(JSONObject data, String operator) throws Exception {
        JSONObject op = data.getJSONObject("operators").optJSONObject(operator);
        return op == null ? "" : op.getString("operator_name");
    }

    /** Answers 304 when the client already holds this content, else the content with its hash as ETag. */
    private static void cached(Exchange ex, JSONObject out) throws Exception {
        String text = out.toString();
        String etag = md5(text);
        ex.responseHeaders.put("Etag", etag);
        ex.responseHeaders.put("X-Opera-Channels", "activePasses=" + etag);
        if (etag.equals(ex.headers.get("if-none-match"))) {
            ex.respond(304, null);
        } else {
            send(ex, 200, text.getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    @SuppressWarnings("unchecked")
    private static void keep(String path, String body) {
        ((Map<String, List<String>>) state().get("received"))
                .computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<String>())).add(body);
    }

    private static void send(Exchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.responseHeaders.put("Content-Type", type);
        ex.respond(code, bytes);
    }

    /** One HTTP/1.1 request read off a connection, and its answer; the connection closes after it. */
    private static final class Exchange {
        final Socket socket;
        final InputStream in;
        final String method;
        final String path;
        final String query;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
        final String body;

        Exchange(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new java.io.BufferedInputStream(socket.getInputStream());
            String[] request = line().split(" ");
            method = request[0];
            // The target may be absolute (a proxy request) and may start with "//".
            String target = request[1].replaceFirst("^https?://[^/]*", "");
            int q = target.indexOf('?');
            path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
            query = q < 0 ? null : target.substring(q + 1);
            for (String header = line(); !header.isEmpty(); header = line()) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(java.util.Locale.ROOT), header.substring(colon + 1).trim());
            }
            byte[] bytes = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            InputStream raw = new java.io.ByteArrayInputStream(bytes);
            if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
                raw = new GZIPInputStream(raw);
            }
            body = new String(raw.readAllBytes(), StandardCharsets.UTF_8);
        }

        private String line() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) {
                    throw new IOException("connection closed");
                }
                if (c != '\r') {
                    bytes.write(c);
                }
            }
            return bytes.toString(StandardCharsets.UTF_8);
        }

        /** A null body sends none (HEAD answers and 304 never do). */
        void respond(int code, byte[] bytes) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(code < 400 ? " OK" : " Error").append("\r\n");
            if (bytes != null) {
                responseHeaders.put("Content-Length", String.valueOf(bytes.length));
            }
            responseHeaders.put("Connection", "close");
            for (Map.Entry<String, String> header : responseHeaders.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            java.io.OutputStream out = socket.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (bytes != null && !method.equals("HEAD")) {
                out.write(bytes);
            }
            out.flush();
        }
    }

    /** The request's fields, from a JSON body, else from form fields in the body and the query. */
    private static JSONObject request(String body, String query) throws Exception {
        String text = body.trim();
        if (text.startsWith("{")) {
            try {
                return new JSONObject(text);
            } catch (Exception e) {
                // not JSON after all: read it as form fields
            }
        }
        JSONObject fields = new JSONObject();
        for (String form : new String[] {text, query == null ? "" : query}) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    /** A package to download: a zip holding the text that data.json gives for its path. */
    private static byte[] download(JSONObject data, String path) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("placeholder.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(data.getJSONObject("downloads").getString(path).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String md5(String text) throws Exception {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
