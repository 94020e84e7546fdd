/*
 * Base for input devices reached over Bluetooth Low Energy. setBluetoothDevice opens a GATT
 * connection, and its callback drives the lifecycle. On connect it starts service discovery and
 * calls onConnect; on disconnect it calls onDisonnect and asks the same GATT to reconnect. A
 * successful discovery stores the service list and calls onServicesDiscovered, and characteristic
 * reads and notifications go to onData. Subclasses fill in these empty hooks and feed decoded
 * values into the explicit-value dispatchGenericMotionEvent, which tries the configured axis
 * translations in order.
 */
package com.cyveto.zenralia.input.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public class ZenraliaBLE extends ZenraliaInputBase {
	private static final String TAG = ZenraliaBLE.class.getSimpleName();
	private static boolean IS_CALL_CONNECT = false;
	protected BluetoothDevice mBluetoothDevice;
	protected BluetoothGatt mBluetoothGatt;
	protected List<BluetoothGattService> mBluetoothGattServiceList;

	public ZenraliaBLE() {
		super();
		// A type other than TYPE_HID keeps getConfig from falling back to the "*" entry when no
		// config matches.
		mType = 5;
	}

	@Override
	public void Init(String deviceName, String uiName, String conn, Object device) {
		// The device argument is dropped and null is passed on.
		super.Init(deviceName, uiName, conn, null);
	}

	public void setBluetoothDevice(BluetoothDevice bluetoothDevice){
		this.mBluetoothDevice = bluetoothDevice;
		// Init must have run first so mManager can supply the context. autoConnect is false, so
		// Android tries a direct connection.
		mBluetoothGatt = bluetoothDevice.connectGatt(mManager.getCurrentContext(), false, mGattCallback);
	}
	// Implements callback methods for GATT events that the app cares about. For
	// example,connection change and services discovered.
	protected final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {

			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to GATT server.");

				// Attempts to discover services after successful connection.
				Log.i(TAG, "Attempting to start service discovery:"
						+ mBluetoothGatt.discoverServices());

				// Runs as soon as discovery is requested, before services are known, so
				// mBluetoothGattServiceList may still be empty or stale here.
				onConnect();

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server.");
				onDisonnect();
				// Reconnects on the same BluetoothGatt object instead of opening a new one.
				mBluetoothGatt.connect();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// The list is stored before the hook runs, so onServicesDiscovered can read it.
				mBluetoothGattServiceList = mBluetoothGatt.getServices();

				ZenraliaBLE.this.onServicesDiscovered();
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
				 _Disconnect();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads are dropped without reaching onData.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				onData(characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.w(TAG, "onCharacteristicChanged");
			onData(characteristic);
		}

	};

	/**
	 * Formats each byte as two uppercase hex digits plus a space, so {0x01, (byte)0xAB} gives "01
	 * AB ", with a trailing space. Null or empty input returns null.
	 */
	protected String Bytes2HexString(byte[] b) {
		String ret = null;
		if (b != null && b.length > 0) {
			StringBuilder sb = new StringBuilder(b.length);
			for (byte element : b) {
				sb.append(String.format("%02X ", element));
			}
			ret = sb.toString();
		}
		return ret;
	}

	protected void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}

		mBluetoothGatt.readCharacteristic(characteristic);
	}

	protected void onServicesDiscovered() {

	}

	protected void onData(BluetoothGattCharacteristic characteristic) {

	}
	protected void onConnect(){
		
	}
	protected void onDisonnect(){
		
	}
	@Override
	protected void _initAxes() {

	}
	
	@Override
	protected boolean _Connect() {
		// Only sets the flag; the real link is opened by setBluetoothDevice.
		mbIsDeviceConnect = true;
		return true;
	}

	@Override
	protected boolean _Disconnect() {

		// The GATT is released only while the flag is set, so a second call does nothing.
		if (mbIsDeviceConnect) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
		}

		mbIsDeviceConnect = false;
		return true;
	}

	/**
	 * Reads little-endian: bytes[0] is the low byte. Example: {0x34, 0x12} gives 0x1234 = 4660.
	 * Any length other than 2 gives 0.
	 */
	public static short twobytes2short(byte[] bytes) {
		short result = 0;
		if (bytes.length == 2) {
			// Masking keeps the sign extension of a negative byte from spilling into the high
			// bits.
			short high = (short) (bytes[1] << 8 & 0x0000ff00);
			short low = (short) (bytes[0] & 0x000000ff);
			result = (short) (high | low);
		}
		return result;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return false;
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(int axisCode,float xValue,float yValue,float value){
		boolean tag = false;
		// A device with no config entry has no translations.
		if(mAxisTranslationList == null)
			return tag;
		
		// The first translation that reports handling stops the loop, so list order sets priority.
		for(AxisTranslation at : mAxisTranslationList){
			if(true==at.dispatchGenericMotionEvent(axisCode,xValue,yValue,value,mManager,mUniqueName)){
				tag = true;
				break;
			}
		}
		
		return tag;
	}
}
