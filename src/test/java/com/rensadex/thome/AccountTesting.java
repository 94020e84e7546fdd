package com.rensadex.thome;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.AccountApi;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the account tests: the stand-in, waiting on the main looper, prefs and views. */
public class AccountTesting {

    public static void startServer() throws Exception {
        StandInServer.start();
        AccountApi.reset();
    }

    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("thome", 0);
    }

    /** An account on the server, and the prefs a past login left. */
    public static AccountApi.User loggedIn(String phone, String name) {
        AccountApi.User user = AccountApi.addUser(phone, name);
        prefs().edit().putString("token", user.token).putBoolean("isLogin", true).putString("phone", phone)
                .putString("user_name", name).commit();
        return user;
    }

    /** A 16 px avatar as the PNG bytes of an object in storage. */
    public static byte[] avatarPng() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The user's steps on the login screen: number, "get code", the SMS code, "log in". */
    public static void logInThrough(final LoginActivity login, final String phone) throws Exception {
        type(login, R.id.tel_num, phone);
        login.findViewById(R.id.get_code).performClick();
        waitUntil("an SMS code was sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountApi.smsCode(phone) != null;
            }
        });
        type(login, R.id.pass_num, AccountApi.smsCode(phone));
        Thread.sleep(1001); // the screen ignores a second tap within one second
        login.findViewById(R.id.login_in).performClick();
        waitUntil("login screen closes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }
}
