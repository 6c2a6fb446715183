/*
 * Turns touch events into movement callbacks. fingerDown and fingerUp reset the origin and fire
 * start or stop, and each counted move shifts the current position into the previous one before
 * reporting an offset. Reporting is held back twice per touch: the first counted move after any
 * reset or pointer-count mismatch only resyncs positions, and later moves are swallowed until the
 * finger leaves a dead zone around the origin. The anonymous mEvent reads the live fields, so its
 * values are only meaningful during a callback. processGesture always returns false.
 */
package com.caldelix.ucontrol.model.gesture;

import android.view.MotionEvent;

/**
 * Reports drag offsets in dp (raw pixels divided by mScreenDensity), but only for move events with
 * exactly mFingersCount pointers.
 */
public class OneFingerMovementGesture extends MovementGesture {
	
	/**
	 * Dead zone in dp; with density 2, a finger must move more than 20 raw pixels on one axis
	 * before offsets are reported.
	 */
	public static final float DEFAULT_DEAD_ZONE = 10f;
	
	private float mDeadZone = DEFAULT_DEAD_ZONE;
	
	public float getDeadZone() {
		return mDeadZone;
	}

	public void setDeadZone(float deadZone) {
		this.mDeadZone = deadZone;
	}
	
	/**
	 * The exact pointer count a move needs in order to be tracked; subclasses change it in their
	 * constructors.
	 */
	protected int mFingersCount = 1;
	
	private float mPreviousX;
	private float mPreviousY;
	private long mPreviousTime;
	private float mCurrentX;
	private float mCurrentY;
	private long mCurrentTime;
	private float mOriginalX;
	private float mOriginalY;
	private boolean mSkipMove;
	private boolean mDeadZoneFlag;

	/**
	 * Reads the fields at call time rather than capturing them; getTimeSpan returns the current
	 * event time in milliseconds.
	 */
	protected MovementGestureEvent mEvent = new MovementGestureEvent() {
		
		@Override
		public float getTotalOffsetY() {
			return (mCurrentY - mOriginalY) / mScreenDensity;
		}
		
		@Override
		public float getTotalOffsetX() {
			return (mCurrentX - mOriginalX) / mScreenDensity;
		}
		
		@Override
		public float getOriginalY() {
			return mOriginalY;
		}
		
		@Override
		public float getOriginalX() {
			return mOriginalX;
		}
		
		@Override
		public float getTimeSpan() {
			return mCurrentTime;
		}
		
		@Override
		public float getOffsetY() {
			return (mCurrentY - mPreviousY) / mScreenDensity;
		}
		
		@Override
		public float getOffsetX() {
			return (mCurrentX - mPreviousX) / mScreenDensity;
		}
		
		@Override
		public float getElapsedMillis() {
			return mCurrentTime - mPreviousTime;
		}
	};
	
	protected float mScreenDensity = 1;
	
	public OneFingerMovementGesture() {}
	
	public OneFingerMovementGesture(float screenDensity) {
		this.mScreenDensity = screenDensity;
	}

	@Override
	public boolean processGesture(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (event.getPointerCount() == mFingersCount) {
				mPreviousX = mCurrentX;
				mPreviousY = mCurrentY;
				mPreviousTime = mCurrentTime;
				mCurrentX = getX(event);
				mCurrentY = getY(event);
				mCurrentTime = event.getEventTime();
				// The first counted move after a reset only records its position, so the jump from
				// a stale or original position is never reported.
				if (mSkipMove) {
					mSkipMove = false;
				}
				else if (mDeadZoneFlag) {
					// Clears the flag once either axis is more than mDeadZone dp from the origin;
					// the move that crosses the line is itself not reported.
					if (Math.abs(mCurrentX - mOriginalX) / mScreenDensity > mDeadZone) mDeadZoneFlag = false;
					else if (Math.abs(mCurrentY - mOriginalY) / mScreenDensity > mDeadZone) mDeadZoneFlag = false;
					
				}
				else if (mDelegate != null && mPreviousTime != mCurrentTime) {
					mDelegate.onMovementOffset(mEvent);
				}
			}
			else {
				// A move with the wrong pointer count makes the next matching move a resync only.
				mSkipMove = true;
			}
		}
		
		// Runs after the move handling; both down variants restart tracking from the coordinates
		// of pointer index 0.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fingerDown(event);
		}
		else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			fingerDown(event);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			fingerUp(event);
		}
		else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			fingerUp(event);
		}

		return false;
	}
	
	/**
	 * Overridable hook for move positions only. The origin in fingerDown reads event.getX() and
	 * getY(), and fingerUp those of a pointer that stays down.
	 */
	protected float getX(MotionEvent event) {
		return event.getX();
	}
	
	protected float getY(MotionEvent event) {
		return event.getY();
	}
	
	private void fingerDown(MotionEvent event) {
		this.mOriginalX = event.getX();
		this.mOriginalY = event.getY();
		this.mCurrentX = mOriginalX;
		this.mCurrentY = mOriginalY;
		this.mPreviousX = mOriginalX;
		this.mPreviousY = mOriginalY;
		this.mCurrentTime = event.getEventTime();
		this.mSkipMove = true;
		this.mDeadZoneFlag = true; // the user hasn't moved the mouse outside the dead zone
		if (mDelegate != null) this.mDelegate.onMovementStart(mEvent);
	}
	
	private void fingerUp(MotionEvent event) {
		// Picks a pointer that stays down: if index 0 is lifting while others remain, use index 1,
		// otherwise index 0. With two fingers, lifting index 0 gives 1 and lifting index 1 gives
		// 0.
		int index = event.getActionIndex() == 0 && event.getPointerCount() > 1 ? 1 : 0;
		this.mOriginalX = event.getX(index);
		this.mOriginalY = event.getY(index);
		this.mCurrentX = mOriginalX;
		this.mCurrentY = mOriginalY;
		this.mPreviousX = mOriginalX;
		this.mPreviousY = mOriginalY;
		this.mCurrentTime = event.getEventTime();
		this.mSkipMove = true;
		this.mDeadZoneFlag = true; // the user hasn't moved the mouse outside the dead zone
		// Fires on every pointer up, not only the last, and the offsets read as zero because
		// origin, previous and current were just set equal.
		if (mDelegate != null) this.mDelegate.onMovementStop(mEvent);
	}

}
