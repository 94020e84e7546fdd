package com.cyveto.zenralia.input.bluetooth;

import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

/**
 * The Zenralia5 keyboard controller ("zenralia5_BL"); its key map is the config's "zenralia5_BL"
 * entry.
 */
public class Zenralia5 extends ZenraliaHIDGeneral {
	public Zenralia5() {
		mDeviceType = 6;
	}
}
