/*
 * Reuses OneFingerMovementGesture's tracking, but moves count only when exactly two pointers are
 * down.
 */
package com.caldelix.ucontrol.model.gesture;

public class TwoFingerMovementGesture extends OneFingerMovementGesture {

	private boolean mCompatibilityMode = false;
	
	public TwoFingerMovementGesture() {
		this.mFingersCount = 2;
	}
	
	public TwoFingerMovementGesture(float screenDensity) {
		super(screenDensity);
		this.mFingersCount = 2;
	}
	

}
