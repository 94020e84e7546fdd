/*
 * Single-method callback asking the implementer to show an SD permission dialog.
 */
package com.cyveto.mj.videoplugin.interfaces;

public interface ISDPermissionListener {

	void showSDPermissionDialog();
}
