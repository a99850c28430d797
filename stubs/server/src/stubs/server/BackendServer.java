// Stands in for the app's backend (not served anywhere): the one form-POST endpoint /api on the JDK's HTTP
// server, checking each request's sign and dispatching on "service" to Services; /img/ serves stored images,
// /download/ the update packages.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    private final HttpServer http;
    private final Services services;
    private final String secret = System.getProperty("mylife.secret", "mylife");

    private BackendServer(HttpServer http, Services services) {
        this.http = http;
        this.services = services;
    }

    /** Starts on 127.0.0.1 (port 0: a free one) with a fresh store read from setting mylife.data. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("mylife.data", "stubs/server/data.json"))),
                StandardCharsets.UTF_8);
        BackendServer server = new BackendServer(http, new Services(data, "http://127.0.0.1:" + http.getAddress().getPort()));
        http.createContext("/api", server::api);
        http.createContext("/img/", server::image);
        http.createContext("/download/", server::download);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last captcha the stand-in SMS gateway sent to this phone (what its owner would read). */
    public String sentCaptcha(String tel) {
        return services.sentCaptcha(tel);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(System.getProperty("mylife.port", "18080")));
        System.out.println("backend listening on http://127.0.0.1:" + server.port() + "/api");
    }

    private void api(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject data;
        try {
            Map<String, String> p = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
                data = Services.answer(-1, "请使用POST", null);
            } else if (!sign(p).equals(p.get("sign"))) {
                status = 403;
                data = Services.answer(-1, "签名错误", null);
            } else {
                data = services.call(p.get("service"), p);
                if (data == null) {
                    status = 404;
                    data = Services.answer(-1, "未知服务: " + p.get("service"), null);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            data = Services.answer(-1, "服务器错误: " + e, null);
        }
        JSONObject root = new JSONObject();
        root.put("data", data);
        send(ex, status, "application/json; charset=utf-8",
                JSON.toJSONString(root, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        byte[] bytes = services.images.get(name);
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    /** The app's update packages: files in the folder of setting mylife.downloads (stubs/server/download). */
    private void download(HttpExchange ex) throws IOException {
        String name = Paths.get(ex.getRequestURI().getPath()).getFileName().toString();
        Path file = Paths.get(System.getProperty("mylife.downloads", "stubs/server/download"), name);
        if (Files.isRegularFile(file)) {
            send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** md5 of the secret followed by every other field's value, in ascending order of the keys (as MD5.encrypt). */
    private String sign(Map<String, String> p) {
        List<String> keys = new ArrayList<>(p.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder(secret);
        for (String k : keys) {
            sb.append(p.get(k));
        }
        return Services.md5(sb.toString());
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
