/*
 * Passes raw axis values straight to the manager's onMove. The MotionEvent form walks the axes
 * added with addAxisAndAxisValue and reports only those whose value moved by more than 1e-6,
 * saving each new value. The value form reports every call.
 */
package com.cyveto.zenralia.input.base;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

public class AxisTranslationOriginal extends AxisTranslation {
	/**
	 * Keys are axis codes; values are the last reported value and start as the value given at
	 * registration.
	 */
	SparseArray<Float> axisArray = new SparseArray<Float>();

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event,ZenraliaInputManagerBaseClass mimbc,String uniqueName) {
		
		for(int i=0;i<axisArray.size();i++){
			int key = axisArray.keyAt(i);
			float oldValue = axisArray.valueAt(i);
			float newValue = event.getAxisValue(key);
			
			if(Math.abs(oldValue-newValue)>1e-6f){
				mimbc.onMove(uniqueName,key, newValue);
				axisArray.setValueAt(i, newValue);
			}

			
		}
		// Reports the event as handled even when no axis changed.
		return true;
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(int axisCode,float xValuef,float yValuef,float value,ZenraliaInputManagerBaseClass mimbc,String uniqueName){
		mimbc.onMove(uniqueName, axisCode, value);
		return true;
	}
	
	@Override
	public void setOriginalRangeForAxis(int axiscode,float max,float min){
		//do nothing
	}
	
	@Override
	public boolean isUsedAxis(int axisCode){
		return false;
	}

	public void addAxisAndAxisValue(int axisCode, float axisValue) {
		axisArray.put(axisCode, axisValue);
	}
}
