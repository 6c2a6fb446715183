package com.caldelix.ucontrol.model.gesture;

/**
 * Each subclass keeps one MovementGestureEvent instance whose getters read live fields. Values can
 * therefore change after a callback returns, so read them inside the callback.
 */
public abstract class MovementGesture extends Gesture {

	public interface MovementGestureDelegate {
		/**
		 * Called when the movement gesture has started.
		 */
		public void onMovementStart(MovementGestureEvent event);

		/**
		 * Called when the movement gesture is in progress and there is an update in the offset values.
		 */
		public void onMovementOffset(MovementGestureEvent event);

		/**
		 * Called when the movement gesture has stopped.
		 */
		public void onMovementStop(MovementGestureEvent event);
	}

	/**
	 * May be null, in which case subclasses skip every callback.
	 */
	protected MovementGestureDelegate mDelegate;

	public MovementGestureDelegate getDelegate() {
		return mDelegate;
	}

	public void setDelegate(MovementGestureDelegate delegate) {
		this.mDelegate = delegate;
	}

	/**
	 * Most of the values are in screen-independent pixel density, unless specified otherwise.
	 */
	public abstract class MovementGestureEvent {
		/**
		 * Time value of the last event.
		 */
		public abstract float getTimeSpan();

		/**
		 * Elapsed time since last event.
		 */
		public abstract float getElapsedMillis();

		/**
		 * Absolute x coordinate from the start of the movement.
		 */
		public abstract float getOriginalX();

		/**
		 * Absolute y coordinate from the start of the movement.
		 */
		public abstract float getOriginalY();

		/**
		 * Relative offset in x coordinates since last event.
		 */
		public abstract float getOffsetX();

		/**
		 * Relative offset in y coordinates since last event.
		 */
		public abstract float getOffsetY();

		/**
		 * Relative offset in x coordinates since the movement started.
		 */
		public abstract float getTotalOffsetX();

		/**
		 * Relative offset in y coordinates since the movement started.
		 */
		public abstract float getTotalOffsetY();

	}

}
