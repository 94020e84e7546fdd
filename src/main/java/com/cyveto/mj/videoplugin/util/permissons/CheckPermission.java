/*
 * Checks a set of runtime permissions and reports the outcome through a PermissionListener. It is
 * built fluently with from, setPermissions and setPermissionListener, then check is called; the
 * listener must be set first because check calls it without a null test. Below Marshmallow, or
 * when nothing is denied, it reports granted at once. Otherwise it hands the listener to
 * ShadowPermissionActivity and launches that activity with the permissions array, which then
 * produces the result.
 */
package com.cyveto.mj.videoplugin.util.permissons;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyveto.mj.videoplugin.ui.activity.ShadowPermissionActivity;

import java.util.List;

/**
 *  查看权限
 */
public class CheckPermission {
    private final Context context;

    private String[] permissions;
    private PermissionListener listener;

    public CheckPermission(Context context) {
        this.context = context;
    }

    public static CheckPermission from(Context context) {
        return new CheckPermission(context);
    }

    public CheckPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public CheckPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void check() {
        if (PermissionUtil.isOverMarshmallow()) {
            // The cast requires the context to be an Activity on this path.
            List<String> deniedPermissions = PermissionUtil.findDeniedPermissions((Activity) context, permissions);
            if (deniedPermissions.isEmpty()) {
                listener.permissionGranted();
            } else {
                // The listener goes through a static setter rather than the intent, so whichever
                // ShadowPermissionActivity starts next receives it.
                ShadowPermissionActivity.setPermissionListener(listener);
                Intent intent = new Intent(context, ShadowPermissionActivity.class);
                intent.putExtra("permissions", permissions);
                context.startActivity(intent);
            }
        } else {
            listener.permissionGranted();
        }
    }
}
