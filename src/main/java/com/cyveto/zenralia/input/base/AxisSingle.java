package com.cyveto.zenralia.input.base;

/**
 * One "AxisList" entry of the input config: a single axis reported under another code.
 */
public class AxisSingle {
	public String mName;
	public int mDesCode;
	public int mSrcCode;
	public int mRangeMax;
	public int mRangeMin;
}
