/*
 * Each source axis keeps its own device range, set by setOriginalRangeForAxis, and its own last
 * reported reading. The MotionEvent overload samples every configured axis of one event, using 0
 * for an unset one. It passes the X code, or the Y code when X is unset, as the axis to check. The
 * value overload then reports all three scaled values in one five-argument onMove, and only when
 * at least one changed.
 */
package com.cyveto.zenralia.input.base;

import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

/**
 * Reads the X, Y and (optional) Z source axes together, scales them to the configured range and
 * reports them as one move under mDesCode.
 */
public class AxisTranslationNormal extends AxisTranslation {
	public int mAxisXSrcCode = -1;
	public int mAxisYSrcCode = -1;
	public int mAxisZSrcCode = -1;
	public float mYOriginalRangeMax;
	public float mYOriginalRangeMin;
	public float mZOriginalRangeMax;
	public float mZOriginalRangeMin;

	/**
	 * Starting at 0 means a stick resting at centre is not reported at first.
	 */
	protected float mxOldValuef = 0.0f;
	protected float myOldValuef = 0.0f;
	protected float mzOldValuef = 0.0f;

	@Override
	public void setOriginalRangeForAxis(int axisCode, float max, float min) {
		// Because of the else-if chain, a code set in two slots only gets its range in the first.
		if (mAxisXSrcCode == axisCode) {
			mXOriginalRangeMax = max;
			mXOriginalRangeMin = min;
		} else if (mAxisYSrcCode == axisCode) {
			mYOriginalRangeMax = max;
			mYOriginalRangeMin = min;
		} else if (mAxisZSrcCode == axisCode) {
			mZOriginalRangeMax = max;
			mZOriginalRangeMin = min;
		}
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event, ZenraliaInputManagerBaseClass mimbc, String uniqueName) {
		// A set with only a Z axis never reports from a MotionEvent.
		if (mAxisXSrcCode < 0 && mAxisYSrcCode < 0) {
			return false;
		}
		float xValuef = mAxisXSrcCode >= 0 ? event.getAxisValue(mAxisXSrcCode) : 0.0f;
		float yValuef = mAxisYSrcCode >= 0 ? event.getAxisValue(mAxisYSrcCode) : 0.0f;
		float zValuef = mAxisZSrcCode >= 0 ? event.getAxisValue(mAxisZSrcCode) : 0.0f;
		return dispatchGenericMotionEvent(mAxisXSrcCode >= 0 ? mAxisXSrcCode : mAxisYSrcCode, xValuef, yValuef, zValuef, mimbc, uniqueName);
	}

	/**
	 * value carries the Z axis. An unchanged reading returns false, so the next translation may
	 * take the event.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(int axisCode, float xValuef, float yValuef, float value, ZenraliaInputManagerBaseClass mimbc, String uniqueName) {
		if (!isUsedAxis(axisCode)) {
			return false;
		}
		// A change on any one axis resends all three. Example: X moving from 0 to 0.5 while Y and
		// Z stay 0 reports the scaled 0.5, 0 and 0 together.
		if (Math.abs(xValuef - mxOldValuef) > 1e-6f || Math.abs(yValuef - myOldValuef) > 1e-6f
				|| Math.abs(value - mzOldValuef) > 1e-6f) {
			mxOldValuef = xValuef;
			myOldValuef = yValuef;
			mzOldValuef = value;
			mimbc.onMove(uniqueName, mDesCode, scale(xValuef, mXOriginalRangeMax, mXOriginalRangeMin),
					scale(yValuef, mYOriginalRangeMax, mYOriginalRangeMin), scale(value, mZOriginalRangeMax, mZOriginalRangeMin));
			return true;
		}
		return false;
	}

	@Override
	public boolean isUsedAxis(int axisCode) {
		// Negative codes never match, so the -1 of an unset axis cannot claim an event.
		return axisCode >= 0 && (mAxisXSrcCode == axisCode || mAxisYSrcCode == axisCode || mAxisZSrcCode == axisCode);
	}
}
