/*
 * Turns vertical drags into mouse wheel scrolling, followed by a fling when the finger lifts.
 * While the drag is active, friction is zero and each scaled delta is added to the wheel. At stop,
 * friction is set to 0.05 and the last computed speed is handed to the sender. Scrolling starts
 * only once the drag's total Y/X ratio exceeds the angle dead zone.
 */
package com.caldelix.ucontrol.model.action;

import com.caldelix.ucontrol.model.gesture.MovementGesture;

public class VerticalScrollAction extends UAction implements MovementGesture.MovementGestureDelegate {

    private float mSensitivity;
    private float mAcceleration;

    private boolean mSkipMove;
    /**
     * Last computed wheel speed, reset when a drag starts and passed to the sender when it stops.
     */
    private float mSpeedY;

    /**
     * With a total of (100, 40) the ratio is 0.4 and nothing scrolls, while (100, 50) gives 0.5
     * and unlocks scrolling.
     */
    private static float DEAD_ANGLE_RATIO = 0.45f;
    /**
     * Once cleared, the check stays off for the rest of the drag.
     */
    private boolean mAngleDeadZoneFlag = true;
    private float mAngleDeadZoneRatio = DEAD_ANGLE_RATIO;

    public VerticalScrollAction(ActionDelegate delegate, float sensitivity, float acceleration) {
        super(delegate);
        mSensitivity = sensitivity;
        mAcceleration = acceleration;
    }

    @Override
    public void onMovementStart(MovementGesture.MovementGestureEvent event) {
        mSkipMove = true;
        mSpeedY = 0;
        mAngleDeadZoneFlag = true;

        if (getSender() != null) {
            getSender().setWheelFriction(0f);
        }
    }

    @Override
    public void onMovementStop(MovementGesture.MovementGestureEvent event) {
        if (getSender() != null) {
            getSender().setWheelFriction(0.05f);
            getSender().setWheelSpeed(mSpeedY);
        }
    }

    @Override
    public void onMovementOffset(MovementGesture.MovementGestureEvent event) {
        // Skip first move, that may contain a large offset
        if (mSkipMove) {
            mSkipMove = false;
            return;
        }

        // Angle dead zone
        if (mAngleDeadZoneFlag) {
            // Only allow scroll if Y offset is prominent
            final float ratio = Math.abs(event.getTotalOffsetY() / event.getTotalOffsetX());
            // A zero X total gives an infinite ratio and passes, unless Y is also zero; 0/0 is
            // NaN, which fails the comparison and keeps scrolling blocked.
            if (ratio > mAngleDeadZoneRatio) {
                mAngleDeadZoneFlag = false;
            } else {
                return;
            }
        }

        final float elapsedMillis = event.getElapsedMillis();
        final float offsetY = event.getOffsetY();
        // Unlike MouseMoveAction, a zero elapsed time drops the event entirely.
        if (elapsedMillis <= 0) return;

        // Apply some acceleration
        float speedY = offsetY > 0 ? offsetY/elapsedMillis : -offsetY/elapsedMillis;
        float finalOffsetY = offsetY * mSensitivity;
        finalOffsetY = finalOffsetY + finalOffsetY*speedY*mAcceleration;

        // Update the position
        if (getSender() != null) {
            getSender().addWheelOffset(-finalOffsetY);
        }
        // With offsetY -6, elapsed 3, sensitivity 1 and acceleration 0.5, speed is 2 and the final
        // offset -12. The wheel then moves +12, and mSpeedY becomes 4 per millisecond, with the
        // same sign as the wheel offset.
        mSpeedY = -finalOffsetY / elapsedMillis;
    }
}
