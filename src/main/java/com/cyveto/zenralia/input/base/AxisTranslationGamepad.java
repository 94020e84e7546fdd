/*
 * Turns a pair of analog stick axes into discrete directional key presses. The MotionEvent form
 * reads the configured X and Y axes. The value form skips input that has not moved, sorts the
 * stick position into a center zone, four directions or eight directions, and passes the result to
 * checkAndInitKeyState. That method sends key up, key down, long press or repeat callbacks to the
 * manager under the name uniqueName/mDesCode. The held-key state lives in mKeyDownLast,
 * mDownTimeLast and mEventTimeLast, so each stick needs its own instance fed in event order.
 */
package com.cyveto.zenralia.input.base;

import android.util.Log;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

public class AxisTranslationGamepad extends AxisTranslation {
	public int     mAxisXSrcCode;
	public int     mAxisYSrcCode;
	/**
	 * Half-width of the dead zone around 0, applied to both axes. It stays 0 until
	 * setOriginalRangeForAxis sees the X axis, and at 0 the center case can never match.
	 */
	public float mOriginalCenterRange;

	/**
	 * The value 2 selects eight-way sorting into 45 degree sectors; any other value selects
	 * four-way sorting.
	 */
	public int mDPAD_KEYTYPE; // if 1 :normal ,2:4+4
	public int mDPAD_LEFT;
	public int mDPAD_RIGHT;
	public int mDPAD_UP;
	public int mDPAD_DOWN;
	public int mDPAD_LEFT_UP;
	public int mDPAD_LEFT_DOWN;
	public int mDPAD_RIGHT_UP;
	public int mDPAD_RIGHT_DOWN;
	public int mDPAD_CENTER_DesCode;
	public int mIS_USE_DPAD_CENTER;
	public float mYOriginalRangeMax;
	public float mYOriginalRangeMin;

	/**
	 * With the default -1, any repeat of the same direction passes the long-press test, since a
	 * non-negative elapsed time always exceeds -1.
	 */
	public long mlongPressTime = -1L;
	public long mRepeatInterval = -1L;
	public boolean mIsRepeat = false;

	// save last;
	int mKeyDownNow = -1;
	/**
	 * -1 means nothing has been pressed yet, so the first change sends no key up.
	 */
	int mKeyDownLast = -1;
	long mDownTimeLast = -1L;
	long mEventTimeLast = -1L;

	protected float mxOldValuef = 0.0f;
	protected float myOldValuef = 0.0f;
	
	@Override
	public void setOriginalRangeForAxis(int axisCode,float max,float min) {
		if(mAxisXSrcCode == axisCode){
			mXOriginalRangeMax = max;
			mXOriginalRangeMin = min;
			// Example: an X range of max 1 and min -1 gives 0.25 * 2 = 0.5. The stick then counts
			// as centered while both |x| and |y| are below 0.5.
			mOriginalCenterRange = 0.25f * (mXOriginalRangeMax - mXOriginalRangeMin );
		}else if(mAxisYSrcCode == axisCode){
			mYOriginalRangeMax = max;
			mYOriginalRangeMin = min;
		}
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event,ZenraliaInputManagerBaseClass mimbc,String uniqueName){
		boolean tag = false;
		
		// The X code is always passed on, so the axis check in the value form matches even when
		// only the Y axis is configured.
		if( (mAxisXSrcCode>=0) || (mAxisYSrcCode>=0) ) {
			float xValuef = event.getAxisValue(mAxisXSrcCode);
			float yValuef = event.getAxisValue(mAxisYSrcCode);
			
			tag = dispatchGenericMotionEvent(mAxisXSrcCode,xValuef,yValuef,0.0f,mimbc,uniqueName);
		}
		
		return tag;
	}

