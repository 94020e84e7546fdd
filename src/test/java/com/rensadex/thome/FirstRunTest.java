/*
 * Checks the first-launch flow. GuideActivity's three-page pager reveals the enter button only on
 * the last page, and enter starts SplashActivity and finishes the guide. Splash later opens
 * HomeActivity exactly once. A second test shows that once IsFirstUse is true in the loginMsg
 * preferences, GuideActivity goes straight to SplashActivity.
 */
package com.rensadex.thome;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void guideThenSplashThenHome() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp);
        View enter = guide.findViewById(R.id.enter);
        assertEquals(3, pager.getAdapter().getCount());
        // enter stays INVISIBLE until the pager reaches index 2, the last of the three pages.
        assertEquals(View.INVISIBLE, enter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, next).setup();
        Intent home = null;
        // Polls for up to 10 s in 100 ms steps, idling the main looper each time, because splash
        // starts home only after a countdown.
        for (long end = System.currentTimeMillis() + 10000; home == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            home = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("splash opens home after its countdown", home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // After another 300 ms and an idle there must be no second start, so the countdown may not
        // fire twice.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("home opened once", null, shadowOf(splash.get()).getNextStartedActivity());

        // Home opens with the devices tab selected. Clicking personal selects it and deselects
        // devices.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertTrue(activity.findViewById(R.id.devices).isSelected());
        activity.findViewById(R.id.personal).performClick();
        assertTrue(activity.findViewById(R.id.personal).isSelected());
        assertFalse(activity.findViewById(R.id.devices).isSelected());
    }

    @Test
    public void laterRunsSkipTheGuide() {
        // With IsFirstUse true, GuideActivity starts SplashActivity during setup without any
        // click.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginMsg", Context.MODE_PRIVATE)
                .edit().putBoolean("IsFirstUse", true).commit();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
