/*
 * Keeps one shared list of controller classes read from a JSON map and answers lookups by device
 * name or connection type. LoadMap reads a file path or a stream into a string and passes it to
 * ParseMap. ParseMap picks the array for the running package, or "JoyStickConfig", and reads the
 * section for the requested map type. It adds keyboard whitelist entries, then builds one
 * InputDeviceConfig per class through ReadJoyStickClass. The LoadMap overloads and the getters
 * take syncLoadMap before touching the shared list, but ParseMap called directly does not.
 * getAxisTranslaotionList turns a class's axis entries into translation operators.
 */
package com.cyveto.zenralia.input.base;

import android.util.SparseIntArray;

import com.cyveto.zenralia.input.ZenraliaInputManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenraliaInputConfig {
	/**
	 * Created on the first call to getZenraliaInputConfig and returned by every later call.
	 */
	private static ZenraliaInputConfig mConfig = null;

	public static ZenraliaInputConfig getZenraliaInputConfig() {
		if (null == mConfig) {
			mConfig = new ZenraliaInputConfig();
		}
		return mConfig;
	}

	public static final int MAPFILE_TYPE_NORMAL = 1;
	public static final int MAPFILE_TYPE_UNREAL = 2;
	public boolean bUseAxisAsDirection = true;
	public boolean bEnableAxisCoordinate = true;
	/**
	 * Overwritten by each normal-type parse from the "EnableAllHidDevice" flag in the "Usage"
	 * object.
	 */
	public boolean bEnableAllHidDevice = true;
	/**
	 * One entry per class name. A later parse replaces a class with the same name and leaves every
	 * other class in place.
	 */
	private ArrayList<InputDeviceConfig> mConfigList = new ArrayList<InputDeviceConfig>();
	/**
	 * Appended to by each parse whose config array has a third entry. Nothing here clears it, so
	 * loading the same map twice repeats the names.
	 */
	public ArrayList<String> keyboardWhitelist = new ArrayList<String>();
	/**
	 * Guards mConfigList for both loading and lookups.
	 */
	Object syncLoadMap = new Object();

	/**
	 * Reads the whole file in 1024-byte chunks before parsing. Returns false if the file cannot be
	 * opened or read, or if ParseMap reports a failure.
	 */
	public boolean LoadMap(String strFileName, int nMapFileType) {
		boolean bSuccess = false;
		synchronized (syncLoadMap) {
			ByteArrayOutputStream array = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			try {
				FileInputStream in = new FileInputStream(strFileName);
				while (true) {
					int bufLen = in.read(buf, 0, buf.length);
					if (bufLen != -1) {
						array.write(buf, 0, bufLen);
					} else
						break;

				}
				in.close();
				// new String(byte[]) decodes with the platform's default charset.
				bSuccess =ParseMap(new String(array.toByteArray()), nMapFileType);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return bSuccess;

	}

	/**
	 * Same as the file variant, but reads in 2048-byte chunks and closes the caller's stream once
	 * it reaches the end.
	 */
	public boolean LoadMap(InputStream in, int nMapFileType) {
		boolean bSuccess = false;
		synchronized (syncLoadMap) {
			ByteArrayOutputStream array = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			try {
				while (true) {
					int bufLen = in.read(buf, 0, buf.length);
					if (bufLen != -1) {
						array.write(buf, 0, bufLen);
					} else
						break;

				}
				in.close();
				bSuccess =ParseMap(new String(array.toByteArray()), nMapFileType);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return bSuccess;

	}
	public void LoadMap(int nMapFileType) {

	}

	/**
	 * Expects the root to hold an array whose element 0 has "JoyStickTypeListforNormal" and
	 * "Usage", and whose element 1 has "JoyStickTypeListForUnreal". An optional element 2 holds
	 * "keyboardwhitelist". Returns false for an unknown map type, for any JSON error, or when any
	 * class fails to read.
	 */
	public boolean ParseMap(String strTxtConfig, int nMapFileType) {
		boolean bSuccess = true;
		try {
			JSONObject root = new JSONObject(strTxtConfig);
			String packageName = "";
			// With no context yet, packageName stays empty and the default "JoyStickConfig" key is
			// used.
			if (ZenraliaInputManager.getZenraliaInputManager().mContext != null) {
				packageName = ZenraliaInputManager.getZenraliaInputManager().mContext
						.getPackageName();
			}
			JSONArray jsonConfigArray = null;
			if (packageName != null && !"".equals(packageName) && root.has(packageName)) {
				// An entry for this application's package overrides the default config
				jsonConfigArray = root.getJSONArray(packageName);
			} else {
				jsonConfigArray = root.getJSONArray("JoyStickConfig");
			}
			JSONArray jsonArray = null;
			// Example: type 2 (MAPFILE_TYPE_UNREAL) skips element 0 and reads the list from
			// element 1. Any value other than 1 or 2 returns false before any state changes.
			if (MAPFILE_TYPE_NORMAL == nMapFileType) {
				JSONObject jsonTemp = jsonConfigArray.getJSONObject(0);
				jsonArray = jsonTemp.getJSONArray("JoyStickTypeListforNormal");
				// getJSONObject throws when "Usage" is absent, so a normal map without it fails
				// before any class is read.
				JSONObject jsonUsage = jsonTemp.getJSONObject("Usage");
				if (jsonUsage != null) {
					bEnableAllHidDevice = jsonUsage
							.getBoolean("EnableAllHidDevice");
				}
			} else if (MAPFILE_TYPE_UNREAL == nMapFileType) {
				JSONObject jsonTemp = jsonConfigArray.getJSONObject(1);
				jsonArray = jsonTemp.getJSONArray("JoyStickTypeListForUnreal");
			} else {
				return false;
			}

			// Optional third entry holds the keyboard whitelist
			JSONObject jsonKeyBoard = null;
			// The whitelist is filled before the classes. Its entries therefore stay even if a
			// later class or a JSON error makes the parse fail.
			if (jsonConfigArray.length() > 2)
				jsonKeyBoard = jsonConfigArray.getJSONObject(2);

			if (jsonKeyBoard != null) {
				JSONArray keyboardwhitelistArray = null;
				keyboardwhitelistArray = jsonKeyBoard.getJSONArray("keyboardwhitelist");
				if(keyboardwhitelistArray != null)
				{
					for (int i = 0; i < keyboardwhitelistArray.length(); i++) {
						keyboardWhitelist.add(keyboardwhitelistArray.getString(i));
					}
				}
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				InputDeviceConfig jsonClass = new InputDeviceConfig();
				// A class missing a required key is not added, and the parse reports failure
				if (!ReadJoyStickClass(jsonObject, jsonClass)) {
					bSuccess = false;
					continue;
				}
				// A newly loaded class replaces an earlier one with the same name
				for (InputDeviceConfig jsConfig : mConfigList) {
					if (jsConfig.mClassName.compareTo(jsonClass.mClassName) == 0) {
						// Breaking right after the removal stops the for-each loop from touching
						// the changed list, which would otherwise throw
						// ConcurrentModificationException.
						mConfigList.remove(jsConfig);
						break;
					}
				}
				// A replacing class goes to the end of the list. This can change which class
				// getKeyMap and getConfig find first.
				mConfigList.add(jsonClass);
			}

		} catch (JSONException e) {
			bSuccess = false;
			e.printStackTrace();
		}
		return bSuccess;
	}

	/**
	 * One remap from an incoming key code (iSrcCode) to an output code (iDesCode). getKeyMap
	 * stores exactly this src-to-des pair.
	 */
	public class KeyCode {
		public int iDesCode = 0;
		public int iSrcCode = 0;
		public String keyName;
	}

	/**
	 * Per-class behaviour settings. Defaults are a 5-key gamepad, a 3000 ms long press, repeat off
	 * and a 15 ms repeat interval.
	 */
	public class InputUsage {
		public static final int USAGE_JOYSTICK = 0;
		public static final int USAGE_GAMEPAD_5KEY = 1;
		public static final int USAGE_GAMEPAD_9KEY = 2;
		public final int USAGE_LAST = 3;
		public int mUsage = USAGE_GAMEPAD_5KEY;
		private int mLongPressMS = 3000;
		private boolean mRepeatEvent = false;
		private int mRepeatInterval = 15;
		private boolean mIsSendPadCenterKeyEvent = false;

		public InputUsage() {
			;
		}

		public int getLongPressTime() {
			return mLongPressMS;
		}

		/**
		 * Clamps to at least 50 ms. For example, 20 becomes 50 and 51 stays 51.
		 */
		public void setLongPressTime(int longPressMS) {
			if (longPressMS > 50) {
				mLongPressMS = longPressMS;
			} else {
				mLongPressMS = 50;
			}
		}

		public boolean isRepeatSendKeyEvent() {
			return mRepeatEvent;
		}

		public int getRepeatInterval() {
			return mRepeatInterval;
		}

		/**
		 * @param repeat
		 *            True if repeat one key
		 * @param interval
		 *            MS
		 */
		public void setRepeat(boolean repeat, int interval) {
			// An interval below 3 is raised to 3. For example, 0 becomes 3 and 10 stays 10.
			mRepeatEvent = repeat;
			if (interval > 3) {
				mRepeatInterval = interval;
			} else {
				mRepeatInterval = 3;
			}
		}

		public boolean isUsePadCenterKey() {
			return mIsSendPadCenterKeyEvent;
		}

		public void setUsePadCenterKey(boolean useCenterKey) {
			mIsSendPadCenterKeyEvent = useCenterKey;
		}

		/**
		 * True only for USAGE_GAMEPAD_9KEY. Joystick and 5-key usage both give false.
		 */
		public boolean isUsePad8Direction() {
			if (mUsage == USAGE_GAMEPAD_9KEY)
				return true;
			return false;
		}

		/**
		 * Accepts 0, 1 or 2. Any other value leaves mUsage unchanged and returns false, and
		 * ReadJoyStickClass ignores that result.
		 */
		public boolean setUsage(int usage) {
			if (usage >= USAGE_JOYSTICK && usage < USAGE_LAST) {
				mUsage = usage;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * One class entry from the map: its name, its connection type, its key remaps, its axis
	 * entries and the device names it applies to.
	 */
	public class InputDeviceConfig {
		public final static int TRANSLATION_TYPE_NO_TRANSLATION = 0;
		public final static int TRANSLATION_TYPE_PRIVATE_TRANSLATION = 1;
		public String mClassName = new String();
		public String mConnection = new String();
		public int mTranslationType = TRANSLATION_TYPE_NO_TRANSLATION;
		public ArrayList<KeyCode> keyMap = new ArrayList<KeyCode>();
		public ArrayList<AxisSet> mAxisSetList = new ArrayList<AxisSet>();
		public ArrayList<AxisSingle> mAxisList = new ArrayList<AxisSingle>();
		public ArrayList<String> deviceList = new ArrayList<String>();
		public InputUsage inputUsage = new InputUsage();

		public InputDeviceConfig() {

		}

		/**
		 * Builds a new list on each call, in a fixed order. First comes one operator per AxisSet:
		 * a gamepad translator when mIsJoystickToGamepad > 0, otherwise a normal X/Y/Z translator.
		 * Then comes one axis-to-axis operator per AxisSingle, and last comes an
		 * AxisTranslationOriginal.
		 */
		public ArrayList<AxisTranslation> getAxisTranslaotionList() {
			ArrayList<AxisTranslation> translationList = new ArrayList<AxisTranslation>();
			for (AxisSet set : mAxisSetList) {
				if (set.mIsJoystickToGamepad > 0) {
					// Joystick axes translated into gamepad direction keys
					AxisTranslationGamepad operator = new AxisTranslationGamepad();
					// The timing values come from this class's InputUsage, so every gamepad set of
					// one class shares the same long-press and repeat settings.
					operator.mlongPressTime = inputUsage.mLongPressMS;
					operator.mIsRepeat = inputUsage.isRepeatSendKeyEvent();
					operator.mRepeatInterval = inputUsage.getRepeatInterval();

					operator.mDPAD_KEYTYPE = set.mIsJoystickToGamepad;
					operator.mIS_USE_DPAD_CENTER = set.mIS_USE_DPAD_CENTER;
					operator.mDPAD_CENTER_DesCode = set.mDPAD_CENTER_DesCode;
					operator.mAxisXSrcCode = set.mAxisXSrcCode;
					operator.mAxisYSrcCode = set.mAxisYSrcCode;
					operator.mDPAD_UP = set.mDPAD_UP;
					operator.mDPAD_DOWN = set.mDPAD_DOWN;
					operator.mDPAD_LEFT = set.mDPAD_LEFT;
					operator.mDPAD_RIGHT = set.mDPAD_RIGHT;

					operator.mDPAD_LEFT_UP = set.mDPAD_LEFT_UP;
					operator.mDPAD_RIGHT_UP = set.mDPAD_RIGHT_UP;
					operator.mDPAD_LEFT_DOWN = set.mDPAD_LEFT_DOWN;
					operator.mDPAD_RIGHT_DOWN = set.mDPAD_RIGHT_DOWN;

					operator.mDesCode = set.mDesCode;
					operator.mRangeMax = set.mRangeMax;
					operator.mRangeMin = set.mRangeMin;
					translationList.add(operator);
				} else {
					AxisTranslationNormal operator = new AxisTranslationNormal();
					operator.mDesCode = set.mDesCode;
					operator.mAxisXSrcCode = set.mAxisXSrcCode;
					operator.mAxisYSrcCode = set.mAxisYSrcCode;
					operator.mAxisZSrcCode = set.mAxisZSrcCode;
					operator.mRangeMax = set.mRangeMax;
					operator.mRangeMin = set.mRangeMin;
					translationList.add(operator);
				}
			}
			for (AxisSingle axis : mAxisList) {
				AxisTranslationAxisToAxis operator = new AxisTranslationAxisToAxis();
				operator.mSrcCode = axis.mSrcCode;
				operator.mDesCode = axis.mDesCode;
				operator.mRangeMax = axis.mRangeMax;
				operator.mRangeMin = axis.mRangeMin;
				translationList.add(operator);
			}
			// Added even when there are no axis entries, so the returned list is never empty.
			translationList.add(new AxisTranslationOriginal());
			return translationList;
		}
	}
	
	/**
	 * Returns true only when ClassName, Connection, KeyMap (each entry with KeyName, DesCode and
	 * SrcCode), JoyStickList and InputUsage are all present. A missing key stops the reading,
	 * prints the exception and returns false. Fields set before the failure stay in jsonClass.
	 */
	private boolean ReadJoyStickClass(JSONObject jsonObject,
			InputDeviceConfig jsonClass) throws JSONException {
		boolean bSuccess = false;

		if (null != jsonObject) {
			try {

				jsonClass.mClassName = jsonObject.getString("ClassName");
				jsonClass.mConnection = jsonObject.getString("Connection");

				JSONArray jsonArray_keyMap = jsonObject.getJSONArray("KeyMap");
				for (int i = 0; i < jsonArray_keyMap.length(); i++) {
					JSONObject JsonKeyMap = jsonArray_keyMap.getJSONObject(i);

					KeyCode keyCode = new KeyCode();
					keyCode.keyName = JsonKeyMap.getString("KeyName");
					keyCode.iDesCode = JsonKeyMap.getInt("DesCode");
					keyCode.iSrcCode = JsonKeyMap.getInt("SrcCode");
					jsonClass.keyMap.add(keyCode);
				}

				JSONObject JsonAxisMap;
				// AxisMap gets its own try block, so a missing axis key only ends axis reading.
				// For example, if the second AxisSetList entry lacks "DesCode", the first set is
				// kept, AxisList is skipped and the class still loads.
				try {
					JsonAxisMap = jsonObject.getJSONObject("AxisMap");
					jsonClass.mTranslationType = JsonAxisMap.getInt("TranslationType");
					// TranslationType 0 skips both AxisSetList and AxisList.
					if (jsonClass.mTranslationType != InputDeviceConfig.TRANSLATION_TYPE_NO_TRANSLATION) {
						JSONArray JsonAxisSetList = JsonAxisMap
								.getJSONArray("AxisSetList");

						for (int i = 0; i < JsonAxisSetList.length(); i++) {
							JSONObject axisSet = JsonAxisSetList
									.getJSONObject(i);

							AxisSet axis = new AxisSet();
							axis.mIsJoystickToGamepad = axisSet
									.getInt("JoystickToGamepad");
							axis.mDesCode = axisSet.getInt("DesCode");
							axis.mAxisXSrcCode = axisSet.getInt("AxisX");
							axis.mAxisYSrcCode = axisSet.getInt("AxisY");
							axis.mRangeMax = axisSet.getInt("AxisValueRangeMax");
							axis.mRangeMin = axisSet.getInt("AxisValueRangeMin");
							// A value of 1 reads the four direction codes, and a value of 2 also
							// reads the four diagonals.
							if (axis.mIsJoystickToGamepad > 0) {
								axis.mDPAD_UP = axisSet.getInt("DPAD_UP");
								axis.mDPAD_DOWN = axisSet.getInt("DPAD_DOWN");
								axis.mDPAD_LEFT = axisSet.getInt("DPAD_LEFT");
								axis.mDPAD_RIGHT = axisSet.getInt("DPAD_RIGHT");

								if (2 == axis.mIsJoystickToGamepad) {
									// Eight-direction pad also maps the diagonals
									axis.mDPAD_RIGHT_UP = axisSet.getInt("DPAD_RIGHT_UP");
									axis.mDPAD_RIGHT_DOWN = axisSet.getInt("DPAD_RIGHT_DOWN");
									axis.mDPAD_LEFT_UP = axisSet.getInt("DPAD_LEFT_UP");
									axis.mDPAD_LEFT_DOWN = axisSet.getInt("DPAD_LEFT_DOWN");
								}
								// Gamepad sets have no Z axis, so -1 marks it unused.
								axis.mAxisZSrcCode = -1;
								axis.mIS_USE_DPAD_CENTER = axisSet.getInt("USEDPAD_CENTER");
								// DPAD_CENTER is required only when USEDPAD_CENTER equals 1. Any
								// other value leaves the center code unread.
								if (1 == axis.mIS_USE_DPAD_CENTER)
									axis.mDPAD_CENTER_DesCode = axisSet.getInt("DPAD_CENTER");;
								jsonClass.mAxisSetList.add(axis);
							} else {
								// AxisZ is optional for normal sets and reads as -1 when absent.
								axis.mAxisZSrcCode = getDispensableValue(axisSet,"AxisZ");
								jsonClass.mAxisSetList.add(axis);
							}
						}

						// Required once TranslationType is nonzero. If it is missing, the catch
						// below ends axis reading and keeps the sets already added.
						JSONArray JsonAxisList = JsonAxisMap.getJSONArray("AxisList");

						for (int i = 0; i < JsonAxisList.length(); i++) {
							JSONObject axisSingle = JsonAxisList.getJSONObject(i);
							AxisSingle axis = new AxisSingle();
							axis.mName = axisSingle.getString("AxisName");
							axis.mDesCode = axisSingle.getInt("AxisDesCode");
							axis.mSrcCode = axisSingle.getInt("AxisSrcCode");
							axis.mRangeMax = axisSingle.getInt("AxisValueRangeMax");
							axis.mRangeMin = axisSingle.getInt("AxisValueRangeMin");
							jsonClass.mAxisList.add(axis);
						}
					}
				} catch (JSONException e) {
					// The axis map is optional; parsing continues without it
					e.printStackTrace();
				}

				JSONArray JsonDeviceList = jsonObject.getJSONArray("JoyStickList");

				for (int i = 0; i < JsonDeviceList.length(); i++) {
					jsonClass.deviceList.add(JsonDeviceList.getString(i));
				}

				JSONObject JsonInputUsage;
				// getJSONObject throws when "InputUsage" is absent, so the whole class fails to
				// read. Each key inside it is optional.
				JsonInputUsage = jsonObject.getJSONObject("InputUsage");

				if (null != JsonInputUsage) {
					if (JsonInputUsage.has("LongPressMS"))
						jsonClass.inputUsage.setLongPressTime(JsonInputUsage.getInt("LongPressMS"));
					if (JsonInputUsage.has("UsageType"))
						jsonClass.inputUsage.setUsage(JsonInputUsage.getInt("UsageType"));
					if (JsonInputUsage.has("IsSendPadCenterKeyEvent"))
						jsonClass.inputUsage.setUsePadCenterKey(JsonInputUsage.getBoolean("IsSendPadCenterKeyEvent"));

					// Both values start from their current settings, so a map that gives only one
					// key keeps the other. For example, only "RepeatInterval": 2 leaves repeat off
					// and the interval clamped to 3.
					if (JsonInputUsage.has("RepeatSentKeyEvent")
							|| JsonInputUsage.has("RepeatInterval")) {
						boolean repeat = jsonClass.inputUsage
								.isRepeatSendKeyEvent();
						int repeatInterv = jsonClass.inputUsage.getRepeatInterval();

						if (JsonInputUsage.has("RepeatSentKeyEvent")) {
							repeat = JsonInputUsage.getBoolean("RepeatSentKeyEvent");
						}
						if (JsonInputUsage.has("RepeatInterval")) {
							repeatInterv = JsonInputUsage.getInt("RepeatInterval");
						}
						jsonClass.inputUsage.setRepeat(repeat, repeatInterv);
					}

				}

				bSuccess = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bSuccess;
	}

	/**
	 * Returns -1 when the key is missing or its value is not an int.
	 */
	private int getDispensableValue(JSONObject json, String id) {
		int retValue = -1;
		try {
			retValue = json.getInt(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * Finds the first class whose deviceList holds exactly Device and maps each of its source
	 * codes to its destination code. If two entries share a source code, the later one wins.
	 * Returns an empty array when no class matches. A null Device throws NullPointerException at
	 * compareTo.
	 */
	public SparseIntArray getKeyMap(String Device) {
		synchronized (syncLoadMap) {
			SparseIntArray keyMap = new SparseIntArray();
			boolean bFound = false;
			for (int i = 0; i < mConfigList.size(); i++) {
				InputDeviceConfig config = mConfigList.get(i);
				if (null != config) {
					for (int j = 0; j < config.deviceList.size(); j++) {
						if (Device.compareTo(config.deviceList.get(j)) == 0) {
							bFound = true;
							break;
						}
					}
					if (bFound) {
						for (int k = 0; k < config.keyMap.size(); k++) {
							KeyCode code = config.keyMap.get(k);
							keyMap.put(code.iSrcCode, code.iDesCode);

						}
						break;
					}
				}
			}
			return keyMap;
		}
	}

	public SparseIntArray getAxisMap(String Device) {
		synchronized (syncLoadMap) {
			SparseIntArray axisMap = new SparseIntArray();
			boolean bFound = false;
			for (int i = 0; i < mConfigList.size(); i++) {
				InputDeviceConfig config = mConfigList.get(i);
				if (null != config) {

					for (int j = 0; j < config.deviceList.size(); j++) {
						if (Device.equals(config.deviceList.get(j))) {
							bFound = true;
							break;
						}
					}
					if (bFound) {
						for (int k = 0; k < config.mAxisList.size(); k++) {

						}
						break;
					}
				}
			}
			return axisMap;
		}
	}

	/**
	 * Returns the first class whose connection and device name both match exactly, or null when
	 * none does. Unlike getKeyMap, this lookup also filters by connection.
	 */
	public InputDeviceConfig getConfig(String device,String connection) {
		synchronized (syncLoadMap) {
			for (InputDeviceConfig config : mConfigList) {
				if(connection.compareTo(config.mConnection) != 0)
					continue;
				
				for (String confi_device : config.deviceList) {
					if(confi_device.compareTo(device) == 0)
						return config;
					
				}
			}
		}
		return null;
	}

	/**
	 * Returns a new list of the matching classes in mConfigList order. The config objects
	 * themselves are shared, not copied.
	 */
	public List<InputDeviceConfig> getConfigList(String connection) {
		synchronized (syncLoadMap) {
			List<InputDeviceConfig> list = new ArrayList<InputDeviceConfig>();
			for (InputDeviceConfig inputDeviceConfig : mConfigList) {
				if(inputDeviceConfig.mConnection.equals(connection))
					list.add(inputDeviceConfig);
			}
			return list;
		}
	}
}
