// Stand-in for the vendor cloud's account part and its Aliyun STS/OSS (not served): SMS codes per phone,
// users and tokens (header access-token checked), users/mine GET and PUT, feedbacks, STS credentials,
// and object storage by bucket and key (GET signed by those credentials, or anonymous for public-read).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountApi implements HttpHandler {

    /** One account: keyed by phone, reached by its token. */
    public static class User {
        public final String phone;
        public final String token;
        public String name;
        public String address;

        User(String phone, String token) {
            this.phone = phone;
            this.token = token;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Map<String, User> usersByPhone = new HashMap<String, User>();
    private static final Map<String, User> usersByToken = new HashMap<String, User>();
    private static final List<String[]> feedbacks = new ArrayList<String[]>();
    private static final Map<String, String[]> stsKeys = new HashMap<String, String[]>();
    private static final Map<String, byte[]> objects = new HashMap<String, byte[]>();

    /** The SMS the phone would receive: the last code sent to it, or null. */
    public static synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    public static synchronized User user(String phone) {
        return usersByPhone.get(phone);
    }

    /** An account that exists before this run (as if it had logged in earlier). */
    public static synchronized User addUser(String phone, String name) {
        User user = new User(phone, hex(16));
        user.name = name;
        usersByPhone.put(phone, user);
        usersByToken.put(user.token, user);
        return user;
    }

    /** Recorded feedbacks as {phone, content}. */
    public static synchronized List<String[]> feedbacks() {
        return new ArrayList<String[]>(feedbacks);
    }

    /** Puts an object into the store (how an avatar got there before this run). */
    public static synchronized void putObject(String bucket, String key, byte[] bytes) {
        objects.put(bucket + "/" + key, bytes);
    }

    public static synchronized void reset() {
        codes.clear();
        usersByPhone.clear();
        usersByToken.clear();
        feedbacks.clear();
        stsKeys.clear();
        objects.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> form = StandInServer.form(StandInServer.body(ex));
            synchronized (AccountApi.class) {
                if (host.endsWith(".aliyuncs.com") && host.indexOf(".oss-") > 0) {
                    oss(ex, method, host.substring(0, host.indexOf(".oss-")), path.substring(1));
                } else if (path.endsWith("/users/sts") && method.equals("GET")) {
                    sts(ex);
                } else if (path.endsWith("/users/phone_check_send") && method.equals("POST")) {
                    sendCode(ex, form);
                } else if (path.endsWith("/users/phone_check") && method.equals("POST")) {
                    checkCode(ex, form);
                } else if (path.endsWith("/users/mine")) {
                    mine(ex, method, form);
                } else if (path.endsWith("/feedbacks") && method.equals("POST")) {
                    feedback(ex, form);
                } else {
                    StandInServer.json(ex, 404, "{\"error\":\"NOT-FOUND\"}");
                }
            }
        } finally {
            ex.close();
        }
    }

    private void sendCode(HttpExchange ex, Map<String, String> form) throws IOException {
        String phone = form.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            StandInServer.json(ex, 200, "{\"error\":\"PHONE-ERROR\"}");
            return;
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        StandInServer.json(ex, 200, "{\"error\":null}");
    }

    private void checkCode(HttpExchange ex, Map<String, String> form) throws IOException {
        String phone = form.get("phone");
        String sent = codes.get(phone);
        if (sent == null) {
            // no code was sent to this phone, or it was used already
            StandInServer.json(ex, 200, "{\"error\":\"TOKEN-ERROR\"}");
        } else if (!sent.equals(form.get("phone_code"))) {
            StandInServer.json(ex, 200, "{\"error\":\"CODE-ERROR\"}");
        } else {
            codes.remove(phone);
            User user = usersByPhone.get(phone);
            if (user == null) {
                user = addUser(phone, null);
            }
            StandInServer.json(ex, 200, "{\"error\":null,\"data\":" + userJson(user) + "}");
        }
    }

    private void mine(HttpExchange ex, String method, Map<String, String> form) throws IOException {
        User user = usersByToken.get(ex.getRequestHeaders().getFirst("access-token"));
        if (user == null) {
            StandInServer.json(ex, 401, "{\"error\":\"TOKEN-ERROR\"}");
            return;
        }
        if (method.equals("PUT")) {
            if (form.containsKey("user[name]")) {
                user.name = form.get("user[name]");
            }
            if (form.containsKey("user[address]")) {
                user.address = form.get("user[address]");
            }
        }
        StandInServer.json(ex, 200, "{\"error\":null,\"data\":" + userJson(user) + "}");
    }

    private void feedback(HttpExchange ex, Map<String, String> form) throws IOException {
        User user = usersByToken.get(ex.getRequestHeaders().getFirst("access-token"));
        if (user == null) {
            StandInServer.json(ex, 401, "{\"error\":\"TOKEN-ERROR\"}");
            return;
        }
        String content = form.get("content");
        if (content == null || content.trim().isEmpty()) {
            StandInServer.json(ex, 200, "{\"error\":\"CONTENT-EMPTY\"}");
            return;
        }
        feedbacks.add(new String[]{user.phone, content});
        StandInServer.json(ex, 200, "{\"error\":null,\"data\":{\"id\":" + feedbacks.size() + "}}");
    }

    private void sts(HttpExchange ex) throws IOException {
        String id = "STS." + hex(8);
        String secret = hex(16);
        String token = hex(32);
        stsKeys.put(id, new String[]{secret, token});
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        StandInServer.json(ex, 200, "{\"RequestId\":\"" + hex(8) + "\",\"Credentials\":{\"AccessKeyId\":\"" + id
                + "\",\"AccessKeySecret\":\"" + secret + "\",\"SecurityToken\":\"" + token
                + "\",\"Expiration\":\"" + iso.format(new Date(System.currentTimeMillis() + 3600000L)) + "\"}}");
    }

    private void oss(HttpExchange ex, String method, String bucket, String key) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Only a request that carries an Authorization header is checked. One without it is served
        // any stored object, whereas OSS refuses anonymous reads from a private bucket.
        // Query-string signatures (OSSAccessKeyId, Expires, Signature) are never checked here.
        if (auth != null) {
            String denied = checkSignature(ex, method, bucket, key, auth);
            if (denied != null) {
                ossError(ex, 403, denied, bucket, key);
                return;
            }
        }
        byte[] data = objects.get(bucket + "/" + key);
        // Only GET and HEAD are answered; any other method gets 405 even with valid credentials,
        // while OSS accepts signed PUT, POST and DELETE on objects.
        if (!method.equals("GET") && !method.equals("HEAD")) {
            ossError(ex, 405, "MethodNotAllowed", bucket, key);
        } else if (data == null) {
            ossError(ex, 404, "NoSuchKey", bucket, key);
        } else {
            // Every object goes out as image/png with an ETag built from Arrays.hashCode. OSS
            // returns the Content-Type stored with the object and, for a simple upload, the MD5 of
            // its content as the ETag.
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(data)) + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", hex(8));
            ex.sendResponseHeaders(200, method.equals("HEAD") ? -1 : data.length);
            if (method.equals("GET")) {
                OutputStream out = ex.getResponseBody();
                out.write(data);
                out.close();
            }
        }
    }

    /** OSS header signature: "OSS id:base64(hmac-sha1(secret, verb\nmd5\ntype\ndate\nx-oss-headers/bucket/key))". */
    private String checkSignature(HttpExchange ex, String method, String bucket, String key, String auth) {
        if (!auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return "InvalidArgument";
        }
        String id = auth.substring(4, auth.lastIndexOf(':'));
        // The Expiration handed out by sts() is never checked, so credentials stay valid until
        // reset(). The Date header is signed but never compared with the clock. OSS, unlike this
        // stub, rejects expired security tokens and skewed request times.
        String[] keys = stsKeys.get(id);
        if (keys == null) {
            return "InvalidAccessKeyId";
        }
        if (!keys[1].equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
            return "InvalidSecurityToken";
        }
        TreeMap<String, String> ossHeaders = new TreeMap<String, String>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase(Locale.US);
            if (name.startsWith("x-oss-")) {
                ossHeaders.put(name, h.getValue().get(0).trim());
            }
        }
        StringBuilder toSign = new StringBuilder();
        toSign.append(method).append('\n')
                .append(orEmpty(ex.getRequestHeaders().getFirst("Content-MD5"))).append('\n')
                .append(orEmpty(ex.getRequestHeaders().getFirst("Content-Type"))).append('\n')
                .append(orEmpty(ex.getRequestHeaders().getFirst("Date"))).append('\n');
        for (Map.Entry<String, String> h : ossHeaders.entrySet()) {
            toSign.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        // The signed resource ends at /bucket/key. OSS also signs subresources taken from the
        // query string, such as ?acl, so a request carrying one is checked here against a
        // different string.
        toSign.append('/').append(bucket).append('/').append(key);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(keys[0].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
            return expected.equals(auth.substring(auth.lastIndexOf(':') + 1)) ? null : "SignatureDoesNotMatch";
        } catch (Exception e) {
            return "SignatureDoesNotMatch";
        }
    }

    private void ossError(HttpExchange ex, int status, String code, String bucket, String key) throws IOException {
        String requestId = hex(8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        // HostId always names the cn-shanghai endpoint, whatever host the request was sent to,
        // whereas OSS reports the host it was reached at.
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
                + " (" + bucket + "/" + key + ")</Message><RequestId>" + requestId + "</RequestId><HostId>" + bucket
                + ".oss-cn-shanghai.aliyuncs.com</HostId></Error>").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, xml.length);
        OutputStream out = ex.getResponseBody();
        out.write(xml);
        out.close();
    }

    private static String userJson(User user) {
        String pic = objects.containsKey("head-bucket/" + user.token)
                ? "\"https://head-bucket.oss-cn-shanghai.aliyuncs.com/" + user.token + "\"" : "null";
        return "{\"token\":\"" + user.token + "\",\"phone\":\"" + user.phone + "\",\"name\":" + quote(user.name)
                + ",\"address\":" + quote(user.address) + ",\"phone_checked\":true,\"url_head_pic\":" + pic + "}";
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
