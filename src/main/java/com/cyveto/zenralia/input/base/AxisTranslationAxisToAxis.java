/*
 * Maps one source axis onto mDesCode. The MotionEvent overload reads that axis and hands the value
 * to the value overload, which calls onMove only when the reading changed. Until
 * setOriginalRangeForAxis fills the range, both ends stay 0 and the raw value passes through.
 */
package com.cyveto.zenralia.input.base;

import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

/**
 * Reports one source axis, scaled to the configured range, under another axis code.
 */
public class AxisTranslationAxisToAxis extends AxisTranslation {
	public int mSrcCode = -1;

	/**
	 * Starts at 0, so a first reading of exactly 0 is not reported.
	 */
	protected float mOldValuef = 0.0f;

	@Override
	public void setOriginalRangeForAxis(int axisCode, float max, float min) {
		if (mSrcCode == axisCode) {
			mXOriginalRangeMax = max;
			mXOriginalRangeMin = min;
		}
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event, ZenraliaInputManagerBaseClass mimbc, String uniqueName) {
		// An unset source (-1) handles no event.
		if (mSrcCode < 0) {
			return false;
		}
		float value = event.getAxisValue(mSrcCode);
		return dispatchGenericMotionEvent(mSrcCode, value, 0.0f, value, mimbc, uniqueName);
	}

	/**
	 * value carries the axis reading. An unchanged reading returns false.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(int axisCode, float xValuef, float yValuef, float value, ZenraliaInputManagerBaseClass mimbc, String uniqueName) {
		if (!isUsedAxis(axisCode)) {
			return false;
		}
		if (Math.abs(value - mOldValuef) > 1e-6f) {
			mOldValuef = value;
			mimbc.onMove(uniqueName, mDesCode, scale(value, mXOriginalRangeMax, mXOriginalRangeMin));
			return true;
		}
		return false;
	}

	@Override
	public boolean isUsedAxis(int axisCode) {
		return axisCode >= 0 && axisCode == mSrcCode;
	}
}
