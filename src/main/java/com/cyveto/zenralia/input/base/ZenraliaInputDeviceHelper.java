package com.cyveto.zenralia.input.base;

import android.bluetooth.BluetoothDevice;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Names and lists the system's input devices. A device's unique name is its product name, the
 * same for its InputDevice and its BluetoothDevice, so a Bluetooth disconnect finds the device
 * that was connected as an input device.
 */
public class ZenraliaInputDeviceHelper {

	public static String getUniqueName(InputDevice device) {
		return device.getName();
	}

	public static String getUniqueName(BluetoothDevice device) {
		return device.getName();
	}

	/**
	 * Every input device the system knows now; an id that vanished meanwhile gives a null entry.
	 */
	public static List<InputDevice> getAllInputDeviceList() {
		List<InputDevice> list = new ArrayList<InputDevice>();
		int[] ids = InputDevice.getDeviceIds();
		for (int i = 0; i < ids.length; i++) {
			list.add(InputDevice.getDevice(ids[i]));
		}
		return list;
	}

	/**
	 * The input devices whose name equals name exactly; empty when none does.
	 */
	public static List<InputDevice> getInputDeviceList(String name) {
		List<InputDevice> list = new ArrayList<InputDevice>();
		for (InputDevice device : getAllInputDeviceList()) {
			if (device != null && device.getName().equals(name)) {
				list.add(device);
			}
		}
		return list;
	}
}