	@Override
	public boolean dispatchGenericMotionEvent(int axisCode,float xValuef,float yValuef,float value,ZenraliaInputManagerBaseClass mimbc,String uniqueName){
		boolean tag = false;
		
		if( (axisCode == mAxisXSrcCode) || (axisCode == mAxisYSrcCode)) {				
			// Events with both axes unchanged (within 1e-6) are ignored, so identical motion
			// events do not re-run the key logic. The old values are stored before the position is
			// sorted.
			if ((Math.abs((xValuef - mxOldValuef)) > 1e-6f) 
					|| (Math.abs((yValuef - myOldValuef)) > 1e-6f)) {

				mxOldValuef = xValuef;
				myOldValuef = yValuef;

				if (xValuef > -mOriginalCenterRange && xValuef < mOriginalCenterRange
						&& yValuef > -mOriginalCenterRange
						&& yValuef < mOriginalCenterRange) {
					mKeyDownNow = mDPAD_CENTER_DesCode;
				} else {
					if (2 == mDPAD_KEYTYPE) {// 4+4
						// When x is 0 the division gives infinity, which lands in the vertical
						// branch. The bounds are tan 22.5 and tan 67.5 degrees. Example: x=0.8,
						// y=0.5 gives a slope of 0.625, so the position is diagonal; both values
						// are positive, so the result is RIGHT_DOWN.
						float slope = Math.abs(yValuef / xValuef);
						if (slope < 0.414213563728f) {
							// Any x at or below 1e-6 counts as left, and positive y counts as
							// down.
							if ((xValuef - 0.0f) > 1e-6f) {
								mKeyDownNow = mDPAD_RIGHT;
							} else {
								mKeyDownNow = mDPAD_LEFT;
							}
						} else if (slope < 2.414213562373f) {
							if ((xValuef - 0.0f) > 1e-6f) {
								if ((yValuef - 0.0f) > 1e-6f) {
									mKeyDownNow = mDPAD_RIGHT_DOWN;
								} else {
									mKeyDownNow = mDPAD_RIGHT_UP;
								}
							} else {
								if ((yValuef - 0.0f) > 1e-6f) {
									mKeyDownNow = mDPAD_LEFT_DOWN;
								} else {
									mKeyDownNow = mDPAD_LEFT_UP;
								}
							}
						} else {
							if ((yValuef - 0.0f) > 1e-6f) {
								mKeyDownNow = mDPAD_DOWN;
							} else {
								mKeyDownNow = mDPAD_UP;
							}
						}
					} else {// normal
						// A slope of exactly 1 goes vertical. Example: x=0.6, y=-0.6 gives UP.
						if ((Math.abs(yValuef / xValuef)) >= 1.0f) {
							if ((yValuef - 0.0f) > 1e-6f) {
								mKeyDownNow = mDPAD_DOWN;
							} else {
								mKeyDownNow = mDPAD_UP;
							}
						} else {
							if ((xValuef - 0.0f) > 1e-6f) {
								mKeyDownNow = mDPAD_RIGHT;
							} else {
								mKeyDownNow = mDPAD_LEFT;
							}
						}
					}
				}
				// Timing uses the wall clock, not the event's own timestamp.
				checkAndInitKeyState(System.currentTimeMillis(),mimbc,uniqueName);
				tag = true;
			}
		}
		
		return tag;
	}
	
	/**
	 * Returns true when a callback was sent or a held center was silently kept, and false when a
	 * held key was due neither a long press nor a repeat. On a change it releases the old key,
	 * presses the new one and restarts both timers.
	 */
	boolean checkAndInitKeyState(long eventTime,ZenraliaInputManagerBaseClass mimbc,String uniqueName) {
		boolean tag = true;
		String name = uniqueName + "/" + mDesCode;
		if (mKeyDownNow == mKeyDownLast) {
			if (mIS_USE_DPAD_CENTER != 1
					&& mKeyDownNow == mDPAD_CENTER_DesCode)
				return tag;

			// Resetting mDownTimeLast means each further long press needs another full
			// mlongPressTime of holding.
			if (eventTime - mDownTimeLast > mlongPressTime) {
				mimbc.onKeyLongPress(name,
						mKeyDownLast);
				mDownTimeLast = eventTime;
				mEventTimeLast = eventTime;
				return tag;
			}

			// Repeats are measured from the last callback of either kind, using a fresh clock
			// reading.
			if (mIsRepeat) {
				long now = System.currentTimeMillis();
				if (now - mEventTimeLast >= mRepeatInterval) {
					mimbc.onKeyDown(name, mKeyDownLast);
					mEventTimeLast = now;
					return tag;
				}
			}
			// nothing was reported for the held key
			tag = false;
		} else {
			boolean tmptag = false;
			// No key up is sent when nothing was held, or when the old key was the center and
			// center keys are disabled.
			if (mKeyDownLast != -1
					&& (mIS_USE_DPAD_CENTER == 1 || mKeyDownLast != mDPAD_CENTER_DesCode)) {
				Log.d("onKeyUp", uniqueName + " " + mKeyDownLast);
				mimbc.onKeyUp(name, mKeyDownLast);
				tmptag = true;
			}
			if (mIS_USE_DPAD_CENTER == 1
					|| mKeyDownNow != mDPAD_CENTER_DesCode) {
				Log.d("onKeyDown", uniqueName + " " + mKeyDownNow);
				mimbc.onKeyDown(name, mKeyDownNow);
				tmptag = true;
			}
			// State and timers are updated even when both callbacks were suppressed, so a
			// suppressed center still counts as the held key.
			mKeyDownLast = mKeyDownNow;
			mDownTimeLast = eventTime;
			mEventTimeLast = eventTime;
			tag = tmptag;
		}
		return tag;
	}
	
	@Override
	public boolean isUsedAxis(int axisCode){
		return ( (mAxisXSrcCode==axisCode) || (mAxisYSrcCode==axisCode) );
	}
}
