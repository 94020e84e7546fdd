package com.cyveto.mj.videoplugin.util.permissons;

/**
 * Describe:权限监听
 */
public interface PermissionListener {

    /**
     * 申请的权限全部允许
     */
    void permissionGranted();

    /**
     * 申请的权限被拒绝
     */
    void permissionDenied();
}
