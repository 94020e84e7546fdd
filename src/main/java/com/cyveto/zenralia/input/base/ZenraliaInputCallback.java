package com.cyveto.zenralia.input.base;

/**
 * What the input manager reports to the connected screen. Key codes are Android KeyEvent codes,
 * after the config's KeyMap.
 */
public interface ZenraliaInputCallback {
	void onBluetoothAdapterStateChanged(int state);

	void onZenraliaDeviceAttached(String device);

	void onZenraliaDeviceDetached(String device);

	void onTouchPadStatusChange(String device, boolean press);

	void onTouchPadPos(String device, float x, float y);

	boolean onZenraliaKeyDown(String device, int keyCode);

	boolean onZenraliaKeyLongPress(String device, int keyCode);

	boolean onZenraliaKeyUp(String device, int keyCode);

	boolean onZenraliaMove(String device, int axis, float value);

	boolean onZenraliaMove(String device, int axis, float x, float y, float z);
}
