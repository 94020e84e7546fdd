/*
 * Handles one controller that sends over the network: its 9-byte records arrive through
 * onDeviceData, and their touch pad part becomes manager calls. While the pad is touched, a
 * position that moved more than 2 steps on either axis is scaled to 0..1 and sent. A change of the
 * touch bit is sent as a down or up status. Key events and Android motion events return false; the
 * axis-based dispatch overload offers its values to each axis translation in turn.
 */
package com.cyveto.zenralia.input.overnet;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;

public class ZenraliaOvernet extends ZenraliaInputBase
{
	public static String DeviceName = "zenralia-motion";
	
	public static final int UNKNOWN_DEVICE = -1;
	public static final int DEVICE_OVERNET_A = 1;
	public static final int DEVICE_OVERNET_B = 2;
	
	static String TAG = ZenraliaOvernet.class.getSimpleName();
	
	final static boolean TOUCH_STATUS_DOWN = true;
	final static boolean TOUCH_STATUS_UP = false;
	
	static final byte EXSPECT_VER = 0x1;
	static final int VER_DATA_POS = 1;
	
	/**
	 * Bit 4 (0x10) of byte 0, the status byte copied from the packet, marks the pad as touched.
	 */
	static final int TOUCH_STATUS_VALUE = 0x00000010;
	static final int TOUCH_STATUS_DATA_BIT_POS = 16;
	
	static final int TOUCH_X_DATA_POS = 3;
	
	static final int TOUCH_Y_DATA_POS = 4;
	
	static final int EXSPECT_DATA_LEN = 9;
	
	int _touchStatus = 0;
	int _toucheX = 0;
	int _toucheY = 0;
	
	public ZenraliaOvernet()
	{
		mType = TYPE_PRIVATE;
	}

	@Override
	public void onDeviceData( byte[] data )
	{
		if( data.length < EXSPECT_DATA_LEN )
			return ;
		
		// Byte 1 holds the record's version, and records with any value other than 1 are ignored.
		byte nVer = data[VER_DATA_POS];
		if( nVer != EXSPECT_VER )
			return ;
		
		int nTouchInfo = data[0];
		// The mask reads each byte as 0 to 255 instead of as a signed value.
		int nTocuhX = data[TOUCH_X_DATA_POS] & 0x000000FF;
		int nTocuhY = data[TOUCH_Y_DATA_POS] & 0x000000FF;
		
		if( ( nTouchInfo & TOUCH_STATUS_VALUE ) == TOUCH_STATUS_VALUE )
		{
			// Moves of 2 or less on both axes are not sent. From (100,100), a new reading of
			// (102,101) is dropped, while (103,100) is sent as about (0.404, 0.392).
			if( Math.abs( nTocuhX - _toucheX ) > 2 || Math.abs(nTocuhY - _toucheY) > 2 )
			{
				
				float fX = nTocuhX / 255.0f;
				float fY = nTocuhY / 255.0f;
				
				mManager.onTouchPadPos( mUniqueName, fX, fY );
				
				_toucheX = nTocuhX;
				_toucheY = nTocuhY;
			}
		}
		
		// The masked bit is compared, so the stored status is always 0 or 0x10. The early return
		// on release stores the state the same way the last line does.
		if( ( nTouchInfo & TOUCH_STATUS_VALUE ) != _touchStatus )
		{
			if( (nTouchInfo & TOUCH_STATUS_VALUE ) == TOUCH_STATUS_VALUE )
			{
				mManager.onTouchPadStatusChange(mUniqueName, TOUCH_STATUS_DOWN);
			}
			else
			{
				mManager.onTouchPadStatusChange(mUniqueName, TOUCH_STATUS_UP);
				_touchStatus = ( nTouchInfo & TOUCH_STATUS_VALUE );	
				return ;
			}
		}
		_touchStatus = ( nTouchInfo & TOUCH_STATUS_VALUE );	
	}
	
	@Override
	protected void _initAxes() 
	{
		if( mAxisTranslationList == null)
			return ;

		AxisTranslationOriginal atOrig = null;
		// the last translation takes the axes that no other translation uses.
		AxisTranslation at = mAxisTranslationList.get(mAxisTranslationList.size()-1);
		
		if(at instanceof AxisTranslationOriginal)
		{
			atOrig  = (AxisTranslationOriginal)at;
		}
		
		// Only AXIS_X and AXIS_Y are checked; an axis no translation claims goes to the last
		// translation with a flat value of 0.
		for (int axis = MotionEvent.AXIS_X; axis <= MotionEvent.AXIS_Y; axis++) 
		{
			boolean used = false;
			for (AxisTranslation axisTranslation : mAxisTranslationList ) 
			{
				if(axisTranslation.isUsedAxis(axis))
				{
					used = true;
				}
			}
			if(!used)
			{
				atOrig.addAxisAndAxisValue(axis, 0);
			}
		}
		
		for (AxisTranslation axisTranslation : mAxisTranslationList ) 
		{
			// Each translation gets a range of -1 to 1 for AXIS_X only, passed as max then min, as
			// the HID device does.
			axisTranslation.setOriginalRangeForAxis( MotionEvent.AXIS_X, 1, -1 );
		}
		
	}

	@Override
	protected boolean _Connect() {
		
		return true;
	}

	@Override
	protected boolean _Disconnect() {
		
		return true;
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {

		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(int nAxis, float fPosX,float fPosY, float fPosZ) 
	{
		if(  mAxisTranslationList != null )
		{
			for( AxisTranslation at : mAxisTranslationList)
			{
				// The loop stops at the first translation that takes the values, but the method
				// still returns false.
				if( true == at.dispatchGenericMotionEvent(nAxis , fPosX , fPosY, fPosZ, mManager, mUniqueName ))
				{
					break;
				}
			}	
		}			
		return false;
	}

}
