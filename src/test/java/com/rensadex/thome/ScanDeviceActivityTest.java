/*
 * Tests adding a chair over Bluetooth. HomeActivity's add button opens FoundDeviceActivity's model
 * list, and picking a model leads through HintActivity to ScanDeviceActivity. Picking a scanned
 * device saves it, shows a dialog and then closes the model list, hint and scan screens together.
 * The standin.chairs property lists the devices a scan can find as comma-separated name@address
 * pairs. tearDown clears it so it cannot reach other tests.
 */
package com.rensadex.thome;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.rensadex.thome.DeviceControllerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanDeviceActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("standin.chairs");
    }

    @Test
    public void addChairByScanAndPick() throws Exception {
        // Three devices are offered, but the list for RT8600S must end up with one entry, so the
        // others must be left out of the scan.
        System.setProperty("standin.chairs", "RT8600S_B@C0:4A:00:86:00:0B,RT7706_B@C0:4A:00:77:06:0B,Speaker@C0:4A:00:00:00:0B");
        RuntimeEnvironment.getApplication().getSharedPreferences("thome", 0).edit().putBoolean("isLogin", true).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        home.findViewById(R.id.added_devices).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FoundDeviceActivity.class.getName(), next.getComponent().getClassName());

        FoundDeviceActivity found = Robolectric.buildActivity(FoundDeviceActivity.class, next).setup().get();
        ListView models = (ListView) found.findViewById(R.id.recyclearview);
        // The model list has 8 entries. Item 6 is RT8600S, which is carried on as the name extra
        // through hint to scan.
        assertEquals(8, models.getAdapter().getCount());
        models.performItemClick(models.getAdapter().getView(6, null, models), 6, 6);
        next = shadowOf(found).getNextStartedActivity();
        assertEquals("RT8600S", next.getStringExtra("name"));

        HintActivity hint = Robolectric.buildActivity(HintActivity.class, next).setup().get();
        hint.findViewById(R.id.hint_next).performClick();
        next = shadowOf(hint).getNextStartedActivity();
        assertEquals(ScanDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RT8600S", next.getStringExtra("name"));

        final ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class, next).setup().get();
        final ListView list = (ListView) scan.findViewById(R.id.scan_listview);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // While the found device is listed, the flag text still reads as searching. Refresh must
        // empty the list at once, and the scan then fills it again.
        assertEquals("正在搜索...", ((TextView) scan.findViewById(R.id.text_flag)).getText().toString());
        scan.findViewById(R.id.scan_refresh).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // The help button opens ScanDeviceTextActivity, whose back button finishes it.
        scan.findViewById(R.id.quesson_button).performClick();
        Intent help = shadowOf(scan).getNextStartedActivity();
        ScanDeviceTextActivity text = Robolectric.buildActivity(ScanDeviceTextActivity.class, help).setup().get();
        text.findViewById(R.id.imageview_back_text).performClick();
        assertTrue(text.isFinishing());

        // Picking the device stores its name and address under NAME and ADDRESS in thome and shows
        // a dialog. After 1600 ms the dialog is gone and all three flow screens are finishing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("RT8600S", home.getSharedPreferences("thome", 0).getString("NAME", ""));
        assertEquals("C0:4A:00:86:00:0B", home.getSharedPreferences("thome", 0).getString("ADDRESS", ""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(found.isFinishing() && hint.isFinishing() && scan.isFinishing());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // After pause and resume, home must show the saved device's RT8600S picture and the
        // matching background.
        homeController.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView picture = (ImageView) home.findViewById(R.id.added_devices);
        assertEquals(R.drawable.rt_8600s, shadowOf(picture.getDrawable()).getCreatedFromResId());
        ImageView background = (ImageView) home.findViewById(R.id.home_background);
        assertEquals(R.drawable.b_8600, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickAfterTheModelListWasDestroyedStillClosesTheScan() throws Exception {
        System.setProperty("standin.chairs", "RT8600S_B@C0:4A:00:86:00:0B");
        RuntimeEnvironment.getApplication().getSharedPreferences("thome", 0).edit().putBoolean("isLogin", true).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Robolectric.buildActivity(FoundDeviceActivity.class).setup().destroy(); // the system reclaimed the model list
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanDeviceActivity.class).putExtra("name", "RT8600S");
        final ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class, intent).setup().get();
        final ListView list = (ListView) scan.findViewById(R.id.scan_listview);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(scan.isFinishing());
    }
}
