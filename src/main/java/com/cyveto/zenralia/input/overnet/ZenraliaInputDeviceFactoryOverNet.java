/*
 * Connects the UDP packet source to the input manager for controllers that send over the network.
 * StartScan starts a fresh UDPClient and parser with this object as the receiver; each packet goes
 * to the parser, whose callbacks come back here. A connect change for controller A or B registers
 * a new ZenraliaOvernet device under a name ending in _A or _B, or unregisters it. Each 9-byte
 * record goes to the manager's device of that name.
 */
package com.cyveto.zenralia.input.overnet;

import android.app.Activity;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;

public class ZenraliaInputDeviceFactoryOverNet extends ZenraliaInputDeviceFactory 
implements DataClient.IDataClient, UDPDataParser.IDeviceStatus
{
	
	final private String CONNECTION = "overnet";
	
	/**
	 * Single shared instance; the private constructor also sets it.
	 */
	private static ZenraliaInputDeviceFactoryOverNet mFactory = null;
	private static final String TAG = ZenraliaInputDeviceFactoryOverNet.class.getSimpleName();
	private ZenraliaInputManagerBaseClass mManager = null;

	
	private DataClient _dataclient = null;
	/**
	 * UDPDataParser
	 */
	private UDPDataParser _udpDataParser = null;
	
	private ZenraliaInputDeviceFactoryOverNet()
	{
		mFactory = this;
		mConnection = CONNECTION;
		_udpDataParser = new UDPDataParser( this );
	}
	
	public static ZenraliaInputDeviceFactoryOverNet getZenraliaBluetoothFactory() 
	{
		if(mFactory == null)
			mFactory = new ZenraliaInputDeviceFactoryOverNet();
		// The manager is looked up again on every call, so callbacks go to the manager current at
		// the last lookup.
		mFactory.mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
		
		return mFactory;
	}
	
	@Override
	public void StartScan( Activity activity ) 
	{
		// a client still running from an earlier StartScan is stopped first
		if( null != _dataclient )
		{
			_dataclient.stopClient();
		}
		// A new parser resets the stored timestamp and the A/B connect states, so the first
		// packets after a restart are not rejected as old.
		_udpDataParser = new UDPDataParser(this);
		_dataclient = new UDPClient();
		_dataclient.startClient( this );
	}

	@Override
	public void Scan() 
	{

	}

	@Override
	public void StopScan( Activity activity ) 
	{
		_dataclient.stopClient();
	}

	@Override
	public void onData(byte[] data) 
	{
		_udpDataParser.parse(data);
	}

	@Override
	public void ReconnectSpp(Activity activity) 
	{
		
	}
	
	protected void onDevcieData( byte[] data , String strDeviceName )
	{
		// Records for a device the manager does not know are dropped.
		ZenraliaInputBase device = mManager.getZenraliaInputDevice( strDeviceName );
		if(device != null)
			device.onDeviceData(data);

	}
	protected void ConnectStatusChange( boolean bConnect , String strDeviceName)
	{
		if( true == bConnect )
		{
			ZenraliaInputBase device = new ZenraliaOvernet();
			// A new device is built on each connect, with the shared DeviceName as display name
			// and the suffixed name as unique name; there is no InputDevice handle over the
			// network.
			device.Init( ZenraliaOvernet.DeviceName ,strDeviceName, CONNECTION , null);
			mManager.onConnect( device );
		}
		else
		{
			// Removal uses the same suffixed unique name that was used when connecting.
			mManager.onDisconnect( strDeviceName );
		}
	}

	@Override
	public void onDeviceAConnectStatusChange(boolean bConnect) 
	{
		ConnectStatusChange( bConnect,  ZenraliaOvernet.DeviceName + "_A");
	}

	@Override
	public void onDeviceBConnectStatusChange(boolean bConnect) 
	{
		ConnectStatusChange( bConnect,  ZenraliaOvernet.DeviceName + "_B");
	}

	@Override
	public void onDevcieAData(byte[] data) {
		onDevcieData( data , ZenraliaOvernet.DeviceName + "_A");
	}

	@Override
	public void onDeviceBData(byte[] data) 
	{
		onDevcieData( data , ZenraliaOvernet.DeviceName + "_B");
	}




}
