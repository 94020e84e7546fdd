/*
 * Tests the home screen's personal tab for a guest and for a logged-in user. AccountTesting
 * supplies the server, the login state, the preferences and a text helper; personalTab builds
 * HomeActivity from a controller and switches to the tab, and clickOpens taps a view and returns
 * the class of the activity it started. The last test logs in through LoginActivity, hands its
 * result back to the home screen, waits for the avatar to be downloaded and saved, then checks
 * that a pause and resume shows it again from the saved file.
 */
package com.rensadex.thome.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.rensadex.thome.AccountTesting;
import com.rensadex.thome.GuideDistributionActivity;
import com.rensadex.thome.HomeActivity;
import com.rensadex.thome.InformationActivity;
import com.rensadex.thome.InstallActivity;
import com.rensadex.thome.LoginActivity;
import com.rensadex.thome.OpinionActivity;
import com.rensadex.thome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import standin.AccountApi;

import static com.rensadex.thome.AccountTesting.prefs;
import static com.rensadex.thome.AccountTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Personal2FragmentTest {

    @Before
    public void setUp() throws Exception {
        AccountTesting.startServer();
    }

    /**
     * The controller is passed in rather than built here so the avatar test can pause and resume
     * the same activity later.
     */
    private static HomeActivity personalTab(ActivityController<HomeActivity> controller) {
        HomeActivity home = controller.setup().get();
        home.findViewById(R.id.personal).performClick();
        // Idling lets the tab switch run so the tab's views exist before tests look them up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call sees only the activity
     * started by its own tap.
     */
    private static String clickOpens(HomeActivity home, int id) throws Exception {
        Thread.sleep(1001); // taps within one second are ignored
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutButtonsOpenLogin() throws Exception {
        HomeActivity home = personalTab(Robolectric.buildActivity(HomeActivity.class));
        // A guest is shown the fixed guest label and a visible login button.
        assertEquals("游客", text(home, R.id.personal_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_in_out).getVisibility());
        // While logged out, all four buttons lead to the login screen; each clickOpens waits over
        // a second, so the loop takes more than four.
        for (int id : new int[]{R.id.user_icon, R.id.btn_settings, R.id.btn_help, R.id.btn_net_settings}) {
            assertEquals(LoginActivity.class.getName(), clickOpens(home, id));
        }
    }

    @Test
    public void loggedInButtonsOpenTheirScreens() throws Exception {
        // With an empty second argument, the name shown is the phone number itself.
        AccountTesting.loggedIn("13800138000", "");
        HomeActivity home = personalTab(Robolectric.buildActivity(HomeActivity.class));
        assertEquals("13800138000", text(home, R.id.personal_name));
        // The login button is hidden, not removed, once logged in.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.login_in_out).getVisibility());
        assertEquals(InformationActivity.class.getName(), clickOpens(home, R.id.user_icon));
        assertEquals(InstallActivity.class.getName(), clickOpens(home, R.id.btn_settings));
        assertEquals(OpinionActivity.class.getName(), clickOpens(home, R.id.btn_help));
        assertEquals(GuideDistributionActivity.class.getName(), clickOpens(home, R.id.btn_net_settings));
    }

    @Test
    public void loginShowsNameAndAvatarFromObjectStorage() throws Exception {
        AccountApi.User user = AccountApi.addUser("13800138000", "小王");
        // The avatar is stored in the "head-bucket" object store under the user's token.
        AccountApi.putObject("head-bucket", user.token, AccountTesting.avatarPng());

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        HomeActivity home = personalTab(controller);
        home.findViewById(R.id.login_in_out).performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        // The login screen is built from the intent the home screen started, so its result belongs
        // to that request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        AccountTesting.logInThrough(login, "13800138000");
        // Forwarding the login result is what makes the home screen show the user's name.
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("小王", text(home, R.id.personal_name));

        AccountTesting.waitUntil("avatar saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the isUpdated flag and an existing file at icon_path are needed, so the
                // wait ends only after the download is written to disk.
                return prefs().getBoolean("isUpdated", false) && new File(prefs().getString("icon_path", "")).exists();
            }
        });
        // A last idle applies the image on the main thread before the icon is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String iconPath = prefs().getString("icon_path", "");
        assertTrue(iconPath.endsWith("/Heads/" + user.token + ".png"));
        assertTrue("named by the token, so private to the app", iconPath.startsWith(home.getFilesDir().getAbsolutePath()));
        ImageView icon = (ImageView) home.findViewById(R.id.user_icon);
        // The icon width of 16 px matches the avatar put in storage, not a default image.
        assertEquals("the downloaded 16 px avatar", 16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // After pause and resume the login button must stay hidden and the icon must be loaded
        // again from the saved file, as createdFromPath shows.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.login_in_out).getVisibility());
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        assertEquals("read back from the saved file", iconPath, shadowOf(shown).getCreatedFromPath());
    }
}
