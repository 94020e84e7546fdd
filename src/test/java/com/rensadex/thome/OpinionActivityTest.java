/*
 * Tests OpinionActivity's feedback submission against StandInServer. sendAndWaitForToast types the
 * text, taps commit and waits for any toast. Feedback from a logged-in account must be recorded by
 * AccountApi with its phone number and text. A token the server doesn't know gives the failure
 * toast and records nothing.
 */
package com.rensadex.thome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.AccountApi;
import standin.StandInServer;

import static com.rensadex.thome.AccountTesting.text;
import static com.rensadex.thome.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class OpinionActivityTest {

    @Before
    public void setUp() throws Exception {
        AccountTesting.startServer();
    }

    /**
     * Waits for whichever toast comes first, so both tests can share this method. When the toast
     * is the success text, the input field must also have been cleared.
     */
    private static void sendAndWaitForToast(String content) throws Exception {
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        type(opinion, R.id.opinion_text, content);
        opinion.findViewById(R.id.commit).performClick();
        AccountTesting.waitUntil("a toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        if (ShadowToast.getTextOfLatestToast().equals("意见已反馈")) {
            assertEquals("", text(opinion, R.id.opinion_text));
        }
    }

    @Test
    public void feedbackIsRecordedByTheServer() throws Exception {
        AccountTesting.loggedIn("13800138000", "小王");
        sendAndWaitForToast("按摩椅很好用");
        assertEquals("意见已反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AccountApi.feedbacks().size());
        assertEquals("13800138000", AccountApi.feedbacks().get(0)[0]);
        assertEquals("按摩椅很好用", AccountApi.feedbacks().get(0)[1]);
        // As the message says, the token must travel encrypted, so the feedbacks endpoint may not
        // appear in StandInServer.PLAIN.
        assertFalse("the token travels encrypted", StandInServer.PLAIN.contains("api.example/api/rthome/1.3/feedbacks"));
    }

    @Test
    public void feedbackWithAStaleTokenFails() throws Exception {
        // Stores an unknown token with isLogin true, so the app acts as logged in and the server
        // has to reject the request.
        AccountTesting.prefs().edit().putString("token", "expired").putBoolean("isLogin", true).commit();
        sendAndWaitForToast("按摩椅很好用");
        assertEquals("反馈失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AccountApi.feedbacks().size());
    }
}
