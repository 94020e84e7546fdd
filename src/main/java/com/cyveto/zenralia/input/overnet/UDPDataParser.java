/*
 * Checks and splits UDP packets that carry the state of two controllers, A and B. parse drops any
 * packet that is shorter than 110 bytes, lacks the 'M','J' head, has a version byte other than 1,
 * or has a 32-bit timestamp not above the previous one. A valid packet goes whole to
 * ZenraliaSDK.SendControllerData and is then cut into one 9-byte record per controller. Each
 * record starts with that controller's status byte, whose lowest bit is the connect state. A
 * change in that bit reaches the IDeviceStatus listener before the record does.
 */
package com.cyveto.zenralia.input.overnet;

import android.util.Log;

import com.cyveto.zenralia.ZenraliaSDK;

public class UDPDataParser
{
	/**
	 * Record length: one status byte plus 8 data bytes copied from the packet.
	 */
	static final int DATA_LEN = 9;
	static final byte TARGET_VER = 0x1;
	static final int VER_POS = 2;
	static final int 	JOYSTATICKSTATUS_A_POS = 4;
	static final int 	JOYSTATICKSTATUS_B_POS = 5;
	static final int JOYSTATICK_A_DATA_POS = 6;
	static final int JOYSTATICK_B_DATA_POS = 102;
	
	
	static final int JOYSTATICK_B_TIME_POS = 102;
	/**
	 * position of the timestamp used to judge whether the data is the newest
	 */	
	static final int TIMESTAMP_POS = 54;
	private long _lastTimestamp = 0;
	
	public interface IDeviceStatus {
	     void onDeviceAConnectStatusChange( boolean bConnect );
	     void onDeviceBConnectStatusChange( boolean bConnect );
	     
	     void onDevcieAData( byte[] data );
	     void onDeviceBData( byte[] data );
	}
	
	IDeviceStatus _IDeviceStatus = null;
	public UDPDataParser( IDeviceStatus iDeviceStatus )
	{
		_IDeviceStatus = iDeviceStatus;
	}
	
	int _joystickAConnectStatus = 0;
	int _joystickBConnectStatus = 0;
	void parseAData( byte[] data )
	{
		// Byte 0 is the status byte from offset 4, and bytes 1 to 8 come from offsets 6 to 13.
		byte[] aData = new byte[DATA_LEN];
		aData[0] = data[JOYSTATICKSTATUS_A_POS];
		// Only bit 0 is compared with the stored state, so other status bits never cause a connect
		// change. The state starts at 0, so the first packet with the bit set reports a connect.
		if(( aData[0] & 0x00000001 ) != _joystickAConnectStatus )
		{
			_joystickAConnectStatus = ( aData[0] & 0x00000001 );
			if( null != _IDeviceStatus )
			{
				_IDeviceStatus.onDeviceAConnectStatusChange( (1 == _joystickAConnectStatus) ? true : false );
			}
		}
		System.arraycopy( data , JOYSTATICK_A_DATA_POS, aData , 1 , DATA_LEN - 1 );
		if( null != _IDeviceStatus )
		{
			_IDeviceStatus.onDevcieAData( aData );
		}
	}
	
	void parseBData( byte[] data )
	{
		byte[] bData = new byte[DATA_LEN];
		// Same layout as A, with the status byte at offset 5 and data from offsets 102 to 109.
		bData[0] = data[JOYSTATICKSTATUS_B_POS];
		if(( bData[0] & 0x00000001 ) != _joystickBConnectStatus )
		{
			_joystickBConnectStatus = ( bData[0] & 0x00000001 );
			if( null != _IDeviceStatus )
			{
				_IDeviceStatus.onDeviceBConnectStatusChange( (1 == _joystickBConnectStatus) ? true : false );
			}
		}
		System.arraycopy( data, JOYSTATICK_B_DATA_POS , bData , 1 , DATA_LEN - 1 );
		if( null != _IDeviceStatus )
		{
			_IDeviceStatus.onDeviceBData( bData );
		}
	}
	
	char[] _head = new char[]{'M' , 'J'};	
	
	void parse(byte[] data )
	{
		// 102 + 9 - 1 = 110, the smallest length that holds B's data at offsets 102 to 109.
		boolean vaild = data.length >= JOYSTATICK_B_DATA_POS + DATA_LEN - 1;
		vaild = vaild && checkHead( data );
		vaild = vaild && checkVer( data );
		vaild = vaild && checkTime( data );
		if( vaild == false )
			return ;
		
		// The raw packet is forwarded before the A and B records are split out.
		ZenraliaSDK.SendControllerData( data , data.length );
		parseAData( data );
		parseBData( data );
	}

	private void getUsedTime( byte[] data )
	{
		long time = 0;
		int count = 0;
		// Reads 8 bytes from offset 102 as a little-endian long and logs when System.nanoTime is
		// more than 1,000,000 ns past it.
		for( int i = JOYSTATICK_B_TIME_POS ; i < JOYSTATICK_B_TIME_POS + 8 ; ++i, ++count )
		{
			time = time + ((( long )data[i] & 0xFF ) << count * 8 );
		}
		long usedTime  = System.nanoTime() - time;
		
		if( usedTime > 1000000 )
		{
			Log.i( "UsedTime" , "UsedTime = " + usedTime  + "  count = 0");
		}
	}
	
	private boolean checkVer(byte[] data) 
	{
		return TARGET_VER == data [VER_POS];
	}
	
	private boolean checkHead( byte[] data )
	{
		boolean result = false;
		for( int i = 0; i < _head.length; ++i) 
		{
			// Bytes 0 and 1 must equal 'M' and 'J'; casting a negative byte to char gives a value
			// above 0xFF00, so only ASCII bytes can match.
			if(_head[i] != (char)data[i])
				return result;
		}
		result = true;
		return result;
	}
	
	private boolean checkTime( byte[] data )
	{
		long newTime = 0;
		// Bytes 54 to 57 are joined little-endian into an unsigned 32-bit value; for example 0x10,
		// 0x00, 0x00, 0x00 gives 16.
		newTime = newTime | ((long)data[TIMESTAMP_POS] & 0xFF) & 0xFFFFFFFFL;
		newTime = newTime | ((((long)data[TIMESTAMP_POS + 1] & 0xFF) << 8) & 0xFFFFFFFFL);
		newTime = newTime | ((((long)data[TIMESTAMP_POS + 2] & 0xFF) << 16) & 0xFFFFFFFFL);
		newTime = newTime | ((((long)data[TIMESTAMP_POS + 3] & 0xFF) << 24) & 0xFFFFFFFFL);
		boolean newer = false;
		// The test is strictly greater, so a repeated timestamp is dropped; with _lastTimestamp
		// starting at 0, a first packet stamped 0 is dropped too.
		newer = newTime > _lastTimestamp;
		// Kept for every packet, stale or not: after a restart or wrap of the sender's counter
		// only the first lower timestamp is dropped, and the packets after it count as newer.
		_lastTimestamp = newTime;
		return newer;
	}
}
