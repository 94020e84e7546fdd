/*
 * Maps device names to the classes that implement them and creates an instance on request.
 * ConfigFactory has to run after the shared config has loaded and after a subclass has set
 * mConnection. It rebuilds the name-to-class table from the configs for that connection, finding
 * each class by name through reflection. GetDevice then builds a new object on each call. Scanning
 * and reconnection are left to subclasses.
 */
package com.cyveto.zenralia.input.base;

import android.app.Activity;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

import java.util.HashMap;
import java.util.List;

public abstract class ZenraliaInputDeviceFactory {
    /**
     * Key is a device name from a config's deviceList. A later config that lists the same name
     * overwrites the earlier class.
     */
    HashMap<String, Class<?>> deviceCreator = new HashMap<String, Class<?>>();
    private ZenraliaInputManagerBaseClass mManager = null;
    protected String mConnection = "";
    public ZenraliaInputDeviceFactory() {
        // The manager is captured when the factory is built, and IsConnected delegates to it.
        mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
    }
    
    public boolean IsConnected(String deviceStr) {
    	return mManager.IsConnected(deviceStr);
    }
    
    public ZenraliaInputBase GetDevice(String device) {
        Class<?> deviceClass = deviceCreator.get(device);
        if(deviceClass != null) {
            try {
                // Needs an accessible no-argument constructor. Any failure, including a class that
                // is not a ZenraliaInputBase, is caught and yields null.
                return (ZenraliaInputBase) deviceClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
        return null;
    }
    
    public void ConfigFactory() {
    	List<ZenraliaInputConfig.InputDeviceConfig> configList = ZenraliaInputConfig.getZenraliaInputConfig().getConfigList(mConnection);
    	// Cleared first so that devices dropped from the config are no longer created. With
    	// mConnection "bluetoothBLE", the table stays empty.
    	deviceCreator.clear();
    	for(ZenraliaInputConfig.InputDeviceConfig config : configList){
	    	try {
				// Device classes live in a subpackage named after the connection type
				if(!mConnection.equals("bluetoothBLE")){
		    		// Looks up com.cyveto.zenralia.input.<connection>.<ClassName>. A class that is
		    		// not found is skipped.
		    		ConfigDevice(Class.forName("com.cyveto.zenralia.input." + mConnection
		    				+ "." + config.mClassName),config);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
    	}
    }
    
    public abstract void Scan();
    
    public abstract void StartScan(Activity act);
    public abstract void StopScan(Activity act);
    public abstract void ReconnectSpp(Activity act);
    
    private void ConfigDevice(Class<?> deviceClass,ZenraliaInputConfig.InputDeviceConfig config){
        for(String deviceName : config.deviceList){
            deviceCreator.put(deviceName, deviceClass);
        	}
    }
}
