/*
 * Detects a one-finger horizontal swipe and fires the trigger delegate on release. A move more
 * than 50 dp to the left is checked against its vertical drift, and a second pointer or too steep
 * a path cancels the gesture until the next ACTION_DOWN.
 */
package com.caldelix.ucontrol.model.gesture;

import android.util.Log;
import android.view.MotionEvent;

public class SwipeGesture extends TriggerGesture {

	static private float MIN_SWIPE_LENGTH = 50; // in density-independent pixels
	static private float MAX_SWIPE_RATIO = 0.45f;
	
	private float mOriginalX;
	private float mOriginalY;
	private boolean mGestureCancelled;
	private float mScreenDensity = 1;
	
	public SwipeGesture() {
		
	}
	
	public SwipeGesture(float screenDensity) {
		this.mScreenDensity = screenDensity;
	}

	@Override
	public boolean processGesture(MotionEvent event) {
		if (!mGestureCancelled && event.getAction() == MotionEvent.ACTION_MOVE) {
			float deltaX = event.getX() - mOriginalX;
			deltaX = deltaX / mScreenDensity;
			if (deltaX < -MIN_SWIPE_LENGTH) {
				// Vertical over horizontal drift in dp: a 100 dp leftward move with 50 dp of
				// vertical drift gives 0.5, which is over 0.45, so the swipe is cancelled.
				float ratio = Math.abs((event.getY() - mOriginalY) / mScreenDensity / deltaX);
				Log.i("", "-----ratio: " + ratio);
				if (ratio > MAX_SWIPE_RATIO) {
					mGestureCancelled = true;
				}
			}
			else
				Log.i("", "-----NOT YET...");
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mOriginalX = event.getX();
			mOriginalY = event.getY();
			mGestureCancelled = false;
		}
		else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			mGestureCancelled = true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The release check uses the absolute offset, so a rightward release also passes it.
			float swipeLength = Math.abs((event.getX() - mOriginalX) / mScreenDensity);
			if (swipeLength < MIN_SWIPE_LENGTH) {
				Log.i("", "-----SWIPE TOO SHORT");
			}
			else if (!mGestureCancelled) {
				if (mDelegate != null) mDelegate.onGestureTriggered();
			}
		}
		return false;
	}

}
