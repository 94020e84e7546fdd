package com.cyveto.zenralia.input.bluetooth;

import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

/**
 * A Bluetooth HID controller the config lists by no other class (DEVICE_TYPE_BLUETOOTH_GENERAL).
 */
public class ZenraliaBluetoothHID extends ZenraliaHIDGeneral {
	public ZenraliaBluetoothHID() {
		mDeviceType = 100;
	}
}
