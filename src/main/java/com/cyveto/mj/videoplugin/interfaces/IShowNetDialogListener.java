/*
 * Single-method callback asking the implementer to show a network dialog, with no arguments.
 */
package com.cyveto.mj.videoplugin.interfaces;

public interface IShowNetDialogListener {
	public void showDialog();
}
