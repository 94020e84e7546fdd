/*
 * Requests the permissions passed in the "permissions" extra and reports one combined result to a
 * static listener, then finishes. The listener must be set before this screen starts, and it is
 * cleared after one report, so one request gets at most one answer.
 */
package com.cyveto.mj.videoplugin.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.cyveto.mj.videoplugin.util.permissons.PermissionListener;

/**
 * Transparent screen that asks for the permissions CheckPermission found missing and tells the
 * listener whether all were granted.
 */
public class ShadowPermissionActivity extends Activity {

    private static final int REQUEST_CODE = 42;
    /**
     * Static so that the value set before startActivity is still there when the new screen
     * receives its result.
     */
    private static PermissionListener permissionListener;

    public static void setPermissionListener(PermissionListener listener) {
        permissionListener = listener;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        Log.i("ShadowPermission", "request " + permissions.length + " permissions");
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // The result starts as granted only if there is at least one result. An empty array,
            // as when the request is cancelled, counts as denied, and so does any single result
            // that was not granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (permissionListener != null) {
                if (granted) {
                    permissionListener.permissionGranted();
                } else {
                    permissionListener.permissionDenied();
                }
                permissionListener = null;
            }
            // The screen finishes even when no listener was set.
            finish();
        }
    }
}
