// Working replacement for the DYRZ identity server (http://auth-server.example/v1/...), reached through the
// hosts setting. It opens the SDK's envelope for real (RSA-decrypts "params" with its own key, checks "sign"
// with the app's public key), checks what the input allows (the merchant's status and auth types; name, ID
// number and its check digit, 11-digit mobile, bank card check digit, a face photo; Alipay auth codes), and
// answers URL-encoded {"encrypted":true,"biz_response":<RSA to the app's key>,"biz_response_sign":<its signature>}
// or {"encrypted":false,"biz_response":{"error_code","error_message"}}. Auth codes are single-use.
// Its key and certificate are the build's stubs keystore; the app's key pair is issued here once per run.
package stubs;

import com.alipay.sdk.app.AuthTask;
import com.garlator.dyrz.utils.ValidateUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DyrzServer {
    /** The app this platform registered, and its key pair (the app keeps the private half). */
    public static final String APP_ID = "app-test-0001";
    private static final KeyPair APP_KEYS;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            APP_KEYS = generator.generateKeyPair();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final HttpServer server;
    private final PrivateKey key;
    private final int status;
    private final boolean trusted;
    private final int[] authTypes;
    private final Set<String> codes = new HashSet<>();

    /** status 1 normal, 2 stopped, 3 closed; authTypes: the enabled ids (1 face, 6 mobile, 7 bank card, 8 Alipay). */
    public DyrzServer(String host, int port, String keystore, int status, boolean trusted, int... authTypes) throws Exception {
        key = (PrivateKey) StubsKeystore.load(keystore).getKey("stubs", StubsKeystore.PASSWORD);
        this.status = status;
        this.trusted = trusted;
        this.authTypes = authTypes;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The settings the app is deployed with: its id, its private key, this server's certificate, the Alipay key. */
    public static Map<String, String> appSettings(String keystore) throws Exception {
        Certificate cert = StubsKeystore.load(keystore).getCertificate("stubs");
        Map<String, String> settings = new HashMap<>();
        settings.put("dyrz.app_id", APP_ID);
        settings.put("dyrz.app_key", Base64.getEncoder().encodeToString(APP_KEYS.getPrivate().getEncoded()));
        settings.put("dyrz.server_cert", Base64.getEncoder().encodeToString(cert.getEncoded()));
        Cipher des = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf("com.garlator.dyrz".getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        settings.put("dyrz.alipay_key", Base64.getEncoder().encodeToString(des.doFinal(
                Base64.getEncoder().encodeToString(APP_KEYS.getPrivate().getEncoded()).getBytes(StandardCharsets.UTF_8))));
        return settings;
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String answer;
        try {
            answer = answer(ex.getRequestURI().toString().replaceAll("[?].*", "").replaceAll("/+", "/"), form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            answer = "{\"encrypted\":false,\"biz_response\":\"{\\\"error_code\\\":\\\"3002\\\",\\\"error_message\\\":\\\"系统异常\\\"}\"}";
        }
        byte[] body = URLEncoder.encode(answer, "UTF-8").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private String answer(String path, Map<String, String> request) throws Exception {
        if (!APP_ID.equals(request.get("app_id"))) {
            return refuse("2006", "APP项目未找到");
        }
        byte[] plain = rsa(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(URLDecoder.decode(request.get("params"), "UTF-8")), 256);
        Signature verify = Signature.getInstance("SHA256withRSA");
        verify.initVerify(APP_KEYS.getPublic());
        verify.update(plain);
        if (!verify.verify(Base64.getMimeDecoder().decode(URLDecoder.decode(request.get("sign"), "UTF-8")))) {
            return refuse("2002", "验签错误");
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : URLDecoder.decode(new String(plain, StandardCharsets.UTF_8), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        JSONObject biz = new JSONObject();
        switch (path) {
            case "/v1/app/init":
                JSONArray types = new JSONArray();
                for (int id : authTypes) types.put(new JSONObject().put("id", id).put("name", "认证" + id));
                biz.put("success", true).put("logo", "").put("data", new JSONObject().put("status", status)
                        .put("name", "测试商户").put("trusted", trusted).put("auth_types", types).toString());
                return seal(biz);
            case "/v1/auth/mobile":
                // Only the mobile number's form, "1" followed by ten digits, is checked here; it
                // is never matched to the named person.
                return seal(verified(biz, person(params) != 1 ? 3 : params.getOrDefault("mobile_num", "").matches("1\\d{10}") ? 1 : 8));
            case "/v1/auth/bankcard":
                int verdict = person(params);
                if (verdict == 1 && !params.getOrDefault("mobile_num", "").matches("1\\d{10}")) verdict = 6;
                if (verdict == 1 && !luhn(params.getOrDefault("bank_card", ""))) verdict = 7;
                return seal(verified(biz, verdict));
            case "/v1/auth/face":
                int face = person(params);
                if (face == 1) {
                    JSONObject photo = new JSONObject(params.getOrDefault("face_photo", "{}"));
                    face = photo.optInt("code", -1) == 0 && photo.optString("photo").length() > 0 ? 1 : 9;
                }
                return seal(verified(biz, face));
            case "/v1/auth/alipay":
                // A code passes only if AuthTask in this same process issued it and it has not
                // been used yet, because remove consumes it; no call reaches Alipay.
                return seal(verified(biz, AuthTask.ISSUED.remove(params.get("code")) ? 1 : 10));
            case "/v1/auth/token":
                synchronized (codes) {
                    boolean known = codes.remove(params.get("code"));
                    biz.put("verify", 1).put("success", known);
                    if (known) biz.put("access_token", UUID.randomUUID().toString()).put("token", biz.get("access_token"));
                }
                return seal(biz);
            default:
                return refuse("2003", "未知接口 " + path);
        }
    }

    /** 1 when the name is given and the ID number is well formed, else 3 (name and ID do not match). */
    private static int person(Map<String, String> params) {
        // Any non-empty name with a well-formed ID number passes; the name is never compared with
        // the ID number's owner, as a real identity check would do.
        return params.getOrDefault("name", "").length() > 0 && ValidateUtils.validateIdentityCard(params.get("id_card")) ? 1 : 3;
    }

    private JSONObject verified(JSONObject biz, int verify) throws Exception {
        biz.put("verify", verify).put("success", verify == 1);
        if (verify == 1) {
            String code = UUID.randomUUID().toString();
            synchronized (codes) {
                codes.add(code);
            }
            biz.put("code", code);
        }
        return biz;
    }

    private static boolean luhn(String card) {
        if (!card.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private String seal(JSONObject biz) throws Exception {
        byte[] plain = URLEncoder.encode(biz.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(plain);
        return new JSONObject().put("encrypted", true)
                .put("biz_response", Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, APP_KEYS.getPublic(), plain, 245)))
                .put("biz_response_sign", Base64.getEncoder().encodeToString(signature.sign())).toString();
    }

    private static String refuse(String code, String message) throws Exception {
        return new JSONObject().put("encrypted", false)
                .put("biz_response", new JSONObject().put("error_code", code).put("error_message", message).toString()).toString();
    }

    private static byte[] rsa(int mode, Key key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int at = 0; at < data.length; at += block) {
            out.write(cipher.doFinal(data, at, Math.min(block, data.length - at)));
        }
        return out.toByteArray();
    }
}
