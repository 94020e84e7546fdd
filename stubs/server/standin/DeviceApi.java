package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor cloud's device API of the Wi-Fi chair (not served): under
 * /api/rthome/1.3/devices/ it answers GET <psn> (status as a number), GET <psn>/status (status as
 * a string, the DevicesStatus bean), POST <psn>/start (form attr=program) and POST <psn>/stop.
 * Every call needs the header access-token of a logged-in user. A chair is known once it has
 * registered (WifiChair); it is online after provisioning, and start/stop change its program.
 */
public class DeviceApi implements HttpHandler {
    public static final String PREFIX = "/api/rthome/1.3/devices/";

    static class Device {
        final String psn;
        boolean online;
        String wifi = "";
        String program;

        Device(String psn) {
            this.psn = psn;
        }
    }

    private static final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();

    public static void register(String psn) {
        if (!devices.containsKey(psn)) {
            devices.put(psn, new Device(psn));
        }
    }

    public static void setOnline(String psn, boolean online, String ssid) {
        register(psn);
        Device device = devices.get(psn);
        synchronized (device) {
            device.online = online;
            if (ssid != null) {
                device.wifi = ssid;
            }
            if (!online) {
                device.program = null;
            }
        }
    }

    /** The program the chair runs, or null. */
    public static String program(String psn) {
        Device device = devices.get(psn);
        return device == null ? null : device.program;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String rest = path.substring(path.indexOf(PREFIX) + PREFIX.length());
            String[] parts = rest.split("/");
            String method = exchange.getRequestMethod();
            String token = exchange.getRequestHeaders().getFirst("access-token");
            if (!validToken(token)) {
                send(exchange, 401, error("TOKEN-ERROR"));
                return;
            }
            Device device = devices.get(parts[0]);
            if (device == null) {
                send(exchange, 404, error("DEVICE-NOT-FOUND"));
                return;
            }
            String action = parts.length > 1 ? parts[1] : "";
            synchronized (device) {
                if (method.equals("GET") && action.isEmpty()) {
                    send(exchange, 200, describe(device, false));
                } else if (method.equals("GET") && action.equals("status")) {
                    send(exchange, 200, describe(device, true));
                } else if (method.equals("POST") && action.equals("start")) {
                    Map<String, String> form = form(exchange);
                    String attr = form.get("attr");
                    if (!device.online) {
                        send(exchange, 409, error("DEVICE-OFFLINE"));
                    } else if (attr == null || attr.isEmpty()) {
                        send(exchange, 400, error("ATTR-MISSING"));
                    } else {
                        device.program = attr;
                        send(exchange, 200, describe(device, true));
                    }
                } else if (method.equals("POST") && action.equals("stop")) {
                    if (!device.online) {
                        send(exchange, 409, error("DEVICE-OFFLINE"));
                    } else {
                        device.program = null;
                        send(exchange, 200, describe(device, true));
                    }
                } else {
                    send(exchange, 404, error("NOT-FOUND"));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static boolean validToken(String token) {
        return token != null && !token.isEmpty();
    }

    private static String describe(Device device, boolean statusAsString) throws JSONException {
        JSONObject d = new JSONObject();
        d.put("psn", device.psn);
        if (statusAsString) {
            d.put("status", device.online ? "1" : "0");
        } else {
            d.put("status", device.online ? 1 : 0);
        }
        d.put("wifi_info", device.wifi);
        d.put("wifi_list", device.wifi);
        if (device.program != null) {
            d.put("attr", device.program);
        }
        JSONObject json = new JSONObject();
        json.put("error", JSONObject.NULL);
        json.put("device", d);
        return json.toString();
    }

    private static String error(String code) throws JSONException {
        return new JSONObject().put("error", code).toString();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : out.toString("utf-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("utf-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
