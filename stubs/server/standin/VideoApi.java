/*
 * Stand-in for the VR video plugin's report server (not served): takes the click reports that
 * com.cyveto.mj.videoplugin.util.report.ReportBusiness posts as JSON to /mj/report/click, keeps them in memory
 * and answers with the number of clicks that video has had so far.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoApi implements HttpHandler {
    private static final List<JsonObject> reports = new ArrayList<JsonObject>();

    /** The click reports received so far, oldest first. */
    public static synchronized List<JsonObject> reports() {
        return new ArrayList<JsonObject>(reports);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || !path.equals("/mj/report/click")) {
            StandInServer.json(exchange, 404, "{\"code\":404,\"msg\":\"no such path " + path + "\"}");
            return;
        }
        JsonObject report;
        try {
            report = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            StandInServer.json(exchange, 400, "{\"code\":400,\"msg\":\"not a JSON object\"}");
            return;
        }
        if (!report.has("etype") || !report.has("videoid")) {
            StandInServer.json(exchange, 400, "{\"code\":400,\"msg\":\"etype and videoid are needed\"}");
            return;
        }
        int clicks = 0;
        synchronized (VideoApi.class) {
            reports.add(report);
            for (JsonObject each : reports) {
                if (each.get("videoid").getAsString().equals(report.get("videoid").getAsString())) {
                    clicks++;
                }
            }
        }
        StandInServer.json(exchange, 200, "{\"code\":0,\"videoid\":\"" + report.get("videoid").getAsString()
                + "\",\"clicks\":" + clicks + "}");
    }
}
