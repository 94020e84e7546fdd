/*
 * Drives the edit screen for personal info. edit taps a row on InformationActivity, opens the
 * UpdateActivity it starts, types and confirms, then waits for that screen to finish. The tests
 * check that the change reached the preferences, the server's user record and the info screen, and
 * that an empty stored value shows a hint.
 */
package com.rensadex.thome;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.AccountApi;

import static com.rensadex.thome.AccountTesting.prefs;
import static com.rensadex.thome.AccountTesting.text;
import static com.rensadex.thome.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts AccountTesting's server before any activity is built.
        AccountTesting.startServer();
    }

    /** From the personal info screen: tap a row, change the value, confirm. */
    private static void edit(ActivityController<InformationActivity> info, int row, String value) throws Exception {
        info.get().findViewById(row).performClick();
        Intent next = shadowOf(info.get()).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        // Pausing the info screen before the edit screen opens, and resuming it once that closes,
        // follows the lifecycle a real switch gives. The checks after edit therefore read the
        // screen as it is after returning.
        info.pause();
        final UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
        type(update, R.id.update_editor, value);
        update.findViewById(R.id.confirm).performClick();
        // Confirming finishes the edit screen asynchronously, so waitUntil polls isFinishing
        // instead of checking at once.
        AccountTesting.waitUntil("edit screen closes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update.isFinishing();
            }
        });
        info.resume();
    }

    @Test
    public void editNameAndAddress() throws Exception {
        AccountApi.User user = AccountTesting.loggedIn("13800138000", "小王");
        ActivityController<InformationActivity> info = Robolectric.buildActivity(InformationActivity.class).setup();
        assertEquals("小王", text(info.get(), R.id.information_name));
        assertEquals("13800138000", text(info.get(), R.id.information_phone));

        edit(info, R.id.information_name_row, "老王");
        // update_type records which field the last edit was for, and name and address each write
        // their own key.
        assertEquals("name", prefs().getString("update_type", ""));
        assertEquals("老王", prefs().getString("user_name", ""));
        assertEquals("老王", user.name);
        assertEquals("老王", text(info.get(), R.id.information_name));

        edit(info, R.id.information_address_row, "上海市浦东新区");
        assertEquals("address", prefs().getString("update_type", ""));
        assertEquals("上海市浦东新区", prefs().getString("address", ""));
        assertEquals("上海市浦东新区", user.address);
        assertEquals("上海市浦东新区", text(info.get(), R.id.information_address));
    }

    @Test
    public void editorShowsTheStoredValueOrAHint() {
        // commit writes synchronously, so UpdateActivity, set up next without an Intent, sees the
        // address type and an empty value.
        prefs().edit().putString("update_type", "address").putString("address", "").commit();
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals(update.getString(R.string.notify_address), text(update, R.id.update_type));
        // With the stored address empty, the editor shows the input hint rather than text.
        assertEquals(update.getString(R.string.input_address),
                ((android.widget.EditText) update.findViewById(R.id.update_editor)).getHint().toString());
    }
}
