/*
 * Abstract gesture that reports down, up and tap for a single button to a settable delegate, which
 * may be null.
 */
package com.caldelix.ucontrol.model.gesture;

public abstract class ButtonGesture extends Gesture {
	
	public interface ButtonGestureDelegate {
		public void onButtonDown();
		public void onButtonUp();
		public void onButtonTap();
	}
	
	protected ButtonGestureDelegate mDelegate;

	public ButtonGestureDelegate getDelegate() {
		return mDelegate;
	}

	public void setDelegate(ButtonGestureDelegate delegate) {
		this.mDelegate = delegate;
	}

}
