/*
 * Tests the CheckPermission builder, used in the order from, setPermissions,
 * setPermissionListener, then check. When every requested permission is already granted, the
 * listener hears granted at once and no screen starts. Otherwise ShadowPermissionActivity is
 * started with the request, nothing is reported until it gets the answer, and a single refused
 * permission yields denied and finishes that screen. heard records the callbacks in order, so each
 * test asserts the exact sequence.
 */
package com.cyveto.mj.videoplugin.util.permissons;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cyveto.mj.videoplugin.ui.activity.ShadowPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckPermissionTest {

    /**
     * JUnit makes a new test instance per method, so each test starts with an empty list and its
     * own listener.
     */
    private final List<String> heard = new ArrayList<String>();
    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void permissionGranted() {
            heard.add("granted");
        }

        @Override
        public void permissionDenied() {
            heard.add("denied");
        }
    };

    @Test
    public void grantedPermissionsAreReportedAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckPermission.from(activity).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setPermissionListener(listener).check();
        assertEquals("[granted]", heard.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsAreAskedForAndDenialReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only storage is granted, so camera is missing and the whole request must go to the
        // permission screen rather than to the listener.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckPermission.from(activity)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .setPermissionListener(listener).check();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShadowPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(heard.isEmpty());

        // The screen is built from the very intent CheckPermission started. It must request both
        // permissions in the given order. The result is then delivered directly with one grant and
        // one denial, and that one denial is enough to report denied.
        ShadowPermissionActivity shadow = Robolectric.buildActivity(ShadowPermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(shadow).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, asked);
        shadow.onRequestPermissionsResult(shadowOf(shadow).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("[denied]", heard.toString());
        assertTrue(shadow.isFinishing());
    }
}
