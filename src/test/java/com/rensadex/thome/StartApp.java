/*
 * Walks the app from GuideActivity through SplashActivity to HomeActivity under Robolectric,
 * building each screen from the Intent the previous one started. Between steps it drives the main
 * looper by hand, sleeping on real time and then idling, so that posted and background work can
 * land. show renders each screen's window into a 480×800 PNG and prints the visible text that
 * collect gathers.
 */
package com.rensadex.thome;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as a first-time user would, from the launcher GuideActivity to the
 * home screen, printing what each screen shows and saving a screenshot of each under target/screens.
 * Run by `mvn -B test -Pstart` (left out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // StandInServer is started before any activity is built, so requests made during setup
        // reach it.
        StandInServer.start();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        show("1-guide", guide);
        ((ViewPager) guide.findViewById(R.id.guide_vp)).setCurrentItem(2);
        show("2-guide-last-page", guide);
        // The enter button on the last guide page starts the next screen, and
        // getNextStartedActivity below pops that Intent.
        guide.findViewById(R.id.enter).performClick();

        Intent next = shadowOf(guide).getNextStartedActivity();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        // Sleeping on the wall clock and then idling runs whatever the splash work has posted by
        // then.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        show("3-splash", splash);
        Intent home = null;
        // Polls every 100 ms for up to 10 s until the splash starts its next activity. If nothing
        // starts in time, home stays null and HomeActivity is built from a null Intent.
        for (long end = System.currentTimeMillis() + 10000; home == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            home = shadowOf(splash).getNextStartedActivity();
        }
        // the user allows location when home asks; the emulated phone stands in Beijing's Chaoyang district
        Context app = RuntimeEnvironment.getApplication();
        // Permissions and the enabled network provider are set before HomeActivity is built, so
        // its location request at start is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // These coordinates equal the first DISTRICTS row of ShadowHostGeocoder, so the reverse
        // lookup lands at distance zero and yields that district.
        fix.setLatitude(39.92);
        fix.setLongitude(116.44);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        // Thirty rounds of a 100 ms sleep and an idle give the fix, the geocoding and the requests
        // that follow about 3 s to reach the screen.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        show("4-home-device", activity);
        // Each tab click is followed by an idle, so the switch is drawn before the screenshot is
        // taken.
        activity.findViewById(R.id.stores).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show("5-home-store", activity);
        activity.findViewById(R.id.personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show("6-home-personal", activity);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact measure and layout fix the screenshot at 480 by 800 pixels, matching the bitmap
        // drawn into below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, and that result is not needed here.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ": " + text
                + " -> target/screens/" + name + ".png");
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE cuts off its whole subtree, so
     * text inside an INVISIBLE or GONE parent is left out.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each non-empty TextView, including subclasses such as buttons and edit fields, adds " |
        // " and its text, so the printed line starts with the separator.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
