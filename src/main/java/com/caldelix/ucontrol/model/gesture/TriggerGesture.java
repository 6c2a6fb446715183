/*
 * Abstract gesture with a single onGestureTriggered callback on its delegate; SwipeGesture calls
 * it when a swipe completes.
 */
package com.caldelix.ucontrol.model.gesture;

public abstract class TriggerGesture extends Gesture {
	
	public interface TriggerGestureDelegate {
		public void onGestureTriggered();
	}
	
	protected TriggerGestureDelegate mDelegate;

	public TriggerGestureDelegate getDelegate() {
		return mDelegate;
	}

	public void setDelegate(TriggerGestureDelegate delegate) {
		this.mDelegate = delegate;
	}

}
