// Working replacement for the hukou upload server (https://api.hukou.example:8888/com.hr.index), reached
// through the hosts and trust-store settings. It issues a token for a phone number whose EncryptTel is the
// HMAC-MD5 of it under the shared secret it is given, checks that token on every other call, stores the photos
// of /jk/upload, and answers each endpoint in one JSON shape: {"code":0|401|400, "msg":..., "data":{what it got}}.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HukouServer {
    private static final String BASE = "/com.hr.index/jk/";
    private final HttpsServer server;
    private final String secret;
    private final File store;
    private final Set<String> tokens = new HashSet<>();

    /** keystore: the build's stubs keystore (password "changeit"); store: where uploaded photos go. */
    public HukouServer(String host, int port, String keystore, String secret, File store) throws Exception {
        this.secret = secret;
        this.store = store;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StubsKeystore.tls(keystore)));
        server.createContext(BASE, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            String endpoint = ex.getRequestURI().getPath().substring(BASE.length());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JSONObject answer;
            if (type.startsWith("multipart/form-data")) {
                answer = upload(body, type.substring(type.indexOf("boundary=") + 9));
            } else {
                answer = form(endpoint, parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // connection gone
            }
        }
        ex.close();
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String kv : body.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JSONObject answer(int code, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? new JSONObject() : data);
    }

    private synchronized JSONObject form(String endpoint, Map<String, String> form) throws Exception {
        JSONObject data = new JSONObject(form);
        if (endpoint.equals("getToken")) {
            String tel = form.get("tel");
            if (tel == null || !hmacMd5Hex(tel).equals(form.get("EncryptTel"))) {
                return answer(400, "EncryptTel does not match tel", null);
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return answer(0, "ok", new JSONObject().put("tel", tel).put("token", token));
        }
        if (!tokens.contains(form.get("token"))) {
            return answer(401, "invalid token", null);
        }
        data.remove("token");
        return answer(0, endpoint, data);
    }

    private String hmacMd5Hex(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** One material a request: the form fields, clmc, flag and its photos. */
    private synchronized JSONObject upload(byte[] body, String boundary) throws Exception {
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char a byte
        JSONObject fields = new JSONObject();
        JSONArray photos = new JSONArray();
        for (String part : all.split("\r\n--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            String name = attribute(head, "name");
            String file = attribute(head, "filename");
            if (file == null && name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (file != null) {
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                store.mkdirs();
                File saved = new File(store, UUID.randomUUID() + "-" + new File(file).getName());
                try (FileOutputStream out = new FileOutputStream(saved)) {
                    out.write(bytes);
                }
                photos.put(new JSONObject().put("field", name).put("filename", file).put("size", bytes.length));
            }
        }
        if (!tokens.contains(fields.optString("token"))) {
            return answer(401, "invalid token", null);
        }
        fields.remove("token");
        return answer(0, "upload", new JSONObject().put("fields", fields).put("photos", photos));
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
