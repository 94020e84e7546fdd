/*
 * Tests DeviceFragment on HomeActivity. It covers the saved chair shown from the thome
 * preferences, deleting or replacing it, and connecting over Bluetooth to the MassageChair named
 * in setUp. It also covers handing off to the control screen or the VR list, the weather panel fed
 * by simulated location fixes, and login from the device tab. tearDown disconnects through
 * HomeActivity's static Bluetooth client so no link carries into the next test, and location tests
 * go through locateAt, which grants permissions and enables the provider before the home screen is
 * built.
 */
package com.rensadex.thome.fragments;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.mj.videoplugin.ui.activity.MainActivity;
import com.rensadex.thome.DeviceControllerActivity;
import com.rensadex.thome.FoundDeviceActivity;
import com.rensadex.thome.AccountTesting;
import com.rensadex.thome.HomeActivity;
import com.rensadex.thome.LoginActivity;
import com.rensadex.thome.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.AccountApi;
import standin.StandInServer;
import standin.chair.MassageChair;

import static com.rensadex.thome.DeviceControllerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    /**
     * Only this address is named as a chair. failedConnectionShowsToast uses one that differs in
     * the last byte, so nothing answers there.
     */
    static final String MAC = "C0:4A:00:86:00:0C";
    HomeActivity home;
    DeviceFragment fragment;

    @Before
    public void setUp() {
        // Set before MassageChair.reset and cleared in tearDown, so this chair list holds for this
        // class's tests only.
        System.setProperty("standin.chairs", "RT8600S_C@" + MAC);
        MassageChair.reset();
        // Bluetooth is switched on so connecting can proceed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        // mBluetoothClient is static on HomeActivity and outlives each activity, so the link to
        // MAC is closed here. Idling then runs the callbacks this posts.
        HomeActivity.mBluetoothClient.disconnect(MAC);
        System.clearProperty("standin.chairs");
        shadowOf(Looper.getMainLooper()).idle();
    }

    void openHome(String name, String address) {
        Context app = RuntimeEnvironment.getApplication();
        // commit is synchronous, so HomeActivity reads the login flag and the saved chair during
        // setup. Empty name and address mean no saved chair.
        app.getSharedPreferences("thome", 0).edit().putBoolean("isLogin", true).putString("NAME", name).putString("ADDRESS", address).commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        fragment = home.deviceFragment;
    }

    int drawableOf(int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which the tests
        // compare with R.drawable ids.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    void connect() throws Exception {
        // Tapping the saved chair shows a dialog while connecting. The connection counts as made
        // once the fragment's popup of choices is showing, by which time the dialog must be gone.
        home.findViewById(R.id.added_devices).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.dropPopupWindows != null && fragment.dropPopupWindows.isShowing();
            }
        }));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showsSavedChairThenRemovesItOrPicksAnother() throws Exception {
        openHome("RT8600S", MAC);
        assertEquals(R.drawable.rt_8600s, drawableOf(R.id.added_devices));
        assertEquals(R.drawable.b_8600, drawableOf(R.id.home_background));
        home.findViewById(R.id.added_devices).performLongClick();
        // 0 is View.VISIBLE, so a long click must reveal the delete button.
        assertEquals(0, fragment.imageview_del_btn.getVisibility());
        fragment.imageview_del_btn.performClick();
        // Confirming the dialog must clear NAME in the preferences and switch both images to their
        // empty versions.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", home.getSharedPreferences("thome", 0).getString("NAME", ""));
        assertEquals(R.drawable.kong, drawableOf(R.id.added_devices));
        assertEquals(R.drawable.b_empty, drawableOf(R.id.home_background));

        // A fresh home screen with the chair saved again, where the second button must lead to
        // FoundDeviceActivity.
        openHome("RT8600S", MAC);
        home.findViewById(R.id.imagesecoundbutton).performClick();
        assertEquals(FoundDeviceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Another app on the phone. */
    Context otherApp() throws Exception {
        // Installs a second package in the shadow package manager and returns its context, so a
        // broadcast can come from an app other than this one.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(home.getPackageManager()).installPackage(other);
        return home.createPackageContext(other.packageName, 0);
    }

    @Test
    public void connectThenControlScreenOrVrWhosePickDrivesTheChair() throws Exception {
        openHome("RT8600S", MAC);
        connect();
        // The first popup button opens the control screen with the chair's name and address. The
        // second opens the plugin's VR list with connectStatus 1 and the mode names.
        fragment.dropPopupWindows.getContentView().findViewById(R.id.popup_first_btn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceControllerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RT8600S", next.getStringExtra("NAME"));
        assertEquals(MAC, next.getStringExtra("ADDRESS"));
        fragment.dropPopupWindows.getContentView().findViewById(R.id.popup_second_btn).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("connectStatus", 0));
        assertEquals("运动恢复", next.getStringArrayExtra("modeData")[0]);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(600);
        // Sent from the other package with mode 2. The final check that the chair received exactly
        // 1 and 16 shows it was ignored.
        otherApp().sendBroadcast(new Intent(MainActivity.ACTION_MASSAGE).putExtra("modeIndex", 2)); // no effect
        // Picks mode 0 from inside this app, which is expected to drive the chair.
        MainActivity.sendMassage(home, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Real sleeps let the Bluetooth threads deliver, and idleFor advances the looper clock 700
        // ms so delayed posts run.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        final MassageChair chair = MassageChair.find(MAC);
        // Waits until the chair reports run state 3 after the command.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chair.getRunState() == 3;
            }
        }));
        assertEquals(Arrays.asList(1, 16), chair.getReceived());
    }

    @Test
    public void backFromTheVrListClosesTheLink() throws Exception {
        openHome("RT8600S", MAC);
        connect();
        fragment.dropPopupWindows.getContentView().findViewById(R.id.popup_second_btn).performClick();
        Intent vr = shadowOf(home).getNextStartedActivity();
        MainActivity list = Robolectric.buildActivity(MainActivity.class, vr).setup().get();
        // Back on the VR list leaves the link up. Only when home receives the list's result does
        // it disconnect, so the status goes from 2 to 0.
        list.findViewById(com.cyveto.mj.videoplugin.R.id.app_title_back_imagebtn).performClick();
        assertEquals("connected", 2, HomeActivity.mBluetoothClient.getConnectStatus(MAC));
        shadowOf(home).receiveResult(vr, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("link closed", 0, HomeActivity.mBluetoothClient.getConnectStatus(MAC));
    }

    @Test
    public void failedConnectionShowsToast() throws Exception {
        // An address with no chair named for it, so the connect must fail.
        openHome("RT8600S", "C0:4A:00:86:00:0D");
        home.findViewById(R.id.added_devices).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("连接失败");
            }
        }));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    void locateAt(double latitude) throws Exception {
        StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location is enabled before openHome, so the home screen can get a fix when it starts.
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        openHome("", "");
        moveTo(latitude);
    }

    static void moveTo(double latitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        // Above 35 degrees the fix goes near Beijing, otherwise to Lhasa's longitude. 39.9 becomes
        // (39.9, 116.45), closest to the Chaoyang row of ShadowHostGeocoder, and 29.6 becomes
        // (29.6, 91.13), closest to the Lhasa row.
        location.setLongitude(latitude > 35 ? 116.45 : 91.13);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Goes through HomeActivity's static locationManager, so it works on whichever home screen
        // was built last.
        shadowOf(HomeActivity.locationManager).simulateLocation(location);
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherPanelFilledAndPullToRefresh() throws Exception {
        locateAt(39.9);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.diqu_textview).equals("朝阳区");
            }
        }));
        assertEquals("18", text(R.id.temperature_textview));
        assertEquals("晴", text(R.id.tianqi_textview));
        assertEquals("40%", text(R.id.outside_humidity_code_textview));
        assertEquals("优", text(R.id.outside_air_code_textview));
        ((TextView) home.findViewById(R.id.diqu_textview)).setText("");
        PtrClassicFrameLayout ptr = fragment.ptrClassicFrameLayout;
        // Zero close durations remove the close animation, so the header shuts within the looper
        // time advanced below.
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        // A drag from y 10 to 900 in fifteen 60-pixel moves pulls the header down 890 pixels
        // before release, after which it must be refreshing.
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 900; y += 60) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(ptr.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A new fix at 39.95 still falls nearest the Chaoyang row (0.03² + 0.01² = 0.001), so the
        // same district name returns and the refresh ends.
        moveTo(39.95);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.diqu_textview).equals("朝阳区");
            }
        }));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!ptr.isRefreshing());
    }

    @Test
    public void weatherFailureShowsToast() throws Exception {
        locateAt(29.6);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("天气获取失败");
            }
        }));
        // The failed weather answer leaves status 201 in the thome preferences.
        assertEquals(201, home.getSharedPreferences("thome", 0).getInt("status", 0));
    }

    @Test
    public void loginFromTheDeviceTabSavesTheAvatarPrivatelyOverEncryptedRequests() throws Exception {
        AccountTesting.startServer();
        // The avatar is stored in both buckets under the user's token, so it can be fetched from
        // whichever bucket the app asks.
        final AccountApi.User user = AccountApi.addUser("13800138000", "小王");
        AccountApi.putObject("head-bucket", user.token, AccountTesting.avatarPng());
        AccountApi.putObject("user-heads", user.token, AccountTesting.avatarPng());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without a login, tapping the chair slot opens LoginActivity instead of connecting.
        home.findViewById(R.id.added_devices).performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        AccountTesting.logInThrough(login, "13800138000");
        // Passing the login result back to home starts the avatar download, saved in the app's
        // private files directory as Heads/<token>.png.
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        final File saved = new File(home.getFilesDir(), "Heads/" + user.token + ".png");
        AccountTesting.waitUntil("avatar saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.exists();
            }
        });
        assertEquals(saved.getPath(), AccountTesting.prefs().getString("icon_path", ""));
        assertEquals("小王", AccountTesting.prefs().getString("user_name", ""));
        // StandInServer.PLAIN holds what arrived unencrypted. Neither API path may appear in it,
        // which shows those requests went encrypted.
        assertTrue(!StandInServer.PLAIN.contains("web.vendor.example/api/rthome/1.3/users/mine"));
        assertTrue(!StandInServer.PLAIN.contains("cloud.vendor.example/api/bigdata/cloud/v1.3/users/sts"));
    }
}
