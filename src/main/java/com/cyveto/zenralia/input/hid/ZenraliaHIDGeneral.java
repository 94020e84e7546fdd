/*
 * Turns Android key and joystick motion events from one input device into calls on the input
 * manager. Joystick moves are offered to each axis translation in turn until one takes them. Key
 * events are remapped through the key map, adjusted for one named remote, and reported as down,
 * long press or up. Init sets the device handle, and _Connect then loads axis ranges from that
 * device and hands unclaimed joystick axes to the last translation.
 */
package com.cyveto.zenralia.input.hid;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;

import java.util.List;

public class ZenraliaHIDGeneral extends ZenraliaInputBase {

	protected InputDevice mDevice = null;
	final String XiaomiRemote = "小米语音遥控器";
	public ZenraliaHIDGeneral()
	{
	}
	
	public void Init(String strName, String strUniqueName, String strConnection, Object device)
	{
		super.Init( strName, strUniqueName, strConnection, device);
		// The device object must be an InputDevice, or the cast throws ClassCastException; null
		// leaves mDevice null, so _initAxes does nothing.
		mDevice = (InputDevice)device;
	}

	@ Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) 
	{				
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) 
        {   // process the joystick movement...
            if (event.getAction() == MotionEvent.ACTION_MOVE) 
            {
            	// Without axis translations no motion is consumed, so the event goes back to the
            	// caller unhandled.
            	if(mAxisTranslationList == null)
            		return false;
            	// Translations are tried in list order, and the first one that returns true stops
            	// the loop.
            	for( AxisTranslation at : mAxisTranslationList )
            	{
            		if( true == at.dispatchGenericMotionEvent( event, mManager, mUniqueName) )
            			return true;
            	}
            } else 
            {
            	ZenraliaSDK.LogTrace("MotionEvent with action " + event.getAction());       	
            }
        } else 
        {
        	ZenraliaSDK.LogTrace("MotionEvent with source " + event.getSource());
        }
        
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The unique name is taken from the event's own device rather than from mUniqueName.
		String strUniqueName = ZenraliaInputDeviceHelper.getUniqueName(event.getDevice());
		// Actions other than down and up leave this true, so they count as handled without
		// reaching the manager.
		boolean bRet = true;
		int nkeyCode = event.getKeyCode();
		int nAction = event.getAction();
		switch (nAction) {
			case KeyEvent.ACTION_DOWN:
			{
				int repeatCount = event.getRepeatCount();
				// Time held so far in milliseconds; it is compared with the configured long-press
				// time only for repeated down events.
				long pressTime = event.getEventTime()-event.getDownTime();   
				// The first down goes out as onKeyDown. Later auto-repeats go out as
				// onKeyLongPress once held past the long-press time, and as onKeyDown before that.
				// With a 500 ms threshold, a repeat at 400 ms calls onKeyDown and one at 600 ms
				// calls onKeyLongPress.
				if ( repeatCount == 0 )
				{
					int nTempKeyCode = nkeyCode;
					if(mKeyMap != null )
					{
						// A mapped result of 0 counts as no entry, so the raw key code is kept.
						nTempKeyCode = mKeyMap.get(nTempKeyCode);
						if ( nTempKeyCode == 0)
						{
							nTempKeyCode = nkeyCode;
						}
					}
					// For a device whose name equals the XiaomiRemote constant, a centre press is
					// reported as ENTER, checked after mapping.
					if(XiaomiRemote.equals(event.getDevice().getName())&&nTempKeyCode == KeyEvent.KEYCODE_DPAD_CENTER)
					{
						nTempKeyCode = KeyEvent.KEYCODE_ENTER;
					}
					bRet = mManager.onKeyDown(strUniqueName, nTempKeyCode) ;
				}
				else if ( pressTime > mInputDeviceConfig.inputUsage.getLongPressTime() )     
				{	
					int nTempKeyCode = nkeyCode;
					if(mKeyMap != null )
					{
						nTempKeyCode = mKeyMap.get(nTempKeyCode);
						if ( nTempKeyCode == 0)
						{
							nTempKeyCode = nkeyCode;
						}
					}
					if(XiaomiRemote.equals(event.getDevice().getName())&&nTempKeyCode == KeyEvent.KEYCODE_DPAD_CENTER)
					{
						nTempKeyCode = KeyEvent.KEYCODE_ENTER;
					}
					bRet = mManager.onKeyLongPress(strUniqueName, nTempKeyCode) ;
				}
				else 
				{
					int nTempKeyCode = nkeyCode;
					if(mKeyMap != null )
					{
						nTempKeyCode = mKeyMap.get(nTempKeyCode);
						if ( nTempKeyCode == 0)
						{
							nTempKeyCode = nkeyCode;
						}
					}
					if(XiaomiRemote.equals(event.getDevice().getName())&&nTempKeyCode == KeyEvent.KEYCODE_DPAD_CENTER)
					{
						nTempKeyCode = KeyEvent.KEYCODE_ENTER;
					}
					bRet = mManager.onKeyDown(strUniqueName, nTempKeyCode) ;
				}
			}
				break;
			// Key up uses the same mapping as key down, so the manager sees matching codes for
			// press and release.
			case KeyEvent.ACTION_UP:
			{
				int nTempKeyCode = nkeyCode;
				if(mKeyMap != null )
				{
					nTempKeyCode = mKeyMap.get(nTempKeyCode);
					if ( nTempKeyCode == 0)
					{
						nTempKeyCode = nkeyCode;
					}
				}
				if(XiaomiRemote.equals(event.getDevice().getName())&&nTempKeyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				{
					nTempKeyCode = KeyEvent.KEYCODE_ENTER;
				}
				bRet = mManager.onKeyUp(strUniqueName, nTempKeyCode);
			}
				break;
		}
		return bRet;
	}


	@Override
	protected boolean _Connect() {
		// Axes are set up before the flag is raised, so the ranges are in place once the device
		// counts as connected.
		_initAxes();
		mbIsDeviceConnect = true;
		return true;
	}


	@Override
	protected boolean _Disconnect() 
	{
		mbIsDeviceConnect = false;
		return true;
	}	
	protected void _initAxes() 
	{
		// There is nothing to set up without a device handle from Init or without translations.
		if(mDevice==null || mAxisTranslationList == null)
			return;

		AxisTranslationOriginal atOrig = null;

		// the last translation takes the axes that no other translation uses.
		AxisTranslation at = mAxisTranslationList.get(mAxisTranslationList.size()-1);
		
		if(at instanceof AxisTranslationOriginal)
		{
			atOrig  = (AxisTranslationOriginal)at;
		}
		
		// axis ranges.
		List<InputDevice.MotionRange> ranges = mDevice.getMotionRanges();
		for (InputDevice.MotionRange range : ranges ) 
		{
			// Only joystick-class ranges are considered; ranges from other sources are skipped.
			if( 0 != (range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK))
			{
				boolean used = false;
				for (AxisTranslation axisTranslation : mAxisTranslationList ) 
				{
					// Every translation gets the raw max and min of every joystick axis, whether
					// or not it uses that axis.
					axisTranslation.setOriginalRangeForAxis( range.getAxis(), range.getMax(), range.getMin() );						
					{
						if(axisTranslation.isUsedAxis( range.getAxis()))
						{
							used = true;
						}
					}
				}
				// An axis that no translation claims goes to the last translation with its flat
				// value, the dead zone around centre.
				if(!used)
				{
					atOrig.addAxisAndAxisValue( range.getAxis(), range.getFlat() );
				}
			}
		}
	}

}
