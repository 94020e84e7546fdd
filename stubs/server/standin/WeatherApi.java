/*
 * Stand-in for the sojson weather service (www.sojson.com, not reachable here): GET
 * /open/api/weather/json.shtml?city=<district> answers today's weather of that district from its own table in the
 * shape the app reads ({"status":200,"city","data":{"shidu","wendu","forecast":[{"type","aqi"}]}}); a district not
 * in the table gets status 404, a request without a city 400.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeatherApi implements HttpHandler {
    /** district -> temperature, humidity, weather type, AQI */
    static final Map<String, String[]> TABLE = new LinkedHashMap<String, String[]>();

    static {
        TABLE.put("朝阳区", new String[]{"18", "40%", "晴", "42"});
        TABLE.put("海淀区", new String[]{"17", "38%", "多云", "65"});
        TABLE.put("浦东新区", new String[]{"22", "60%", "小雨", "35"});
        TABLE.put("黄浦区", new String[]{"23", "58%", "阴", "88"});
        TABLE.put("天河区", new String[]{"27", "75%", "雷阵雨", "126"});
        TABLE.put("西湖区", new String[]{"20", "66%", "多云", "172"});
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            // a district sent without percent-encoding arrives as raw UTF-8 bytes read as Latin-1
            raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        String city = StandInServer.form(raw).get("city");
        if (city == null || city.isEmpty() || city.equals("null")) {
            StandInServer.json(exchange, 200, "{\"status\":400,\"message\":\"缺少城市参数\"}");
            return;
        }
        String[] today = TABLE.get(city);
        if (today == null) {
            StandInServer.json(exchange, 200, "{\"status\":404,\"message\":\"未找到城市\",\"city\":\"" + city.replace("\\", "").replace("\"", "") + "\"}");
            return;
        }
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        StandInServer.json(exchange, 200, "{\"message\":\"Success !\",\"status\":200,\"date\":\"" + date + "\",\"city\":\"" + city
                + "\",\"data\":{\"shidu\":\"" + today[1] + "\",\"wendu\":\"" + today[0] + "\",\"forecast\":[{\"date\":\"" + date
                + "\",\"type\":\"" + today[2] + "\",\"aqi\":" + today[3] + "}]}}");
    }
}
