/*
 * Abstract gesture that reports button down, up and tap to a delegate, each tagged with one of
 * three button constants; SingleHandClickerGesture sends BUTTON_LEFT for taps and drags and
 * BUTTON_RIGHT for long presses.
 */
package com.caldelix.ucontrol.model.gesture;

public abstract class ClickerGesture extends Gesture {
	
	public static final int BUTTON_LEFT = 0;
	public static final int BUTTON_RIGHT = 1;
	public static final int BUTTON_MIDDLE = 2;
	
	public interface ClickerGestureDelegate {
		public void onButtonDown(int type);
		
		public void onButtonUp(int type);
		
		public void onButtonTap(int type);
	}
	
	protected ClickerGestureDelegate mDelegate;

	public ClickerGestureDelegate getDelegate() {
		return mDelegate;
	}

	public void setDelegate(ClickerGestureDelegate delegate) {
		this.mDelegate = delegate;
	}

}
