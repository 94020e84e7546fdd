/*
 * Tests the settings screen InstallActivity. Clicking its rows must start AboutActivity and
 * InformationActivity. Logging out goes through a confirmation dialog that clears the stored
 * account, and the screen finishes after a delay. clickOpens builds a fresh InstallActivity for
 * each call, so each click is checked on its own.
 */
package com.rensadex.thome;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.rensadex.thome.AccountTesting.prefs;
import static com.rensadex.thome.AccountTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {

    /**
     * Returns the class name of the activity the click started. If nothing was started, the
     * chained calls throw and the test fails.
     */
    private static String clickOpens(int id) {
        InstallActivity install = Robolectric.buildActivity(InstallActivity.class).setup().get();
        install.findViewById(id).performClick();
        return shadowOf(install).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aboutAndPersonalInfoOpenTheirScreens() {
        assertEquals(AboutActivity.class.getName(), clickOpens(R.id.guanyutaijia));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本 1.0", text(about, R.id.about_version));
        assertEquals(InformationActivity.class.getName(), clickOpens(R.id.gerenxinxi));
    }

    @Test
    public void logOutAsksThenClearsTheAccount() {
        AccountTesting.loggedIn("13800138000", "小王");
        prefs().edit().putString("icon_path", "/x/Heads/t.png").putBoolean("isUpdated", true).commit();
        InstallActivity install = Robolectric.buildActivity(InstallActivity.class).setup().get();
        install.findViewById(R.id.login_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(prefs().getBoolean("isLogin", false));

        dialog.findViewById(R.id.submit).performClick();
        assertFalse(prefs().getBoolean("isLogin", false));
        assertFalse(prefs().getBoolean("isUpdated", false));
        assertEquals("", prefs().getString("token", "x"));
        assertEquals("", prefs().getString("user_name", "x"));
        assertEquals("", prefs().getString("icon_path", "x"));
        assertFalse(dialog.isShowing());
        assertFalse(install.isFinishing());
        // The screen must not finish at once, but must be finishing after 800 ms of looper time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(install.isFinishing());
    }
}
