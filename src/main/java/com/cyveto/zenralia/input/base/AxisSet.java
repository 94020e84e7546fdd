package com.cyveto.zenralia.input.base;

/**
 * One "AxisSetList" entry of the input config: two or three axes read together.
 */
public class AxisSet {
	public int mIsJoystickToGamepad;
	public int mDesCode;
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	public int mAxisZSrcCode = -1;
	public int mRangeMax;
	public int mRangeMin;
	public int mDPAD_UP;
	public int mDPAD_DOWN;
	public int mDPAD_LEFT;
	public int mDPAD_RIGHT;
	public int mDPAD_LEFT_UP;
	public int mDPAD_RIGHT_UP;
	public int mDPAD_LEFT_DOWN;
	public int mDPAD_RIGHT_DOWN;
	public int mIS_USE_DPAD_CENTER;
	public int mDPAD_CENTER_DesCode;
}
