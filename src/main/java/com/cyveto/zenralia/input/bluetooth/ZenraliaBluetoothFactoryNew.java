/*
 * Finds Bluetooth and other input devices, wraps each in a ZenraliaInputBase subclass and hands it
 * to the current input manager slave through onConnect, ReadyToConnect or onDisconnect. Work comes
 * from three sources: explicit Scan calls, broadcasts for adapter state, ACL connect or disconnect
 * and bonding, and InputManager add or remove callbacks that StartScan registers. Broadcast work
 * is deferred to Timer tasks, and a repeating FindZenralia1Task polls paired devices every five
 * seconds; scans, removals, SPP reconnects and the poll all serialize on objSyncScan. A device's
 * type, looked up by its Bluetooth name through the parent factory, picks HID, special HID or SPP
 * handling, and mScanProtocol and mbIsMustUseSpp decide which of these is tried. The factory must
 * be fetched through getZenraliaBluetoothFactory before use, and StartScan must come before
 * StopScan, which cancels the timers and unregisters both listeners.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.view.InputDevice;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;
import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class ZenraliaBluetoothFactoryNew extends ZenraliaInputDeviceFactory implements InputManager.InputDeviceListener {
    private static final String TAG = ZenraliaBluetoothFactoryNew.class.getSimpleName();
    /**
     * Connection tag stored in mConnection and passed to every Init call below, so all devices
     * created here report the same connection kind.
     */
    private final String CONNECTION = "bluetooth";
    /**
     * Compared with InputDevice.getName() by exact equality to pick the Zenralia5 handler;
     * ScanOtherInputDevice also adds it to the keyboard whitelist.
     */
    private final String ZENRALIA_5_KEYBOARD = "zenralia5_BL";
	/**
	 * Set by the constructor and by getZenraliaBluetoothFactory; every caller shares this one
	 * instance.
	 */
	private static ZenraliaBluetoothFactoryNew mFactory = null;
	/**
	 * Target of all connect and disconnect calls; null until getZenraliaBluetoothFactory runs, and
	 * that method replaces it on every call.
	 */
	private ZenraliaInputManagerBaseClass mManager = null;
    /**
     * Lock that serializes all scans, removals, SPP reconnects and the periodic Zenralia1 task,
     * whether they run on timer threads or the caller's thread.
     */
    private Object objSyncScan = new Object();
    // 1: HID then SPP, 2: HID only, 3: SPP only
    private int mScanProtocol = 1;
    /**
     * Timer for the deferred scan after a bonded peripheral connects; read and replaced only while
     * holding mSyncTimerScan.
     */
    Timer mTimerScanOnBluetoothMsg = null;
    Object mSyncTimerScan = new Object();
    /**
     * Adapter state passed to the manager on the first FindZenralia1Task run; Scan overwrites it
     * with the live state when an adapter exists, otherwise STATE_ON stays.
     */
    int mBluetoothState = BluetoothAdapter.STATE_ON;



    /**
     * Runs on the main thread for each registered broadcast; device add and remove work is handed
     * to Timer threads rather than run here.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            switch (action) {
            // handle adapter state change (bluetooth on/off)
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BluetoothAdapter: " + action + " - new state"
                            + state);

                    setBluetoothState(state);
                    
                    break;
                }
                
                case BluetoothDevice.ACTION_ACL_CONNECTED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = device.getBondState();
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_CONNECTED: " + device.getName() + device.getAddress() + " : " + bondState);

                    // Only bonded devices start a scan; a bond that completes later arrives as
                    // ACTION_BOND_STATE_CHANGED below and reaches the same method.
                    if(bondState == BluetoothDevice.BOND_BONDED) {
                        onBluetoothDeviceConnect(device);
                    }
                    
                    break;
                }
                
                // BluetoothDevice work with disconnection
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = device.getBondState();
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_DISCONNECTED: " + device.getName() + device.getAddress() + " : " + bondState);
                    
                    // BOND_BONDING is the only bond state left out, so a device that is
                    // mid-pairing is not removed.
                    if(bondState == BluetoothDevice.BOND_NONE || bondState == BluetoothDevice.BOND_BONDED) {

                        ZenraliaSDK.LogTrace(TAG + " RemoveDevice: " + device.getName() + device.getAddress());
                        // Each disconnect gets its own timer; the task cancels that timer at the
                        // end of its first run, so the 1000 ms period never produces a second run.
                        Timer timer = new Timer();
                        // the task removes the device from the connected list
                        timer.schedule(new FindJoyStickTask(timer, device, false, mbIsMustUseSpp), 0, 1000);
                    }
                    
                    break;
                }

                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = device.getBondState();
                    ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BOND_STATE_CHANGED: " + device.getName() + device.getAddress() + " : " + bondState);
                    
                    switch (bondState) {
                        // A completed bond is treated like an ACL connect, so the same
                        // peripheral-class check and timer gate apply.
                        case BluetoothDevice.BOND_BONDED: {

                            ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BOND_STATE_CHANGED: " + device.getName() + device.getAddress() + " : " + bondState);

                            onBluetoothDeviceConnect(device);
                        }
                            break;
                    }
                    
                    break;
                }

                // not used
                case BluetoothDevice.ACTION_CLASS_CHANGED: {

                    break;
                }

                default: {
                    break;
                }
            }
        }
    };
    /**
     * Tracks receiver registration so register and unregister each happen once per StartScan and
     * StopScan pair.
     */
    boolean isRegisterJoyStickReceiver = false;
    boolean isScanning = false;
    private Activity mActivity;
    /**
     * Names of built-in HID input devices; when any of them is present TestIsMustUseSpp returns
     * true and HID connects go through ConnectZenraliaOnSpecial instead of matching by the
     * Bluetooth name.
     */
    final String[] badBluetoothNameList = {"MTK BT HID", "Broadcom Bluetooth HID"};
    /**
     * Cached TestIsMustUseSpp result, refreshed before each connect pass by
     * onBluetoothDeviceConnect, ScanHID and ScanHIDandSpp; ConnectZenralia3and4HID and
     * ConnectDeviceHID read it.
     */
    boolean               mbIsMustUseSpp = false;
	/**
	 * May be null on hardware without Bluetooth; each scan method then only re-fetches it and
	 * skips paired devices for that call.
	 */
	private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Repeating Zenralia1 poll timer; created lazily by _Scan and cancelled and cleared by
	 * StopScan.
	 */
	Timer				mTimerFindZenralia1 = null;

    /**
     * Private; instances come from getZenraliaBluetoothFactory, and the assignment here makes
     * mFactory point at the newest one.
     */
    private ZenraliaBluetoothFactoryNew() {
        mFactory = this;
        mConnection = CONNECTION;
    }

    /**
     * Synchronized on the factory because it is called from the broadcast receiver and from the
     * Zenralia1 timer thread.
     */
    synchronized  void setBluetoothState(int state) {
        // mManager is set only by getZenraliaBluetoothFactory; before that call it is null.
        mManager.onBluetoothAdapterStateChanged(state);
    }
    
    
    /**
     * Schedules one deferred ScanHIDandSpp for a newly connected peripheral-class device. The
     * delay depends on mScanProtocol: 5000 ms for protocol 1, 500 ms for protocol 3; protocol 2
     * creates the timer but schedules no task, and for it HID devices are picked up through
     * onInputDeviceAdded.
     */
    void onBluetoothDeviceConnect(BluetoothDevice bluetoothDevice) {

        // Keyboards, pointing devices and game controllers report the PERIPHERAL major class;
        // other classes such as audio devices are ignored here.
        if (bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL) {

            synchronized (mSyncTimerScan) {
                ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");

                // A new timer and task are created only while the field is null; the task cancels
                // the timer but leaves the field set, and only StopScan clears it, so until then
                // further connect events schedule nothing.
                if(mTimerScanOnBluetoothMsg == null) {

                    mTimerScanOnBluetoothMsg = new Timer();

                    // Computed here under the timer lock; ScanHIDandSpp recomputes it when the
                    // task actually runs.
                    mbIsMustUseSpp = TestIsMustUseSpp();

                    switch (mScanProtocol) {
                        case 1:
                            mTimerScanOnBluetoothMsg.schedule(new FindJoyStickTask(mTimerScanOnBluetoothMsg, bluetoothDevice, true, mbIsMustUseSpp), 5000);
                            break;

                        case 3:
                            mTimerScanOnBluetoothMsg.schedule(new FindJoyStickTask(mTimerScanOnBluetoothMsg, bluetoothDevice, true, mbIsMustUseSpp), 500);
                            break;
                    }

                    ZenraliaSDK.LogTrace(TAG + "<<<<<<<<");
                }
            }
        }
    }
    
    /**
     * Returns the single shared factory, creating it on first use, and rebinds mManager to the
     * current manager slave on every call.
     */
    public static ZenraliaBluetoothFactoryNew getZenraliaBluetoothFactory() {
		if (mFactory == null) {
            mFactory = new ZenraliaBluetoothFactoryNew();
        } 
        
		mFactory.mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
		
		return mFactory;
	}
	
	/**
	 * One-shot task that adds or removes a single Bluetooth device on a timer thread; it holds the
	 * Timer it is scheduled on and cancels it when done.
	 */
	public class FindJoyStickTask extends TimerTask {
		private BluetoothDevice mDevice = null;
		private Timer mTimer = null;
		private boolean mIsAdd = true;
		
		public FindJoyStickTask(Timer timer, BluetoothDevice bluetoothDevice, boolean bIsAdd, boolean bPorxyBuildInHID) {
			mTimer = timer;
			mDevice = bluetoothDevice;
			mIsAdd = bIsAdd;
		}
		
		@Override
		public void run() {
			ZenraliaSDK.LogTrace(TAG);
			
	    	// Held across the whole add or remove so it cannot overlap a Scan, ScanHID,
	    	// ReconnectSpp or Zenralia1 poll.
	    	synchronized (objSyncScan) {
	    		ZenraliaSDK.LogTrace(TAG + "in objSyncScan");
	    		try {
	    			if (mIsAdd) {
                        ZenraliaSDK.LogTrace(TAG + " FindJoyStickTask: " + mDevice.getName() + mDevice.getAddress());
	    				ScanHIDandSpp(mDevice, mDevice.getName());	
	    			} else {
                        ZenraliaSDK.LogTrace(TAG + "in objSyncScan");
	    				RemoveDevice(mDevice);
	    			}
	    			
				} catch (Exception e) {
					ZenraliaSDK.LogError(e.toString());
				}

				// Runs even after an exception, so a failed scan still releases its timer thread.
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
				mDevice = null;
			}

			ZenraliaSDK.LogTrace(TAG);
		}
	}
	
	/**
	 * Disconnects by the unique name derived from the BluetoothDevice; a device not registered
	 * under that name is left alone.
	 */
	protected void RemoveDevice(BluetoothDevice device) {
        ZenraliaSDK.LogTrace(TAG + " RemoveDevice:>>>>>" + device.getName() + device.getAddress());

        String detailName;
        detailName =  ZenraliaInputDeviceHelper.getUniqueName(device);

        if (mManager.IsConnected(detailName)) {

            ZenraliaSDK.LogTrace(TAG + " Remove Device from list " + device.getName() + device.getAddress());

            mManager.onDisconnect(detailName);
        }
        ZenraliaSDK.LogTrace(TAG + " RemoveDevice:<<<<<" + device.getName() + device.getAddress());
    }

    /**
     * Guarded by isRegisterJoyStickReceiver so repeated StartScan calls register the receiver
     * once.
     */
    private void RegisterJoyStickReceiver(Activity activity) {
        
        if (!isRegisterJoyStickReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);

            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); //BT enable/disable, etc.

            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);             //connect, from disconnected only
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);          //disconnect, from connected only
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);  //disconnect request by other entities (javaapp, connected only)

            activity.registerReceiver(receiver, intentFilter);
            
            isRegisterJoyStickReceiver = true;
        }
        
    }

	/**
	 * Entry point from onInputDeviceAdded; always returns true whatever was found.
	 */
	boolean ScanHID(int deviceId) {
		
		synchronized(objSyncScan) {
			// SPP-only protocol does not scan HID devices
			if (3 != mScanProtocol) {
                mbIsMustUseSpp = TestIsMustUseSpp();
                _ScanHID(deviceId);
			} 
		}

		return true;
	}
	
	/**
	 * Connects the system input device with the given id if its sources mark it as a joystick,
	 * gamepad or keyboard; returns true only when the manager accepted a new device. Unlike
	 * ScanOtherInputDevice, a keyboard source passes here without the whitelist or blacklist
	 * checks.
	 */
	boolean ScanHIDDevice(int deviceId) {
		boolean bRet = false;

        List<InputDevice> inputDeviceList = ZenraliaInputDeviceHelper.getAllInputDeviceList();
        
        for (InputDevice inputDevice : inputDeviceList) {
        	
			if (inputDevice == null) {
				continue;
			}
            
            int source = inputDevice.getSources();
            
            if ((((source&InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) 
            		|| (((source&InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD))
            		|| ((source&InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD
            	    || (source&InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK)) && inputDevice.getId() == deviceId) {
            	
                String detailName;
                detailName =  ZenraliaInputDeviceHelper.getUniqueName(inputDevice);

                // An already registered device is skipped, so it yields false rather than true.
                if (mManager.IsConnected(detailName)) {
                    continue;
                }

                ZenraliaInputBase joystick = null;

                // The Zenralia5 keyboard gets its own handler; every other match is treated as a
                // general HID device.
                if (ZENRALIA_5_KEYBOARD.equals(inputDevice.getName())) {
                    joystick = new Zenralia5();
                } else {
                    joystick = new ZenraliaHIDGeneral();
                }

                joystick.setType(ZenraliaInputBase.TYPE_HID);
                joystick.HidID = inputDevice.getId();
                joystick.Init(inputDevice.getName(), detailName, CONNECTION, inputDevice);
                
                // The first accepted device ends the scan; a refused one lets the loop continue,
                // though only one id can match.
                if (mManager.onConnect(joystick)) {
                    ZenraliaSDK.LogTrace(TAG + "<<<<<<" + "mManager.onConnect" + detailName);
                    bRet = true;
                    return bRet;
                }
            }
        }
        
        return bRet;
	}

	/**
	 * An unknown name falls back to a ZenraliaBluetoothHID, which decides the branch by its own
	 * device type. Type 1 and unlisted types return false.
	 */
	boolean ScanHIDDevice(BluetoothDevice bluetoothDevice) {
		boolean bRet = true;
		
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		
		if (null == bluetoothDevice) {
			bRet = false;
			ZenraliaSDK.LogTrace(TAG + "<<<<<<<" + "null == bluetoothDevice");
			return bRet;
		}
		
		ZenraliaInputBase myDevice = null;
		// Lookup is by the Bluetooth name; a null result falls through to the generic handler
		// below.
		myDevice = super.GetDevice(bluetoothDevice.getName());
		
		
		if (null == myDevice) {
			myDevice = new ZenraliaBluetoothHID();
		}

		switch (myDevice.mDeviceType) {
		case 3:
		case 4:
			ZenraliaSDK.LogTrace(TAG + " DEVICE_TYPE_ZENRALIA3 or DEVICE_TYPE_ZENRALIA4");
			bRet = ConnectZenralia3and4HID(myDevice, bluetoothDevice);
			break;
			
		case 2:
			ZenraliaSDK.LogTrace(TAG + " DEVICE_TYPE_ZENRALIA2");
			bRet = ConnectZenralia2(myDevice, bluetoothDevice);
			break;
			
		case 99:
			ZenraliaSDK.LogTrace(TAG + " DEVICE_TYPE_HID_SPECIAL");
			bRet = ConnectHIDSpecial(myDevice, bluetoothDevice);
			break;
			
		case 100:
			ZenraliaSDK.LogTrace(TAG + " DEVICE_TYPE_BLUETOOTH_GENERAL");
			bRet = ConnectHIDBluetoothGeneral(myDevice, bluetoothDevice);
			break;

		default:
			bRet = false;
			break;
		}
		
		return bRet;
	}
	
	/**
	 * Used by ReconnectSpp; unlike the HID scan, an unknown name returns false instead of falling
	 * back to a generic handler, and known types other than 3 and 4 also return false.
	 */
	boolean ScanSpp(BluetoothDevice bluetoothDevice) {
		boolean bRet = false;
		
		
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
	    
		if (null == bluetoothDevice) {
			bRet = false;
			ZenraliaSDK.LogTrace(TAG + ">>>>>>>>" + "null == bluetoothDevice");
			return bRet;
		}
		
		 
		
		ZenraliaInputBase myDevice = null;
		myDevice = super.GetDevice(bluetoothDevice.getName());
		
		if (null == myDevice) {
			bRet = false;
			ZenraliaSDK.LogTrace(TAG + ">>>>>>>>" + "myDevice == null");
			return bRet;
		}
		
		// only Zenralia3 and Zenralia4 support SPP
		switch (myDevice.mDeviceType) {
		case 3:
		case 4:
			bRet = ConnectZenralia3and4Spp(myDevice, bluetoothDevice);
			break;

		default:
			break;
		}

		ZenraliaSDK.LogTrace(TAG + "<<<<<<");
		
		return bRet;
	}

    /**
     * Names are tried in badBluetoothNameList order, and a name with zero or several matching
     * input devices is skipped. Example: if "MTK BT HID" matches one input device with id 7, base
     * gets HidID 7 and that device's unique name; the onConnect result is returned if true,
     * otherwise the next name is tried.
     */
    boolean ConnectZenraliaOnSpecial(ZenraliaInputBase base, BluetoothDevice bluetoothDevice) {
        boolean bRet = false;

        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");

        String detailName = null;

        for (String name : badBluetoothNameList) {

            List<InputDevice> inputDeviceList = ZenraliaInputDeviceHelper.getInputDeviceList(name);


            if (inputDeviceList.size() == 1) {
                detailName =  ZenraliaInputDeviceHelper.getUniqueName(inputDeviceList.get(0));

                // Already connected counts as success, so repeated scans report true without
                // reconnecting.
                if (mManager.IsConnected(detailName)) {
                    bRet = true;
                    ZenraliaSDK.LogTrace(TAG + "<<<<<<" + "mManager.IsConnected " + bRet);
                    return bRet;
                }

                base.setType(ZenraliaInputBase.TYPE_HID);
                base.HidID = inputDeviceList.get(0).getId();
                base.Init(inputDeviceList.get(0).getName(), detailName, CONNECTION, inputDeviceList.get(0));

                bRet = mManager.onConnect(base);

                if (bRet) {
                    ZenraliaSDK.LogTrace(TAG + "<<<<<<" + "mManager.onConnect" + detailName);
                    return bRet;
                }
            }
        }

        ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");

        return bRet;
    }

	/**
	 * Matches the Bluetooth device to system input devices by its name and connects only the first
	 * non-null match. Returns true when that match is already connected or the manager accepts it,
	 * and false when no input device carries the name.
	 */
	boolean ConnectZenraliaHID(ZenraliaInputBase base, BluetoothDevice bluetoothDevice) {
        boolean bRet = false;

        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");

        String detailName = null;
        List<InputDevice> inputDeviceList = ZenraliaInputDeviceHelper.getInputDeviceList(bluetoothDevice.getName());

        for (InputDevice inputDevice : inputDeviceList) {
			if (inputDevice == null) {
				continue;
			}

            detailName =  ZenraliaInputDeviceHelper.getUniqueName(inputDevice);


            ZenraliaSDK.LogTrace(TAG + " begin to connect device:" + detailName);

			// Uses the unqualified IsConnected here, not mManager.IsConnected as the other scan
			// paths do.
			if (!IsConnected(detailName)) {
                ZenraliaSDK.LogTrace(TAG + " device:" + detailName + "not in the list");
				base.setType(ZenraliaInputBase.TYPE_HID);

                base.HidID = inputDevice.getId();

                base.Init(inputDevice.getName(), detailName, CONNECTION, inputDevice);

				bRet = mManager.onConnect(base);
			} else {
				bRet = true;
			}

            // Returning inside the loop means later input devices with the same name are never
            // tried.
            return bRet;
        }

        ZenraliaSDK.LogTrace(TAG + "<<<<<<");

        return bRet;
    }
	
	boolean ConnectZenralia3and4HID(ZenraliaInputBase base, BluetoothDevice bluetoothDevice) {
		boolean bRet = false;
		
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		
		// Relies on mbIsMustUseSpp having been refreshed earlier on the caller's path.
		if (mbIsMustUseSpp) {
			ZenraliaSDK.LogTrace(TAG + " MustUseSpp " + mbIsMustUseSpp);
			bRet = ConnectZenraliaOnSpecial(base, bluetoothDevice);
		} else {
			ZenraliaSDK.LogTrace(TAG + " MustUseSpp " + mbIsMustUseSpp);
			bRet = ConnectZenraliaHID(base, bluetoothDevice);
		}
		
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
		
		return bRet;
	}
	
	/**
	 * Registers the device for a private SPP link instead of connecting it now: ReadyToConnect
	 * hands it to the manager, and the result is always true, even when the device was already
	 * connected.
	 */
	boolean ConnectZenralia3and4Spp(ZenraliaInputBase base, BluetoothDevice bluetoothDevice) {
		boolean bRet = true;
		
		
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		String detailName = null;

        detailName =  ZenraliaInputDeviceHelper.getUniqueName(bluetoothDevice);

        ZenraliaSDK.LogTrace(TAG + " unique name is " + detailName);

		
		if (!IsConnected(detailName)) {
			base.setType(ZenraliaInputBase.TYPE_PRIVATE);
			base.Init(bluetoothDevice.getName(), detailName, CONNECTION, bluetoothDevice);
			mManager.ReadyToConnect(base);
		}
		
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
		
		return bRet;
	}
	
	/**
	 * The protocol decides the order: 1 tries HID first and falls back to SPP only when HID
	 * returns false, 2 is HID only, 3 is SPP only, and any other value returns false without
	 * connecting. Example: with protocol 1, mbIsMustUseSpp false and no input device named after
	 * the controller, ConnectZenraliaHID returns false, so ConnectZenralia3and4Spp runs and
	 * returns true.
	 */
	boolean ConnectZenralia3and4(ZenraliaInputBase base, BluetoothDevice bluetoothDevice) {
		boolean bRet = true;

		switch (mScanProtocol) {
		case 3:
			bRet = ConnectZenralia3and4Spp(base, bluetoothDevice);
			break;
		
		case 1:
			bRet = ConnectZenralia3and4HID(base, bluetoothDevice);
			if (!bRet) {
				bRet = ConnectZenralia3and4Spp(base, bluetoothDevice);
			}
			
			break;
			
		case 2:
			bRet = ConnectZenralia3and4HID(base, bluetoothDevice);
			break;

		default:
			bRet = false;
			break;
		}
		
		return bRet;
	}
	
	boolean ConnectZenralia3(ZenraliaInputBase base, BluetoothDevice bluetoothDevice) {
		return ConnectZenralia3and4(base, bluetoothDevice);
	}
	
	boolean ConnectZenralia4(ZenraliaInputBase base, BluetoothDevice bluetoothDevice) {
		return ConnectZenralia3and4(base, bluetoothDevice);
	}

	/**
	 * Shared HID path for types 2, 99 and 100; same choice as ConnectZenralia3and4HID but with no
	 * SPP fallback.
	 */
	boolean ConnectDeviceHID(ZenraliaInputBase base, BluetoothDevice bluetoothDevice) {
		
		boolean bRet = true;

		if (mbIsMustUseSpp) {
            bRet = ConnectZenraliaOnSpecial(base, bluetoothDevice);
        } else {
            bRet = ConnectZenraliaHID(base, bluetoothDevice);
        }

		return bRet;
	}
	
	boolean ConnectZenralia2(ZenraliaInputBase base, BluetoothDevice bluetoothDevice) {
		return ConnectDeviceHID(base, bluetoothDevice);
	}
	
	boolean ConnectHIDSpecial(ZenraliaInputBase base, BluetoothDevice bluetoothDevice) {
		return ConnectDeviceHID(base, bluetoothDevice);
	}
	
	boolean ConnectHIDBluetoothGeneral(ZenraliaInputBase base, BluetoothDevice bluetoothDevice) {
		return ConnectDeviceHID(base, bluetoothDevice);
	}
	
	/**
	 * Zenralia1 devices are connected as private links straight through onConnect, with no input
	 * device; the manager's answer is not passed on, so the method reports true whether or not it
	 * accepted the device.
	 */
	boolean ConnectZenralia1(ZenraliaInputBase base, BluetoothDevice bluetoothDevice) {
		boolean bRet = true;
		String detailName = null;
		
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		
		detailName =  ZenraliaInputDeviceHelper.getUniqueName(bluetoothDevice);
		ZenraliaSDK.LogTrace(TAG + " begin to connect device:" + detailName);
		if (!IsConnected(detailName)) {
	    	ZenraliaSDK.LogTrace(TAG + " device:" + detailName + "not in the list");
			base.setType(ZenraliaInputBase.TYPE_PRIVATE);
			base.Init(bluetoothDevice.getName(), detailName, CONNECTION, bluetoothDevice);
			mManager.onConnect(base);
		}
		
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<");
		
		return bRet;
	}

	/**
	 * Returns true as soon as any current system input device's name exactly equals an entry of
	 * badBluetoothNameList, and false when none does.
	 */
	boolean TestIsMustUseSpp() {
		boolean bRet = false;
		
		int[] ids = InputDevice.getDeviceIds();
		
		for (String name : badBluetoothNameList) {

            for (int i = 0; i < ids.length; i++) {

                // getDevice returns null for an id removed since getDeviceIds was read, hence the
                // check.
                InputDevice device = InputDevice.getDevice(ids[i]);

                if (device != null && device.getName().equals(name)) {

                    bRet = true;

                    return bRet;

                }

            }
        }
		
		return bRet;
	}
	
	/**
	 * Main add path for one Bluetooth device, used by the deferred connect task and by _Scan; the
	 * name argument, not bluetoothDevice.getName(), selects the device entry. Types 3 and 4 follow
	 * mScanProtocol, and 2, 99 and 100 take the HID path; type 1 and other types do nothing and
	 * return false, as Zenralia1 devices are handled by the poll task.
	 */
	boolean ScanHIDandSpp(BluetoothDevice bluetoothDevice, String name) {
		boolean bRet = false;
		
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");

        // Refreshed here because the built-in HID devices may have appeared or gone since the flag
        // was last set.
        mbIsMustUseSpp = TestIsMustUseSpp();
		
		ZenraliaInputBase myDevice = null;
		myDevice = super.GetDevice(name);
        
		if (null == myDevice) {
            // Unregistered names get a generic ZenraliaBluetoothHID, whose own type picks the
            // branch below.
            myDevice = new ZenraliaBluetoothHID();
		}
		
		switch (myDevice.mDeviceType) {
		case 3:
			ZenraliaSDK.LogTrace(TAG + " device type:DEVICE_TYPE_ZENRALIA3");
			bRet = ConnectZenralia3(myDevice, bluetoothDevice);
			break;
			
		case 4:
			ZenraliaSDK.LogTrace(TAG + " device type:DEVICE_TYPE_ZENRALIA4");
			bRet = ConnectZenralia4(myDevice, bluetoothDevice);
			break;
			
		case 2:
			ZenraliaSDK.LogTrace(TAG + " device type:DEVICE_TYPE_ZENRALIA2");
			bRet = ConnectZenralia2(myDevice, bluetoothDevice);
			break;
			
		case 99:
			ZenraliaSDK.LogTrace(TAG + " device type:DEVICE_TYPE_HID_SPECIAL");
			bRet = ConnectHIDSpecial(myDevice, bluetoothDevice);
			break;
			
		case 100:
			ZenraliaSDK.LogTrace(TAG + " device type:DEVICE_TYPE_BLUETOOTH_GENERAL");
			bRet = ConnectHIDBluetoothGeneral(myDevice, bluetoothDevice);
			break;

		default:
			break;
		}
		
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<");

		return bRet;
	}
	
	// connects the device if it is a known Zenralia1 device
	boolean _ScanZenralia1(BluetoothDevice bluetoothDevice) {
		// Returns true only for a known device of type 1; ConnectZenralia1 itself always reports
		// true.
		boolean bRet = true;
		
		ZenraliaInputBase myDevice = null;
		myDevice = super.GetDevice(bluetoothDevice.getName());

		if ( null != myDevice ) {
			if ( myDevice.mDeviceType == 1 ) {
				bRet = ConnectZenralia1(myDevice, bluetoothDevice);
			} else {
				bRet = false;
			}
		} else {
			bRet = false;
		}
		

		return bRet;
	}
	
	/**
	 * Called from FindZenralia1Task every five seconds and tries every bonded device, with no
	 * major-class filter, as a Zenralia1 device. With the adapter off nothing happens; with no
	 * adapter the lookup is retried for the next run.
	 */
	void ScanZenralia1() {
		if (null != mAdapter) {
			if (mAdapter.isEnabled()) {
				
				// Get a set of currently paired devices
				Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
				
    			for (BluetoothDevice bluetoothDevice : pairedDevices) 
    			{
    				if (null != pairedDevices) { 
    					_ScanZenralia1(bluetoothDevice);
    				} 
    			}
				
			}
		} else {
			mAdapter = BluetoothAdapter.getDefaultAdapter();
		}
	}

    /**
     *
     * @return
     *  If this device has usb inputDeviceList attach to the usb hub or usb slot, return true;
     *  If nothing return false;
     */
	private boolean isHaveUSBDevice() {
		boolean bRet = false;
		
		
		// Any exception from the service lookup or device list, such as a null manager, is
		// reported as no USB device.
		try {
			
			// mActivity is set by StartScan; before that, no USB check is made and false is
			// returned.
			if (null == mActivity) {
                return false;
            }
       
			UsbManager manager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
			
            if (deviceList.size() != 0) {
				bRet = true;
			}
		
		} catch (Exception e) {
			bRet = false;
		}
		
		
		return bRet;
	}
	
	/**
	 * Scans paired peripherals, then all other input devices, then starts the Zenralia1 poll. Each
	 * call adds another repeating task to the same timer (first after 500 ms, then every 5000 ms);
	 * StopScan cancels them all.
	 */
	public void _Scan()  {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		
		if (null != mAdapter) {
			if (mAdapter.isEnabled()) {
				
				// Get a set of currently paired devices
				Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
				
    			for (BluetoothDevice bluetoothDevice : pairedDevices) 
    			{
    				// Only peripheral-class bonded devices are scanned here; devices of other
    				// classes can still be reached by the Zenralia1 poll, which has no class
    				// filter.
    				if (null != pairedDevices && bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL) { 
    					String name = bluetoothDevice.getName();
    							  
    							  ZenraliaSDK.LogTrace(TAG + " _Scan Device:" + name + "  " + bluetoothDevice.getBluetoothClass().getMajorDeviceClass());
                                    Log.e(TAG, " _Scan Device:" + name + "  " + bluetoothDevice.getBluetoothClass().getMajorDeviceClass());
    					ScanHIDandSpp(bluetoothDevice, name);
    				} 
    			}
				
			}
		} else {
			mAdapter = BluetoothAdapter.getDefaultAdapter();
		}
        
        // Runs even when Bluetooth is off or missing, so wired or built-in controllers are still
        // found.
        ScanOtherInputDevice();

		if(mTimerFindZenralia1 == null) {
			mTimerFindZenralia1 = new Timer();
		}
		
		mTimerFindZenralia1.schedule(new FindZenralia1Task(), 500, 5000);
		
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
	}

    /**
     * Reads the blacklist from ZenraliaSDK.GetEliminateBuiltin as a JSON array string and turns
     * each element into its string form. Example: ["Virtual","Touch"] gives {"Virtual","Touch"}
     * and an empty array gives an empty array; a malformed string makes parsing throw, so null is
     * returned and no blacklist is applied.
     */
    String []getUselessInputDeviceNames() {

        String[]  uselessInputDeviceNames = null;
        String devices = ZenraliaSDK.GetEliminateBuiltin();
        try {


            JSONArray myJsonArray = new JSONArray(devices);

            uselessInputDeviceNames = new String[myJsonArray.length()];

            for (int i = 0; i < myJsonArray.length(); i++) {
                uselessInputDeviceNames[i] = myJsonArray.get(i).toString();
            }

        } catch (Exception e) {
            uselessInputDeviceNames = null;
        }

        return uselessInputDeviceNames;
    }

    /**
     * Connects every present input device that is a joystick or gamepad, or a keyboard whose exact
     * name is on the whitelist, unless its name contains a blacklist entry or it is already
     * connected. Example: a keyboard-only device named "Virtual Keypad" is skipped unless
     * whitelisted, and a gamepad whose name contains a blacklist entry "Virtual" is skipped too.
     */
    void ScanOtherInputDevice() {

        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");

        List<InputDevice> inputDeviceList = ZenraliaInputDeviceHelper.getAllInputDeviceList();

        String detailName = null;

        String []uselessInputDeviceNames = getUselessInputDeviceNames();

        boolean isZenralia5 = false;

        ArrayList<String> keyboardList = ZenraliaInputConfig.getZenraliaInputConfig().keyboardWhitelist;
        // Adds the Zenralia5 name so that keyboard passes the whitelist check below.
        keyboardList.add(ZENRALIA_5_KEYBOARD);

        for (InputDevice inputDevice : inputDeviceList) 
        {
        	if (inputDevice == null) {
				continue;
			}
            
            int source = inputDevice.getSources();

            // Devices with a joystick, gamepad or joystick-class source skip the whitelist check
            // entirely.
            if ((((source&InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
                    || (((source&InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD))
                    || (((source&InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK))) == false) {
                boolean bIsWhitelist = false;

                // keyboards are accepted only when whitelisted
                for (String s: keyboardList) {
                    if (s.equals(inputDevice.getName()) && (source&InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
                        bIsWhitelist = true;
                        break;
                    }
                }

                if (bIsWhitelist == false) {
                    continue;
                }
            }

                    // Set on every pass so one Zenralia5 match does not carry over to the next
                    // device.
                    if(ZENRALIA_5_KEYBOARD.equals(inputDevice.getName())) {
                        isZenralia5 = true;
                    } else {
                        isZenralia5 = false;
                    }

                    if (uselessInputDeviceNames != null) {
                        boolean isDeviceBlackListed = false;

                        for(String name:uselessInputDeviceNames) {
                            // use contains not equals, the record name is sub string of device name
                            if (inputDevice.getName().contains(name)) {
                                isDeviceBlackListed = true;
                                break;
                            }
                        }

                        // skip kind of device
                        if (isDeviceBlackListed) {
                            continue;
                        }
                    }

                    detailName =  ZenraliaInputDeviceHelper.getUniqueName(inputDevice);

                    // Already connected devices are left untouched, so repeated scans do not
                    // create duplicates in the manager.
                    if (!mManager.IsConnected(detailName)) {
                        ZenraliaInputBase joystick = null;

                        if (isZenralia5) {
                            joystick = new Zenralia5();
                        } else {
                            joystick = new ZenraliaHIDGeneral();
                        }

                        joystick.setType(ZenraliaInputBase.TYPE_HID);
                        joystick.HidID = inputDevice.getId();
                        joystick.Init(inputDevice.getName(), detailName, CONNECTION, inputDevice);

                        // A refused device only goes unlogged; the loop continues with the next
                        // device either way.
                        if (mManager.onConnect(joystick)) {
                            ZenraliaSDK.LogTrace(TAG + "<<<<<<" + "mManager.onConnect" + detailName);
                        }
                    }
        }

        ZenraliaSDK.LogTrace(TAG + "<<<<<<<");

    }

	
	/**
	 * Tries each bonded peripheral through its registered device type, then falls back to matching
	 * the system input device id. bHaveHIDDevice is overwritten per device, so the fallback runs
	 * when the last peripheral checked did not connect, or when Bluetooth is off, missing or has
	 * no bonded peripherals.
	 */
	public void _ScanHID(int deviceId)  {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
			boolean bHaveHIDDevice = false;
			if (null != mAdapter) {
				if (mAdapter.isEnabled()) {
                    
					// Get a set of currently paired devices
					Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();

	    			for (BluetoothDevice bluetoothDevice : pairedDevices) 
	    			{
	    				if (null != pairedDevices && bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL) { 
                            ZenraliaSDK.LogTrace(TAG + " BluetoothDevice:" + bluetoothDevice.getName());
	    					bHaveHIDDevice = ScanHIDDevice(bluetoothDevice);
	    				} 
	    			}
					
				}
			} else {
				mAdapter = BluetoothAdapter.getDefaultAdapter();
				ZenraliaSDK.LogTrace(TAG + " mAdapter = null");
			}

			if (!bHaveHIDDevice) {
				// scan by the system input device id
				ScanHIDDevice(deviceId);
			}
			
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
	}
	
	@Override
	public void Scan() {
        // Read before taking the lock; FindZenralia1Task passes this value to the manager on its
        // first run. With no adapter the value is left as it was.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null != adapter) {
            mBluetoothState = adapter.getState();
        }

		synchronized (objSyncScan) {
			_Scan();
		}
	}

	@Override
	public void StartScan(Activity activity) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		
		isScanning = true;

        mActivity = activity;


		// A failure here is only logged, so the receiver may end up registered while the input
		// listener is not.
		try {
			RegisterJoyStickReceiver(mActivity);

			// register input device listener
			InputManager im = (InputManager) mActivity.getSystemService(Context.INPUT_SERVICE);
			
	        if (null != im) {
				im.registerInputDeviceListener(this, null);
			}
			
		} catch (Exception e){
            ZenraliaSDK.LogError(TAG + " " +e.toString());
		}
		
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
	}

	@Override
	public void StopScan(Activity activity) {
        synchronized (mSyncTimerScan) {
            if (mTimerScanOnBluetoothMsg != null) {
                mTimerScanOnBluetoothMsg.cancel();
                mTimerScanOnBluetoothMsg.purge();
                mTimerScanOnBluetoothMsg = null;
            }
        }

        ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");

        if(mTimerFindZenralia1 != null) {
			mTimerFindZenralia1.cancel();
			mTimerFindZenralia1.purge();
			mTimerFindZenralia1 = null;
		}
		
        isScanning = false; 
        
        if (isRegisterJoyStickReceiver) {
            UnregisterJoyStickReceiver(mActivity);
            isRegisterJoyStickReceiver = false;
        }
		
			
		
		if (null != mActivity) {
			InputManager im = (InputManager) mActivity.getSystemService(Context.INPUT_SERVICE);
			
	        if (null != im) {
				im.unregisterInputDeviceListener(this);
			}		
		}
		
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
	}
	
	/**
	 * Exceptions from unregisterReceiver, such as for a receiver that is not registered, are
	 * swallowed.
	 */
	private void UnregisterJoyStickReceiver(Activity activity) {
        if (isRegisterJoyStickReceiver) {
        	try {
                activity.unregisterReceiver(receiver);
                isRegisterJoyStickReceiver = false;
			} catch (Exception e) {

			}
        }
    }
	
	/**
	 * Disconnects by system input device id, the counterpart of ScanHIDDevice(int); it does not
	 * take objSyncScan.
	 */
	void RemoveHIDDevice(int deviceId) {
		mManager.onDisconnect(deviceId);
	}

	// when system call device added, job is scan input device list to give it
    @Override
    public void onInputDeviceAdded(int deviceId) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        Log.d("ZenraliaBluetoothFactoryNew", "onInputDeviceAdded" + deviceId);
        ZenraliaSDK.LogTrace("onInputDeviceAdded id:" + deviceId);
        
        ScanHID(deviceId);
        
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        Log.d("ZenraliaBluetoothFactoryNew", "onInputDeviceChanged" + deviceId);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
        Log.d("ZenraliaBluetoothFactoryNew", "onInputDeviceRemoved" + deviceId);
        ZenraliaSDK.LogTrace("onInputDeviceRemoved id:" + deviceId);
        
        RemoveHIDDevice(deviceId);
        
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
    }

	@Override
	public void ReconnectSpp(Activity activity) {
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		
		synchronized (objSyncScan) {
			if (null != mAdapter) {
				if (mAdapter.isEnabled()) {
					
					// Get a set of currently paired devices
					Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
					
	    			for (BluetoothDevice bluetoothDevice : pairedDevices) 
	    			{
	    				if (null != pairedDevices) { 
	    					ScanSpp(bluetoothDevice);
	    				} 
	    			}
					
				}
			} else {
				mAdapter = BluetoothAdapter.getDefaultAdapter();
			}
			
			ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
		}
		
		
	}
	
	/**
	 * Periodic task run by mTimerFindZenralia1. On its first run it reports the adapter state saved
	 * by Scan, then scans paired devices for Zenralia1 each time.
	 */
	public class FindZenralia1Task extends TimerTask {
		@Override
		public void run() 
		{
	    	// Taking the scan lock means a poll that fires during a long scan waits for it instead
	    	// of running alongside.
	    	synchronized (objSyncScan) {
	    		
	    		// Exceptions are caught so one failure does not end the repeating schedule; an
	    		// uncaught one would end the Timer thread and with it every task on that timer.
	    		try {
                    if (!bBluetoothStateReported) {
                        setBluetoothState(mBluetoothState);
                        bBluetoothStateReported = true;
                    }

					ScanZenralia1();
				} catch (Exception e) {

                    ZenraliaSDK.LogError(e.toString());
				}
	    		
			}
		}
	}

    /**
     * Never reset in this class, so the state report in FindZenralia1Task happens once per factory
     * instance.
     */
    boolean bBluetoothStateReported = false;
}
