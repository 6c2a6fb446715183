/*
 * Turns one-finger touches into clicker events through two delayed handlers. A release under
 * mClickMaxMillis after the press schedules a left tap, which fires only if no new press arrives
 * first. A press during that wait cancels it and becomes a held left button until release, giving
 * tap-and-drag. A press held for mLongClickMillis fires a right tap unless it was cancelled by a
 * second finger, a release, a move past the dead zone, or a movement gesture setting the shared
 * sLongActionCancelled.
 */
package com.caldelix.ucontrol.model.gesture;

import android.view.MotionEvent;

import com.caldelix.ucontrol.model.RunnableHandler;

public class SingleHandClickerGesture extends ClickerGesture {
	
	/**
	 * Both timings are in milliseconds; a release less than 185 ms after the press counts as a
	 * click.
	 */
	private static final int DEFAULT_LONG_CLICK_MILLIS = 500;
	private static final int DEFAULT_CLICK_MAX_MILLIS = 185;
	/**
	 * Default dead zone in density-independent pixels.
	 */
	private static final float DEFAULT_DEAD_ZONE = 10;

	private boolean mButtonDown = false;
	
	private long mOriginalTime;
	private long mClickMaxMillis = DEFAULT_CLICK_MAX_MILLIS;
	
	private int mLongClickMillis = DEFAULT_LONG_CLICK_MILLIS;
	private boolean mLongClickCancelled = false;
	private boolean mLongClickEnabled = true;
	private float mOriginalX;
	private float mOriginalY;
	private float mDeadZone = DEFAULT_DEAD_ZONE;
	
	private float mScreenDensity = 1;
	
	public SingleHandClickerGesture() {}
	
	public SingleHandClickerGesture(float screenDensity) {
		this.mScreenDensity = screenDensity;
	}
	
	/**
	 * Triggers a left tap once clickMaxMillis have passed without a second press.
	 */
	private RunnableHandler mClickHandler = new RunnableHandler(new Runnable() {
		@Override
		public void run() {
			if (mDelegate != null) {
				mDelegate.onButtonTap(BUTTON_LEFT);
			}
		}
	});
	
	/**
	 * Triggers a right tap after a long press.
	 */
	private RunnableHandler mLongClickHandler = new RunnableHandler(new Runnable() {
		@Override
		public void run() {
			if (mLongClickEnabled && !Gesture.sLongActionCancelled) {
				if (mDelegate != null) {
					mDelegate.onButtonTap(BUTTON_RIGHT);
				}
			}
		}
	});

	public float getDeadZone() {
		return mDeadZone;
	}

	public void setDeadZone(float deadZone) {
		this.mDeadZone = deadZone;
	}
	
	public boolean getLongClickEnabled() {
		return mLongClickEnabled;
	}

	public void setLongClickEnabled(boolean longClickEnabled) {
		this.mLongClickEnabled = longClickEnabled;
	}

	public long getClickMaxMillis() {
		return mClickMaxMillis;
	}

	public void setClickMaxMillis(long clickMaxMillis) {
		this.mClickMaxMillis = clickMaxMillis;
	}
	
	public int getLongClickMillis() {
		return mLongClickMillis;
	}

	public void setLongClickMillis(int longClickMillis) {
		this.mLongClickMillis = longClickMillis;
	}

	@Override
	public boolean processGesture(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mOriginalTime = event.getEventTime();
			// A pending message 0 means the previous press ended as a click less than
			// mClickMaxMillis ago, so this press is the second of a double tap.
			if (mClickHandler.hasMessages(0)) {
				mClickHandler.removeMessages(0);
				// now that we know we have a double tap, we need to trigger button down
				mButtonDown = true;
				if (mDelegate != null) mDelegate.onButtonDown(BUTTON_LEFT);
			}
			else {
				// Resets the shared flag so that a movement gesture can cancel this long press by
				// setting it again.
				mLongClickHandler.sendEmptyMessageDelayed(0, mLongClickMillis);
				mLongClickCancelled= false;
				Gesture.sLongActionCancelled = false;
				mOriginalX = event.getX();
				mOriginalY = event.getY();
			}
		}
		else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			if (event.getPointerCount() > 1) {
				if (mLongClickHandler.hasMessages(0)) {
					mLongClickHandler.removeMessages(0);
					mLongClickCancelled = true;
				}
			}
			return true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			
			if (mButtonDown) {
				if (mDelegate != null) mDelegate.onButtonUp(BUTTON_LEFT);
				mButtonDown = false;
			}
			// Example: pressed at 1000 and released at 1150 gives 150, which is under 185, so a
			// left tap is queued for 185 ms later; a release at 1200 queues nothing.
			if (event.getEventTime() - mOriginalTime < mClickMaxMillis) {
				mClickHandler.sendEmptyMessageDelayed(0, mClickMaxMillis);
			}
			if (mLongClickHandler.hasMessages(0)) mLongClickHandler.removeMessages(0);
			mLongClickCancelled = true; // avoid right click even if it was in progress
		}
		else if (!mLongClickCancelled && event.getAction() == MotionEvent.ACTION_MOVE) {
			// Offsets are compared in dp: with density 3 and a dead zone of 10, a move of 31 raw
			// pixels on either axis cancels the pending right tap.
			if (Math.abs(event.getX() - mOriginalX) / mScreenDensity > mDeadZone ||
					Math.abs(event.getY() - mOriginalY) / mScreenDensity > mDeadZone) {
				if (mLongClickHandler.hasMessages(0))
					mLongClickHandler.removeMessages(0);
				mLongClickCancelled = true;
			}
		}
		
		return false;
	}

}
