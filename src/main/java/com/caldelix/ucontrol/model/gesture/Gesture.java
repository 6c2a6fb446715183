/*
 * Base for touch gestures; the static flag is shared by every gesture instance.
 */
package com.caldelix.ucontrol.model.gesture;

import android.view.MotionEvent;

public abstract class Gesture {
	
	protected static boolean sLongActionCancelled = false;
	
	public abstract boolean processGesture(MotionEvent event);

}
