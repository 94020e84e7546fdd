/*
 * Connected devices are kept in one map keyed by unique name, and every access locks on the map
 * itself. Every key, axis, touchpad and adapter report is forwarded to mCallback. Attaching goes
 * through onConnect, which calls the device's own Connect and records it. Removal goes through
 * onDisconnect by name, which the id-based overload and the subclass reuse. Each callback is
 * called outside the map lock, from a local copy of mCallback.
 */
package com.cyveto.zenralia.input;

import android.content.Context;
import android.util.Log;

import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The "slave" side of the input manager: devices and factories report here, and this keeps the
 * connected devices by unique name and passes every report on to the callback. Reports arrive on
 * the UI thread, timer threads and the UDP thread.
 */
public class ZenraliaInputManagerBaseClass {
	private static final String TAG = "ZenraliaInputManager";

	public Context mContext = null;
	protected ZenraliaInputCallback mCallback = null;
	/**
	 * Insertion order is kept, so a copy of the keys lists devices in the order they were
	 * attached.
	 */
	protected final LinkedHashMap<String, ZenraliaInputBase> mDeviceMap = new LinkedHashMap<String, ZenraliaInputBase>();

	public Context getCurrentContext() {
		return mContext;
	}

	public boolean IsConnected(String uniqueName) {
		synchronized (mDeviceMap) {
			return mDeviceMap.containsKey(uniqueName);
		}
	}

	public ZenraliaInputBase getZenraliaInputDevice(String uniqueName) {
		synchronized (mDeviceMap) {
			return mDeviceMap.get(uniqueName);
		}
	}

	/**
	 * Connects the device and keeps it. A name already kept, or a device that fails to connect,
	 * returns false.
	 */
	public boolean onConnect(ZenraliaInputBase device) {
		synchronized (mDeviceMap) {
			// The check and the put share one lock, so two threads reporting the same name cannot
			// both attach it. A duplicate's Connect is never called.
			if (mDeviceMap.containsKey(device.mUniqueName)) {
				return false;
			}
			// Connect runs while the lock is held, so every other map access waits until it
			// returns.
			if (!device.Connect()) {
				Log.i(TAG, "connect failed: " + device.mUniqueName);
				return false;
			}
			mDeviceMap.put(device.mUniqueName, device);
		}
		Log.i(TAG, "attached: " + device.mUniqueName);
		// Reading mCallback once keeps the null check and the call on the same object even if the
		// manager replaces the callback meanwhile.
		ZenraliaInputCallback cb = mCallback;
		if (cb != null) {
			cb.onZenraliaDeviceAttached(device.mUniqueName);
		}
		return true;
	}

	/**
	 * An SPP device ready to talk is connected like any other.
	 */
	public void ReadyToConnect(ZenraliaInputBase device) {
		onConnect(device);
	}

	public void onDisconnect(String uniqueName) {
		ZenraliaInputBase device;
		synchronized (mDeviceMap) {
			// Removing under the lock means only one caller gets the device. Disconnect and the
			// detached callback therefore run once per attach, even when two threads report the
			// same loss.
			device = mDeviceMap.remove(uniqueName);
		}
		if (device != null) {
			device.Disconnect();
			Log.i(TAG, "detached: " + uniqueName);
			ZenraliaInputCallback cb = mCallback;
			if (cb != null) {
				cb.onZenraliaDeviceDetached(uniqueName);
			}
		}
	}

	/**
	 * Removal by system input device id.
	 */
	public void onDisconnect(int hidId) {
		// Names are collected first and removed afterwards, because onDisconnect(String) changes
		// the map and would break the iteration over its values. Every device with a matching
		// HidID is removed.
		List<String> names = new ArrayList<String>();
		synchronized (mDeviceMap) {
			for (ZenraliaInputBase device : mDeviceMap.values()) {
				if (device.HidID == hidId) {
					names.add(device.mUniqueName);
				}
			}
		}
		for (String name : names) {
			onDisconnect(name);
		}
	}

	public void onBluetoothAdapterStateChanged(int state) {
		ZenraliaInputCallback cb = mCallback;
		if (cb != null) {
			cb.onBluetoothAdapterStateChanged(state);
		}
	}

	public boolean onKeyDown(String uniqueName, int keyCode) {
		Log.i(TAG, "onKeyDown " + uniqueName + " " + keyCode);
		ZenraliaInputCallback cb = mCallback;
		// With no callback set, the key counts as not consumed.
		return cb != null && cb.onZenraliaKeyDown(uniqueName, keyCode);
	}

	public boolean onKeyLongPress(String uniqueName, int keyCode) {
		Log.i(TAG, "onKeyLongPress " + uniqueName + " " + keyCode);
		ZenraliaInputCallback cb = mCallback;
		return cb != null && cb.onZenraliaKeyLongPress(uniqueName, keyCode);
	}

	public boolean onKeyUp(String uniqueName, int keyCode) {
		Log.i(TAG, "onKeyUp " + uniqueName + " " + keyCode);
		ZenraliaInputCallback cb = mCallback;
		return cb != null && cb.onZenraliaKeyUp(uniqueName, keyCode);
	}

	public boolean onMove(String uniqueName, int axis, float value) {
		ZenraliaInputCallback cb = mCallback;
		return cb != null && cb.onZenraliaMove(uniqueName, axis, value);
	}

	public boolean onMove(String uniqueName, int axis, float x, float y, float z) {
		ZenraliaInputCallback cb = mCallback;
		return cb != null && cb.onZenraliaMove(uniqueName, axis, x, y, z);
	}

	public void onTouchPadPos(String uniqueName, float x, float y) {
		ZenraliaInputCallback cb = mCallback;
		if (cb != null) {
			cb.onTouchPadPos(uniqueName, x, y);
		}
	}

	public void onTouchPadStatusChange(String uniqueName, boolean press) {
		ZenraliaInputCallback cb = mCallback;
		if (cb != null) {
			cb.onTouchPadStatusChange(uniqueName, press);
		}
	}
}
