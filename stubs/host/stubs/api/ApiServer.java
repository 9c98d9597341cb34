/*
 * Stand-in for the vendor's HTTP API (https://api.chairvendor.example/...), which can't be reached
 * from here: a small working replacement on this machine (JDK HttpServer, in memory). It checks each
 * request's signature, keeps accounts (phone and a salted hash of the password digest the app
 * sends), SMS codes with their tickets (the code it would text is printed and readable through
 * lastCode), third-party openids bound to accounts, access tokens, and the app's latest version
 * with its download. Answers are JSON as TalvefenApiUtils.post reads them: result_code (0 =
 * success), result_message, result_data; the SMS endpoint of the code-login screen answers
 * {"status": "成功"} or {"status": ..., "info": ...}. The app is pointed here by the system property
 * talvefen.api.url (see README).
 */
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    /** The app's placeholder signing secret (TalvefenApiUtils.APP_SECRET). */
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static class Account {
        final String salt = Long.toHexString(RANDOM.nextLong());
        String passwordHash;
        String nickname;

        void setPassword(String digest) {
            passwordHash = sha256(salt + digest);
        }

        boolean checkPassword(String digest) {
            return digest != null && passwordHash.equals(sha256(salt + digest));
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();      // phone -> code
    private final Map<String, String> tickets = new ConcurrentHashMap<>();    // ticket -> phone
    private final Map<String, String> openids = new ConcurrentHashMap<>();    // type:openid -> phone
    private final Map<String, String> tokens = new ConcurrentHashMap<>();     // token -> phone
    private int latestVersionCode = 15;
    private String latestVersionName = "1.1.5";
    private String latestNote = "";
    private byte[] latestApk = new byte[0];
    private HttpServer server;

    public ApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** What talvefen.api.url is set to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last "sent" to phone, or null. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Publishes a new version of the app with its package file. */
    public void publish(int versionCode, String versionName, String note, byte[] apk) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        latestNote = note;
        latestApk = apk;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("/download/")) {
            body = latestApk;
            type = "application/vnd.android.package-archive";
            if (!path.equals("/download/app-" + latestVersionCode + ".apk")) {
                status = 404;
                body = new byte[0];
            }
        } else {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject reply;
            try {
                reply = answer(path, form);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            if (reply == null) {
                status = 404;
                body = new byte[0];
            } else {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        if (path.equals("/v1.0/sms/send")) {
            String phone = p.get("mobile");
            if (phone == null || !phone.matches("^1\\d{10}$")) {
                return new JSONObject().put("status", "失败").put("info", "手机号格式不正确");
            }
            if (!accounts.containsKey(phone)) {
                return new JSONObject().put("status", "失败").put("info", "该手机号未注册");
            }
            sendCode(phone);
            return new JSONObject().put("status", "成功");
        }
        if (!signed(p)) {
            return fail(10001, "签名错误");
        }
        String phone = p.get("user_mobile");
        String openidKey = p.get("third_party_type") + ":" + p.get("third_party_openid");
        switch (path) {
            case "/v2.0/common/message_valid": {
                String mobile = p.get("mobile");
                if (mobile == null || !mobile.matches("^1\\d{10}$")) {
                    return fail(20001, "手机号格式不正确");
                }
                String ticket = UUID.randomUUID().toString();
                tickets.put(ticket, mobile);
                sendCode(mobile);
                return ok(new JSONObject().put("ticket", ticket));
            }
            case "/v2.0/user/login": {
                Account account = phone == null ? null : accounts.get(phone);
                if (account == null) {
                    return fail(30101, "账号不存在");
                }
                if (p.containsKey("valid_code")) {
                    if (!p.get("valid_code").equals(codes.get(phone))) {
                        return fail(30103, "验证码错误");
                    }
                    codes.remove(phone);
                } else if (!account.checkPassword(p.get("password"))) {
                    return fail(30102, "密码错误");
                }
                return loggedIn(phone);
            }
            case "/v2.0/user/register":
            case "/v2.0/thirdparty/register": {
                JSONObject refused = checkCode(p);
                if (refused != null) {
                    return refused;
                }
                if (accounts.containsKey(phone)) {
                    return fail(30104, "该手机号已注册");
                }
                boolean thirdParty = path.startsWith("/v2.0/thirdparty");
                if (thirdParty && (p.get("third_party_openid") == null || openids.containsKey(openidKey))) {
                    return fail(30105, "第三方账号无效或已绑定");
                }
                Account account = new Account();
                account.setPassword(p.get("password"));
                account.nickname = p.get("user_nickname");
                accounts.put(phone, account);
                if (thirdParty) {
                    openids.put(openidKey, phone);
                }
                return loggedIn(phone);
            }
            case "/v2.0/user/reset_password": {
                JSONObject refused = checkCode(p);
                if (refused != null) {
                    return refused;
                }
                Account account = accounts.get(phone);
                if (account == null) {
                    return fail(30101, "账号不存在");
                }
                account.setPassword(p.get("password"));
                return loggedIn(phone);
            }
            case "/v2.0/thirdparty/check": {
                String bound = openids.get(openidKey);
                if (bound == null) {
                    return fail(30117, "第三方账号未绑定");
                }
                return loggedIn(bound).put("result_code", 30118).put("result_message", "已绑定");
            }
            case "/v2.0/thirdparty/bind": {
                Account account = phone == null ? null : accounts.get(phone);
                if (account == null || !account.checkPassword(p.get("password"))) {
                    return fail(30102, "账号或密码错误");
                }
                if (p.get("third_party_openid") == null || openids.containsKey(openidKey)) {
                    return fail(30105, "第三方账号无效或已绑定");
                }
                openids.put(openidKey, phone);
                return loggedIn(phone);
            }
            case "/v2.0/app/version":
                return ok(new JSONObject().put("version_code", latestVersionCode).put("version_name", latestVersionName)
                        .put("content", latestNote).put("url", "https://api.chairvendor.example/download/app-" + latestVersionCode + ".apk"));
            default:
                return null;
        }
    }

    private void sendCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("[api] SMS to " + phone + ": " + code);
    }

    /** The ticket must belong to the phone and the code must be the one sent to it. */
    private JSONObject checkCode(Map<String, String> p) throws JSONException {
        String phone = p.get("user_mobile");
        if (phone == null || !phone.equals(tickets.get(p.get("ticket")))) {
            return fail(30106, "请先获取验证码");
        }
        if (p.get("valid_code") == null || !p.get("valid_code").equals(codes.get(phone))) {
            return fail(30103, "验证码错误");
        }
        if (p.get("password") == null) {
            return fail(30107, "请输入密码");
        }
        tickets.remove(p.get("ticket"));
        codes.remove(phone);
        return null;
    }

    private JSONObject loggedIn(String phone) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return ok(new JSONObject().put("access_token", token).put("user_mobile", phone));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("result_code", 0).put("result_message", "成功").put("result_data", data);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("result_code", code).put("result_message", message);
    }

    /** sign = MD5 upper-hex of secret + each other key and value in key order + secret. */
    private static boolean signed(Map<String, String> p) {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        StringBuilder sb = new StringBuilder(APP_SECRET);
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append(e.getValue());
        }
        return sign != null && sign.equals(hex("MD5", sb.append(APP_SECRET).toString()).toUpperCase());
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String sha256(String s) {
        return hex("SHA-256", s);
    }

    private static String hex(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
