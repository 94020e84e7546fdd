/*
 * Stand-in for the vendor cloud and the other servers the app names (not reachable here): one small server with
 * state in memory, on this machine. HTTP on <standin.ip>:80 and HTTPS on <standin.ip>:443; the JVM settings in the
 * pom point the code's host names (hosts file), its fixed IP addresses (http proxy) and the certificate at it.
 * Each area's API is a handler registered by path prefix in routes().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static HttpServer http;
    private static HttpsServer https;
    /** Host and path of each request that came in over plain HTTP, for the tests of what must travel encrypted. */
    public static final Set<String> PLAIN = Collections.synchronizedSet(new HashSet<String>());

    /** Path prefix -> handler; each area adds one line. */
    static Map<String, HttpHandler> routes() {
        Map<String, HttpHandler> routes = new LinkedHashMap<String, HttpHandler>();
        routes.put("/mj/", new VideoApi());
        routes.put("/open/api/weather/", new WeatherApi());
        routes.put("/", new AccountApi()); // account: users, feedbacks, sts, and OSS objects at /<key> of <bucket>.oss-* hosts
        routes.put(DeviceApi.PREFIX, new DeviceApi());
        routes.put("/app/", new UpdateApi());
        routes.put("/place/v2/", new ShopApi());
        routes.put("/files/", new FileApi());
        routes.put("/api", new BillingApi(routes.get("/"))); // pay: billing of the *.vrpay.example hosts; other /api requests go on to "/"
        return routes;
    }

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        String ip = System.getProperty("standin.ip", "127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (final Map.Entry<String, HttpHandler> route : routes().entrySet()) {
            http.createContext(route.getKey(), new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    PLAIN.add(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath());
                    route.getValue().handle(exchange);
                }
            });
            https.createContext(route.getKey(), route.getValue());
        }
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
        WifiChair.start(ip);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(System.getProperty("standin.dir", "target/standin") + "/server.p12");
        store.load(in, password);
        in.close();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** Parses an application/x-www-form-urlencoded body or query string. */
    public static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }

    public static Map<String, String> query(HttpExchange exchange) throws IOException {
        return form(exchange.getRequestURI().getRawQuery());
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void json(HttpExchange exchange, int code, String json) throws IOException {
        reply(exchange, code, "application/json; charset=utf-8", json.getBytes("UTF-8"));
    }
}
