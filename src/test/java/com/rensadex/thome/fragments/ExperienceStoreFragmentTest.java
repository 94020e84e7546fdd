/*
 * Tests the home screen's store tab: getting a location, looking up its city, listing and mapping
 * that city's shops, and the permission-denied and location-off paths. The CityGeocoder shadow
 * replaces Geocoder so that any point resolves to whatever city a test stores in its static field,
 * and setUp switches the shadow location manager and its network provider on. A test grants or
 * denies the location permissions, opens the tab, then feeds a location with locate. Shop results
 * come from StandInServer off the main thread, so waitFor idles the main looper every 20 ms until
 * its condition holds or 10 seconds pass; map checks read the Baidu map's status, projection and,
 * through reflection, its overlays.
 */
package com.rensadex.thome.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.rensadex.thome.HomeActivity;
import com.rensadex.thome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExperienceStoreFragmentTest.CityGeocoder.class)
public class ExperienceStoreFragmentTest {
    /**
     * One array serves for granting, denying and the permission result, so its two entries line up
     * with the two-entry result arrays passed to onRequestPermissionsResult.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The host's geocoder: every point lies in {@link #city}. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static and never reset, so each test that geocodes sets it before opening the tab; when
         * unset the locality is null.
         */
        static String city;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available on the device.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            address.setSubLocality("徐汇区");
            return Collections.singletonList(address);
        }
    }

    private Application app;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        StandInServer.start(); // within a test, as elsewhere, so its TLS uses the security providers the app's requests use
        app = RuntimeEnvironment.getApplication();
        // The shadow is kept so that locate can deliver locations and the permission test can
        // inspect the registered listeners.
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setLocationEnabled(true);
        // The network provider is the one locate reports from, so it must be enabled for the tab
        // to get a location.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private HomeActivity openStoreTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling after the tab click runs the fragment's posted work, such as the permission
        // request the denial test reads back.
        home.findViewById(R.id.stores).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private void locate() {
        // The coordinates lie close to the first shop's marker point used further down, and the
        // time is set to now.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.19);
        fix.setLongitude(121.44);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation reaches only listeners already registered, which is why locate is
        // always called after openStoreTab.
        locationManager.simulateLocation(fix);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked right after each idle and before each 20 ms sleep; on timeout
        // the error carries no message.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void shopsOfTheCityListedWithMarkersZoomedToFitAndMarkerTapAsksDetail() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        CityGeocoder.city = "上海市";
        HomeActivity home = openStoreTab();
        locate();
        final ListView list = (ListView) home.findViewById(R.id.tiyandian_listview);
        final BaiduMap map = ((MapView) home.findViewById(R.id.MapView_baidu)).getMap();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MapStatus status = map.getMapStatus();
                // Three markers inside the map's current bound means the map has zoomed to fit all
                // three shops, not just that results arrived.
                return list.getAdapter() != null && status.bound != null && map.getMarkersInBounds(status.bound).size() == 3;
            }
        });

        // the three shops of the brand in Shanghai, not the other brand's shop there nor other cities' shops
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("荣泰按摩椅(徐汇体验店)", ((TextView) row.findViewById(R.id.text_name_)).getText().toString());
        assertEquals("上海市徐汇区漕溪北路88号", ((TextView) row.findViewById(R.id.text_address_)).getText().toString());
        // The located city is stored under CITY in the same "thome" preferences the device tab
        // uses.
        assertEquals("上海市", app.getSharedPreferences("thome", Context.MODE_PRIVATE).getString("CITY", null));

        // Tapping a shop row only shows the toast asserted below, with no screen opened.
        list.performItemClick(row, 0, 0);
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());

        // tapping the first shop's marker (its icon stands on the point) asks for that shop's detail
        MapView mapView = (MapView) home.findViewById(R.id.MapView_baidu);
        // The marker's screen position comes from the map projection; the touch below lands 10 px
        // above it, on the icon's body rather than its base.
        Point marker = map.getProjection().toScreenLocation(new LatLng(31.1880, 121.4370));
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, marker.x, marker.y - 10, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, marker.x, marker.y - 10, 0));
        // Time is advanced past the double-tap timeout so the down/up pair is taken as a single
        // tap instead of being held for a possible second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The detail request shows up as an entry under this log tag; any entry at all
                // ends the wait.
                return !ShadowLog.getLogsForTag("ajsfhdgjasknfbkash").isEmpty();
            }
        });

        // zoomed in past 13.5 and panned there, each shop's name is shown once
        while (map.getMapStatus().zoom < 15) {
            // Each round sends two down/up pairs 100 ms apart at the same point, a double tap that
            // zooms in one step; rounds repeat until the zoom reaches 15.
            now = SystemClock.uptimeMillis();
            for (int i = 0; i < 2; i++) { // a double tap
                mapView.dispatchTouchEvent(MotionEvent.obtain(now + 100 * i, now + 100 * i, MotionEvent.ACTION_DOWN, 100, 100, 0));
                mapView.dispatchTouchEvent(MotionEvent.obtain(now + 100 * i, now + 100 * i + 50, MotionEvent.ACTION_UP, 100, 100, 0));
            }
            // Idling lets the new zoom settle before the loop condition reads the map status
            // again.
            ShadowLooper.idleMainLooper();
        }
        // A drag 60 px to the right, from (100,100) to (160,100), pans the map at the new zoom
        // before the labels are counted.
        now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 160, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 160, 100, 0));
        ShadowLooper.idleMainLooper();
        // Three Text overlays means one name per shop, with none drawn twice after the zoom and
        // pan.
        assertEquals(3, labels(map));
    }

    private static int labels(BaiduMap map) throws Exception {
        // getOverlays is not public, so it is reached by reflection with setAccessible; only Text
        // overlays are counted, so markers are left out.
        Method overlays = BaiduMap.class.getDeclaredMethod("getOverlays");
        overlays.setAccessible(true);
        int count = 0;
        for (Object overlay : (List<?>) overlays.invoke(map)) {
            if (overlay instanceof Text) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void cityWithoutShopsShowsNoResult() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        // A city for which the server returns no shops.
        CityGeocoder.city = "拉萨市";
        final HomeActivity home = openStoreTab();
        locate();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("未找到结果");
            }
        });
        // No adapter is ever set when the search finds nothing.
        assertNull(((ListView) home.findViewById(R.id.tiyandian_listview)).getAdapter());
    }

    @Test
    public void permissionAskedWithCode1285AndDenialStartsNoSearch() {
        // With the permissions denied, opening the tab must request them instead of searching.
        shadowOf(app).denyPermissions(LOCATION);
        HomeActivity home = openStoreTab();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1285, request.requestCode);

        // A denial for both permissions must leave no location listener registered, so no search
        // can start.
        home.onRequestPermissionsResult(1285, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());

        shadowOf(app).grantPermissions(LOCATION);
        // Both the shadow state and the result array now say granted, and a listener must then be
        // registered.
        home.onRequestPermissionsResult(1285, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(locationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationOffShowsItsToast() {
        shadowOf(app).grantPermissions(LOCATION);
        // The provider is switched off only after setUp turned it on, so this test alone sees
        // location as unavailable.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openStoreTab();
        assertTrue(ShadowToast.showedToast("请检查手机位置信息是否开启")); // the device tab's update check may toast too
    }
}
