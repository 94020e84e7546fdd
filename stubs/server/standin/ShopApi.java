// Stand-in for Baidu's place search service (not served): keeps a list of shops in memory and answers the POI
// stand-in's city + keyword search (/place/v2/search) and detail search (/place/v2/detail) from it, as JSON.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers keyword searches by city and lookups by uid from a fixed in-memory list of six shops,
 * building the JSON by hand. A search matches a shop when its city equals the region, once a
 * trailing 市 is trimmed from each, and its name contains the keyword. It returns page page_num,
 * counted from 0, of ten results, with total giving the count of all matches. A detail lookup
 * returns the shop with the given uid, or status 0 with a null result when no shop has that uid.
 */
public class ShopApi implements HttpHandler {
    private static final int PAGE_SIZE = 10;

    static final class Shop {
        final String uid, name, address, city, phoneNum, postCode;
        final double lat, lng;

        Shop(String uid, String name, String address, String city, String phoneNum, String postCode, double lat, double lng) {
            this.uid = uid;
            this.name = name;
            this.address = address;
            this.city = city;
            this.phoneNum = phoneNum;
            this.postCode = postCode;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static final List<Shop> SHOPS = new ArrayList<Shop>();

    static {
        SHOPS.add(new Shop("shop-sh-1", "荣泰按摩椅(徐汇体验店)", "上海市徐汇区漕溪北路88号", "上海市", "021-64001001", "200030", 31.1880, 121.4370));
        SHOPS.add(new Shop("shop-sh-2", "荣泰按摩椅(静安专卖店)", "上海市静安区南京西路1618号", "上海市", "021-62002002", "200040", 31.2240, 121.4530));
        SHOPS.add(new Shop("shop-sh-3", "荣泰按摩椅(浦东体验店)", "上海市浦东新区张杨路500号", "上海市", "021-58003003", "200120", 31.2300, 121.5220));
        SHOPS.add(new Shop("shop-sh-4", "按摩椅城(闵行店)", "上海市闵行区七莘路3655号", "上海市", "021-54004004", "201100", 31.1120, 121.3810));
        SHOPS.add(new Shop("shop-bj-1", "荣泰按摩椅(朝阳体验店)", "北京市朝阳区建国路87号", "北京市", "010-85005005", "100025", 39.9090, 116.4710));
        SHOPS.add(new Shop("shop-hz-1", "荣泰按摩椅(西湖专卖店)", "杭州市西湖区文三路259号", "杭州市", "0571-88006006", "310012", 30.2760, 120.1300));
    }

    private static boolean sameCity(String a, String b) {
        return a != null && b != null && trimCity(a).equals(trimCity(b));
    }

    private static String trimCity(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        StringBuilder json = new StringBuilder();
        int code = 200;
        synchronized (ShopApi.class) {
            if (path.endsWith("/search")) {
                search(query, json);
            } else if (path.endsWith("/detail")) {
                detail(query, json);
            } else {
                code = 404;
                json.append("{\"status\":404,\"message\":\"no such service\"}");
            }
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void search(Map<String, String> query, StringBuilder json) {
        String keyword = query.get("query");
        String region = query.get("region");
        if (keyword == null || keyword.isEmpty() || region == null || region.isEmpty()) {
            json.append("{\"status\":2,\"message\":\"query and region required\"}");
            return;
        }
        int page = 0;
        try {
            page = Integer.parseInt(query.containsKey("page_num") ? query.get("page_num") : "0");
        } catch (NumberFormatException e) {
            page = 0;
        }
        List<Shop> found = new ArrayList<Shop>();
        for (Shop shop : SHOPS) {
            if (sameCity(shop.city, region) && shop.name.contains(keyword)) {
                found.add(shop);
            }
        }
        json.append("{\"status\":0,\"message\":\"ok\",\"total\":").append(found.size()).append(",\"results\":[");
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
            if (i > page * PAGE_SIZE) {
                json.append(',');
            }
            shop(found.get(i), json);
        }
        json.append("]}");
    }

    private static void detail(Map<String, String> query, StringBuilder json) {
        String uid = query.get("uid");
        for (Shop shop : SHOPS) {
            if (shop.uid.equals(uid)) {
                json.append("{\"status\":0,\"message\":\"ok\",\"result\":");
                shop(shop, json);
                json.append('}');
                return;
            }
        }
        json.append("{\"status\":0,\"message\":\"ok\",\"result\":null}");
    }

    private static void shop(Shop shop, StringBuilder json) {
        json.append("{\"uid\":").append(quote(shop.uid)).append(",\"name\":").append(quote(shop.name))
                .append(",\"address\":").append(quote(shop.address)).append(",\"city\":").append(quote(shop.city))
                .append(",\"phoneNum\":").append(quote(shop.phoneNum)).append(",\"postCode\":").append(quote(shop.postCode))
                .append(",\"lat\":").append(shop.lat).append(",\"lng\":").append(shop.lng).append('}');
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
