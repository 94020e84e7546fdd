/*
 * Tests LoginActivity against AccountApi through StandInServer, which AccountTesting.startServer
 * starts before each test. The success path requests a code, reads it from AccountApi and logs in
 * through AccountTesting.logInThrough. Other tests cover empty and malformed numbers, a wrong
 * code, and a login with no code requested. The AccountTesting helpers type into fields, read
 * text, wait on conditions and read the preferences, so each result is checked both on screen and
 * in stored state.
 */
package com.rensadex.thome;

import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.AccountApi;
import standin.StandInServer;

import static com.rensadex.thome.AccountTesting.prefs;
import static com.rensadex.thome.AccountTesting.text;
import static com.rensadex.thome.AccountTesting.type;
import static com.rensadex.thome.AccountTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        AccountTesting.startServer();
    }

    /**
     * A successful login must return result code 22 with the user's name. It must store token,
     * isLogin, phone and user_name, and use up the code, so smsCode returns null. As the assertion
     * messages put it, the send-code and check-code requests must travel encrypted, so neither
     * endpoint may appear in StandInServer.PLAIN.
     */
    @Test
    public void logInWithTheIssuedCode() throws Exception {
        AccountApi.User user = AccountApi.addUser("19900199000", "小王");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AccountTesting.logInThrough(login, "19900199000");

        ShadowActivity shadow = shadowOf(login);
        assertEquals(22, shadow.getResultCode());
        assertEquals("小王", shadow.getResultIntent().getStringExtra("name"));
        assertEquals(user.token, prefs().getString("token", ""));
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals("19900199000", prefs().getString("phone", ""));
        assertEquals("小王", prefs().getString("user_name", ""));
        assertNull("the code is used up", AccountApi.smsCode("19900199000"));
        assertFalse("number and code travel encrypted", StandInServer.PLAIN.contains("api.example/api/rthome/1.3/users/phone_check_send"));
        assertFalse("code and token travel encrypted", StandInServer.PLAIN.contains("api.example/api/rthome/1.3/users/phone_check"));

        // After a code is sent, the button stays disabled and shows a countdown ending in " s". 30
        // s of looper time must bring back the enabled button with its original label.
        Button getCode = (Button) login.findViewById(R.id.get_code);
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith(" s"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(getCode.isEnabled());
        assertEquals(login.getString(R.string.get_code), getCode.getText().toString());
    }

    @Test
    public void emptyAndMalformedNumbersAreRefused() {
        LoginActivity empty = Robolectric.buildActivity(LoginActivity.class).setup().get();
        empty.findViewById(R.id.get_code).performClick();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tel_warning).getVisibility());
        assertEquals(empty.getString(R.string.tel_no_null), text(empty, R.id.tel_warning));

        LoginActivity malformed = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(malformed, R.id.tel_num, "12800138000");
        type(malformed, R.id.pass_num, "123456");
        assertTrue(malformed.findViewById(R.id.login_in).isEnabled());
        malformed.findViewById(R.id.login_in).performClick();
        assertEquals(malformed.getString(R.string.tel_no_format), text(malformed, R.id.tel_warning));
        assertNull(AccountApi.smsCode("12800138000"));
    }

    @Test
    public void wrongCodeShowsCodeError() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.tel_num, "13900139000");
        login.findViewById(R.id.get_code).performClick();
        waitUntil("code sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountApi.smsCode("13900139000") != null;
            }
        });
        // Picks a code that always differs from the issued one: 111111 when the issued code is
        // 000000, otherwise 000000.
        type(login, R.id.pass_num, AccountApi.smsCode("13900139000").equals("000000") ? "111111" : "000000");
        Thread.sleep(1001);
        login.findViewById(R.id.login_in).performClick();
        waitUntil("code warning", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.code_warning).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(login.getString(R.string.code_error), text(login, R.id.code_warning));
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    @Test
    public void loginWithoutASentCodeShowsTokenError() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.tel_num, "13700137000");
        type(login, R.id.pass_num, "123456");
        login.findViewById(R.id.login_in).performClick();
        waitUntil("phone warning", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(login, R.id.tel_warning).length() > 0;
            }
        });
        assertEquals(login.getString(R.string.tel_error), text(login, R.id.tel_warning));
        assertFalse(login.isFinishing());
    }
}
