package com.cyveto.zenralia.input;

import android.app.Activity;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryNew;
import com.cyveto.zenralia.input.overnet.ZenraliaInputDeviceFactoryOverNet;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Entry point of the controller input SDK: add the protocols, Connect with the screen that
 * implements ZenraliaInputCallback, forward its key and motion events, and Disconnect when it
 * pauses.
 */
public class ZenraliaInputManager extends ZenraliaInputManagerBaseClass {
	private static final String TAG = "ZenraliaInputManager";
	public static final String PROTOCOL_BLUETOOTH = "Protocol_Bluetooth";
	public static final String PROTOCOL_OVERNET = "Protocol_Overnet";
	/**
	 * The key/axis map shipped with the app, read when Connect gets no file path.
	 */
	public static final String CONFIG_ASSET = "zenralia_input_config.json";

	private static ZenraliaInputManager mInputManager = null;

	private ArrayList<String> mProtocolList = new ArrayList<String>();
	private ArrayList<ZenraliaInputDeviceFactory> mFactoryList = new ArrayList<ZenraliaInputDeviceFactory>();
	private Activity mActivity = null;
	private boolean mbConfigLoaded = false;
	private boolean mbConnected = false;

	private ZenraliaInputManager() {
	}

	public static synchronized ZenraliaInputManager getZenraliaInputManager() {
		if (mInputManager == null) {
			mInputManager = new ZenraliaInputManager();
		}
		return mInputManager;
	}

	/**
	 * The manager that devices and factories report to.
	 */
	public static ZenraliaInputManagerBaseClass getCurrentZenraliaInputManagerSlave() {
		return getZenraliaInputManager();
	}

	/**
	 * "Protocol_Bluetooth" (HID and gamepads) or "Protocol_Overnet" (UDP controllers). A protocol
	 * already added is left as it is.
	 */
	public void AddProtocal(String protocol) {
		if (mProtocolList.contains(protocol)) {
			return;
		}
		ZenraliaInputDeviceFactory factory = null;
		if (PROTOCOL_BLUETOOTH.equals(protocol)) {
			factory = ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory();
		} else if (PROTOCOL_OVERNET.equals(protocol)) {
			factory = ZenraliaInputDeviceFactoryOverNet.getZenraliaBluetoothFactory();
		}
		if (factory == null) {
			Log.i(TAG, "unknown protocol " + protocol);
			return;
		}
		mProtocolList.add(protocol);
		mFactoryList.add(factory);
	}

	/**
	 * Loads the config once (configPath, or the shipped asset when it is null), then starts every
	 * added factory. act receives the reports when it implements ZenraliaInputCallback.
	 */
	public void Connect(Activity act, String configPath) {
		mActivity = act;
		mContext = act;
		mCallback = (act instanceof ZenraliaInputCallback) ? (ZenraliaInputCallback) act : null;
		if (!mbConfigLoaded) {
			mbConfigLoaded = loadConfig(act, configPath);
		}
		for (ZenraliaInputDeviceFactory factory : mFactoryList) {
			factory.ConfigFactory();
			factory.StartScan(act);
			factory.Scan();
		}
		mbConnected = true;
	}

	private boolean loadConfig(Activity act, String configPath) {
		ZenraliaInputConfig config = ZenraliaInputConfig.getZenraliaInputConfig();
		boolean bRet = false;
		if (configPath != null) {
			bRet = config.LoadMap(configPath, ZenraliaInputConfig.MAPFILE_TYPE_NORMAL);
		} else {
			try {
				bRet = config.LoadMap(act.getAssets().open(CONFIG_ASSET), ZenraliaInputConfig.MAPFILE_TYPE_NORMAL);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "load config " + (configPath != null ? configPath : CONFIG_ASSET) + ": " + bRet);
		return bRet;
	}

	/**
	 * Stops every factory and detaches every device.
	 */
	public void Disconnect() {
		if (!mbConnected) {
			return;
		}
		mbConnected = false;
		for (ZenraliaInputDeviceFactory factory : mFactoryList) {
			factory.StopScan(mActivity);
		}
		ArrayList<String> names;
		synchronized (mDeviceMap) {
			names = new ArrayList<String>(mDeviceMap.keySet());
		}
		for (String name : names) {
			onDisconnect(name);
		}
	}

	private ZenraliaInputBase findDevice(InputDevice inputDevice) {
		if (inputDevice == null) {
			return null;
		}
		return getZenraliaInputDevice(ZenraliaInputDeviceHelper.getUniqueName(inputDevice));
	}

	/**
	 * Returns true when a connected device's callback consumed the key.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		ZenraliaInputBase device = findDevice(event.getDevice());
		if (device == null) {
			return false;
		}
		return device.dispatchKeyEvent(event);
	}

	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		ZenraliaInputBase device = findDevice(event.getDevice());
		if (device == null) {
			return false;
		}
		return device.dispatchGenericMotionEvent(event);
	}
}
