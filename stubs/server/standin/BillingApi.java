/*
 * Stand-in for the VR pay servers open.vrpay.example and mall.api.vrpay.example (not reachable here): merchant
 * verification, pay token, the mobi/modou payments and the balance, with accounts in memory. It answers unpaid to
 * every payment, refuses merchant verification (no merchant is registered) and gives a zero balance; only test code
 * may mark a user as paid (setPaid). Requests to /api for other hosts go on to the fallback handler.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingApi implements HttpHandler {
    private static final Set<String> registeredMerchants = new HashSet<String>();
    private static final Set<String> paidUsers = new HashSet<String>();
    private static final Map<String, Double> balances = new HashMap<String, Double>();
    private static int tradeNo = 0;

    private final HttpHandler fallback;

    public BillingApi(HttpHandler fallback) {
        this.fallback = fallback;
    }

    /** Test code only: lets this user's payments go through. */
    public static synchronized void setPaid(String uid, boolean paid) {
        if (paid) {
            paidUsers.add(uid);
        } else {
            paidUsers.remove(uid);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || !host.split(":")[0].endsWith("vrpay.example")) {
            if (fallback != null) {
                fallback.handle(exchange);
            } else {
                StandInServer.json(exchange, 404, "{\"error\":\"not found\"}");
            }
            return;
        }
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/api/developer/merchantverify")) {
                StandInServer.json(exchange, 200, merchantVerify(StandInServer.form(StandInServer.body(exchange))));
                return;
            }
            Map<String, String> query = StandInServer.query(exchange);
            String api = query.get("api");
            if ((path.equals("/api") || path.equals("/api/")) && api != null) {
                StandInServer.json(exchange, 200, mall(api, query));
                return;
            }
            StandInServer.json(exchange, 404, "{\"status\":\"0\",\"msg\":\"no such api\"}");
        } catch (JSONException e) {
            StandInServer.json(exchange, 400, "{\"status\":\"0\",\"msg\":\"bad request\"}");
        }
    }

    private static synchronized String merchantVerify(Map<String, String> form) throws IOException, JSONException {
        String openId = form.get("open_id");
        JSONObject answer = new JSONObject();
        if (openId == null) {
            return answer.put("code", "4001").put("msg", "open_id missing").toString();
        }
        // the client url-encodes the JSON before the form encoding, so it arrives encoded once more
        JSONObject id = new JSONObject(URLDecoder.decode(openId, "UTF-8"));
        String merchant = id.optString("merchant_no");
        if (merchant.isEmpty() || id.optString("open_verify").isEmpty()) {
            return answer.put("code", "4001").put("msg", "merchant_no or open_verify missing").toString();
        }
        if (!registeredMerchants.contains(merchant)) {
            return answer.put("code", "4004").put("msg", "merchant " + merchant + " not registered").toString();
        }
        return answer.put("code", "2000").put("msg", "ok").toString();
    }

    private static synchronized String mall(String api, Map<String, String> q) throws JSONException {
        JSONObject answer = new JSONObject();
        String uid = api.equals("consume.vsdk.paytoken") ? q.get("userid") : q.get("uid");
        if (uid == null || uid.isEmpty() || q.get("sign") == null) {
            return answer.put("status", "0").put("msg", "uid or sign missing").toString();
        }
        double balance = balances.containsKey(uid) ? balances.get(uid) : 0.0;
        if (api.equals("user.getInfo")) {
            return answer.put("status", "1").put("mobi", String.valueOf(balance)).put("modou", String.valueOf(balance)).toString();
        }
        String amount = q.containsKey("amount") ? q.get("amount") : q.containsKey("mobi") ? q.get("mobi") : q.get("modou");
        if (!paidUsers.contains(uid)) {
            return answer.put("status", "0").put("msg", "unpaid: balance " + balance + " < " + amount).toString();
        }
        String trade = "T" + (++tradeNo);
        if (api.equals("consume.vsdk.paytoken")) {
            return answer.put("status", "1").put("result", trade).put("paytoken", "PT-" + q.get("orderno") + "-" + uid).toString();
        }
        if (api.equals("consume.vsdk.paymobi") || api.equals("consume.vsdkd.paymobi")) {
            return answer.put("status", "1").put("result", trade).put("appid", q.get("appid")).toString();
        }
        if (api.equals("consume.v3.paymobi") || api.equals("consume.v3.paymodou")) {
            return answer.put("status", "1").put("out_trade_no", trade).put("appid", q.get("appid"))
                    .put("appkey", "key-" + q.get("appid")).toString();
        }
        return answer.put("status", "0").put("msg", "unknown api " + api).toString();
    }
}
