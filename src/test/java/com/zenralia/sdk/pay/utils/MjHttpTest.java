/*
 * Exercises MjHttp's pay requests against StandInServer and checks what reaches the SDK listener
 * or the host activity. setUp starts the server, builds MjHttp on the application and registers a
 * listener with MjPaySdk that turns each callback into one string in got. answer waits for the
 * n-th entry, either in got or in ZenraliaActivity.getReceived, so answers are counted across a
 * test: a second request is read as answer 2. tearDown stops the SDK and fails if any request to
 * the pay host came in over plain HTTP.
 */
package com.zenralia.sdk.pay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyveto.zenralia.unity.ZenraliaActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BillingApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MjHttpTest {
    /**
     * Filled by the listener while the test thread polls it, so the list is synchronized.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The start of every unpaid pay answer; a pay callback adds its remaining parts, so payMobi
     * yields UNPAID + "m1|null|" and the app payments UNPAID + "null|null|".
     */
    private static final String UNPAID = "-9:支付失败：unpaid: balance 0.0 < 10|unpaid: balance 0.0 < 10|";
    private MjHttp http;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        http = new MjHttp(RuntimeEnvironment.getApplication());
        MjPaySdk.getInstance().start(new MjPaySdk.MjPayListener() {
            @Override public void onLoginCallback(String result) { got.add("login " + result); }
            @Override public void onVerifyCallback(String code) { got.add("verify " + code); }
            @Override public void onPayCallback(String code, String desc, String a1, String a2, String a3) {
                got.add(code + "|" + desc + "|" + a1 + "|" + a2 + "|" + a3);
            }
            @Override public void onGetBalanceCallback(String json) { got.add(json); }
        });
    }

    @After
    public void tearDown() {
        MjPaySdk.getInstance().stop();
        // keys, tokens and payment data travel encrypted: no pay server got a request over plain HTTP
        for (String plain : new ArrayList<String>(StandInServer.PLAIN)) {
            assertFalse("plain HTTP: " + plain, plain.contains("vrpay.example"));
        }
    }

    /** Waits (10 s at most) for the n-th answer; AQuery calls back on the main looper. */
    private String answer(int n, boolean host) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The source is fetched again after each sleep rather than held; n counts from 1, so
        // answer(1, ...) returns entry 0.
        List<String> from = host ? ZenraliaActivity.getReceived() : got;
        while (from.size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            from = host ? ZenraliaActivity.getReceived() : got;
        }
        assertTrue("no answer " + n, from.size() >= n);
        return from.get(n - 1);
    }

    private static HashMap<String, String> appParams() {
        HashMap<String, String> p = new HashMap<String, String>();
        // Every listed key gets "x"; res_title is then overwritten and modou added, giving twelve
        // parameters.
        for (String key : "mobile remark platform channel release_channel res_id res_type res_title business_id business_name".split(" ")) {
            p.put(key, "x");
        }
        p.put("res_title", "汤姆 & 杰瑞 #1"); // a title as users see it: space, Chinese, & and #
        p.put("modou", "10");
        return p;
    }

    @Test
    public void merchantVerificationIsRefusedAndAnEmptyKeyIsAnsweredLocally() throws Exception {
        // An empty key is answered without the server with code 11002; a real key goes to the
        // server, which refuses it with 10004.
        http.merchantVerification("m1", "a1", "");
        assertEquals("verify 11002", answer(1, false));
        http.merchantVerification("m1", "a1", "k1");
        assertEquals("verify 10004", answer(2, false));
    }

    @Test
    public void payTokenIsRefusedForAnUnpaidUser() throws Exception {
        http.getPayToken("m1", "a1", "t1", "u1", "10", "o1");
        // The failure text, then null, the merchant id and the app version string make up the five
        // joined parts.
        assertEquals("-9:获取支付令牌失败|null|m1|app_version_3.0|null", answer(1, false));
    }

    @Test
    public void payMobiIsUnpaidWithTheServersReasonUnlessTheUserPaid() throws Exception {
        // The server name holds a space, Chinese and #, which must survive the request's encoding.
        http.payMobi("m1", "a1", "t1", "u1", "10", "电信 一区 #1", "pt", "o1");
        assertEquals(UNPAID + "m1|null|", answer(1, false));
        BillingApi.setPaid("u2", true);
        http.payMobi("m1", "a1", "t1", "u2", "10", "s1", "pt", "o2");
        // Only the paid user gets the success code; the rest of the answer varies, so only its
        // start is compared.
        assertTrue(answer(2, false).startsWith("1:支付成功|T"));
        // BillingApi keeps the paid flag across tests, so it is cleared again.
        BillingApi.setPaid("u2", false);
    }

    @Test
    public void appPaymentsAreUnpaidAndGoToTheRunningHostInGameMode() throws Exception {
        http.payMobiForMjApp("m1", "a1", "t1", "u1", appParams());
        assertEquals(UNPAID + "null|null|", answer(1, false));
        // Stopping the SDK removes the listener, so the second payment's answer can only reach the
        // host activity.
        MjPaySdk.getInstance().stop();
        ZenraliaActivity host = Robolectric.setupActivity(ZenraliaActivity.class);
        // Built on the host activity instead of the application, which sends the answer to the
        // host, where it is prefixed with "onPayCallback:".
        new MjHttp(host).payModouForMjApp("m1", "a1", "t1", "u1", appParams());
        assertEquals("onPayCallback:" + UNPAID + "null|null|",
                answer(1, true));
    }

    @Test
    public void balanceNeedsAUserAndIsZero() throws Exception {
        // An empty user id gets code 10001; a known user gets code 1 and a balance of "0.0".
        http.getBalance("");
        JSONObject none = new JSONObject(answer(1, false));
        assertEquals("10001", none.getString("code"));
        http.getBalance("u1");
        JSONObject zero = new JSONObject(answer(2, false));
        assertEquals("1", zero.getString("code"));
        assertEquals("0.0", zero.getString("mobi"));
    }
}
