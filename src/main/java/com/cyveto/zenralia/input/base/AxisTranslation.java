package com.cyveto.zenralia.input.base;

import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

/**
 * One rule that turns a device's axes into key or move reports. A device asks its translations in
 * order, and the first that returns true has handled the event.
 */
public abstract class AxisTranslation {
	public int mDesCode;
	public float mRangeMax;
	public float mRangeMin;
	public float mXOriginalRangeMax;
	public float mXOriginalRangeMin;

	public abstract void setOriginalRangeForAxis(int axisCode, float max, float min);

	public abstract boolean dispatchGenericMotionEvent(MotionEvent event, ZenraliaInputManagerBaseClass mimbc, String uniqueName);

	public abstract boolean dispatchGenericMotionEvent(int axisCode, float xValuef, float yValuef, float value, ZenraliaInputManagerBaseClass mimbc, String uniqueName);

	public abstract boolean isUsedAxis(int axisCode);

	/**
	 * Scales value from the device range min..max to mRangeMin..mRangeMax. An unknown device range
	 * (max == min) passes the value through.
	 */
	protected float scale(float value, float max, float min) {
		if (Math.abs(max - min) < 1e-6f) {
			return value;
		}
		return mRangeMin + (value - min) * (mRangeMax - mRangeMin) / (max - min);
	}
}
