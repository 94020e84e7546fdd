/*
 * Shared state and lifecycle for an input device. Init records the names and the manager. Connect
 * loads the configuration with getConfig, calls the subclass's _Connect and sets mState from the
 * result. Disconnect does the same with _Disconnect and maps a failure to STATE_ERROR. Both lock
 * on the instance.
 */
package com.cyveto.zenralia.input.base;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

import java.util.ArrayList;

abstract public class ZenraliaInputBase {
	public static final int TYPE_HID = 0;
	public static final int TYPE_HID_FIRST = 1;
	public static final int TYPE_PRIVATE = 2;

	public static final int STATE_UNCONNECTED = 0;
	public static final int STATE_CONNECTED = 1;
	public static final int STATE_ERROR = 2;

	public static int ZENRALIA_PROTOCOL_NOW = 0;

	public int mState = STATE_UNCONNECTED;

	public int mDeviceType = 0; // input device type

	public String mUniqueName = null; // as name
	public String mDeviceName = null; // device's product name
	
	protected String[] mDeviceNameArray;
	
	public String mConnection = null; // connections

	public int HidID = -1;

	protected int mType = TYPE_HID;
	/**
	 * Set by subclasses and read by isConnected. It is kept apart from mState, which only Connect
	 * and Disconnect change.
	 */
	protected boolean mbIsDeviceConnect = false;

	public int getType() {
		return mType;
	}

	public void setType(int type){
		mType = type;
	}
	
	protected ZenraliaInputManagerBaseClass mManager = null;
	
	protected ZenraliaInputConfig.InputDeviceConfig mInputDeviceConfig = null;
	protected SparseIntArray mKeyMap = null;
	protected ArrayList<AxisTranslation> mAxisTranslationList = null;

	public void Init(String deviceName,String uniqueName,String conn,Object device){
		mUniqueName = uniqueName;
		mDeviceName = deviceName;
		mConnection = conn;
		mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
	}

	protected abstract void _initAxes();

	public boolean Connect() {
		synchronized (this) {
			
			// Loaded on every connect, before _Connect, so the subclass already has mKeyMap and
			// the axis translations.
			getConfig();

			if (_Connect()) {
				mState = STATE_CONNECTED;
			} else {
				mState = STATE_UNCONNECTED;
				return false;
			}
			return true;
		}
	}

	public boolean Disconnect() {
		synchronized (this) {
			if (_Disconnect()) {
				mState = STATE_UNCONNECTED;
			} else {
				mState = STATE_ERROR;
				return false;
			}
			return true;
		}
	}

	protected abstract boolean _Disconnect();

	protected abstract boolean _Connect();

	public boolean isConnected(){
		return mbIsDeviceConnect;
	}
		
	public boolean IsSupported(String productName) {
		// mDeviceNameArray must be filled by a subclass before this is called. Matching is exact
		// and case-sensitive.
		for (String name : mDeviceNameArray) {
			if (name.equals(productName)) {
				return true;
			}
		}

		return false;
	}

	public void onDeviceData(byte[] data) {

	}

	protected void getConfig() {
		ZenraliaInputConfig mic = ZenraliaInputConfig.getZenraliaInputConfig();
		// Types 2, 3, 4, 6 and 99 look up fixed config names; any other type looks up the device's
		// product name.
		switch (mDeviceType) {
		case 2:
			mInputDeviceConfig = mic.getConfig("Zenralia",mConnection);
			mKeyMap = mic.getKeyMap("Zenralia");
			break;

		case 3:
			mInputDeviceConfig =  mic.getConfig("Zenralia3",mConnection);
			mKeyMap = mic.getKeyMap("Zenralia3");
			break;

		case 4:
			mInputDeviceConfig = mic.getConfig("Zenralia4-A",mConnection);
			mKeyMap = mic.getKeyMap("Zenralia4-A");
			break;

		case 6:
			mInputDeviceConfig =  mic.getConfig("zenralia5_BL",mConnection);
			mKeyMap = mic.getKeyMap("zenralia5_BL");
			break;

		case 99:
			mInputDeviceConfig =  mic.getConfig("VR-BOX",mConnection);
			mKeyMap = mic.getKeyMap("VR-BOX");
			break;

		default:
			mInputDeviceConfig = mic.getConfig(mDeviceName,mConnection);
			mKeyMap = mic.getKeyMap(mDeviceName);
			break;
		}

		// Only TYPE_HID (0) falls back to the "*" entry; TYPE_HID_FIRST, TYPE_PRIVATE and other
		// types keep a null config.
		if (null == mInputDeviceConfig && TYPE_HID == mType) {
			mInputDeviceConfig = mic.getConfig("*",mConnection);
			mKeyMap = mic.getKeyMap("*");
		}
		
		// With no config, mAxisTranslationList keeps its previous value, which is null until a
		// config has been found.
		if(mInputDeviceConfig!=null)
			mAxisTranslationList = mInputDeviceConfig.getAxisTranslaotionList();
	}
	

	public abstract boolean dispatchKeyEvent(KeyEvent event);
	public abstract boolean dispatchGenericMotionEvent(MotionEvent event);
	
	/**
	 * Ignores the values by default; ZenraliaBLE overrides this to route values through its axis
	 * translations.
	 */
	public boolean dispatchGenericMotionEvent(int axisCode,float xValue,float yValue,float value){
		return false;
	}
}
