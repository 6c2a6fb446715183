/*
 * Turns the per-event drag deltas into mouse movement. Each delta is scaled by a sensitivity and
 * then boosted in proportion to its speed, and the first delta of every drag is discarded.
 */
package com.caldelix.ucontrol.model.action;

import com.caldelix.ucontrol.model.gesture.MovementGesture;

public class MouseMoveAction extends UAction implements MovementGesture.MovementGestureDelegate {

    private float mSensitivity;
    private float mAcceleration;

    /**
     * Set when a drag starts, so the next offset event is dropped.
     */
    private boolean mSkipMove;

    public MouseMoveAction(ActionDelegate delegate, float sensitivity, float acceleration) {
        super(delegate);
        mSensitivity = sensitivity;
        mAcceleration = acceleration;
    }

    @Override
    public void onMovementStop(MovementGesture.MovementGestureEvent event) {
        // Do nothing.
    }

    @Override
    public void onMovementStart(MovementGesture.MovementGestureEvent event) {
        mSkipMove = true;
    }

    @Override
    public void onMovementOffset(MovementGesture.MovementGestureEvent event) {
        // Skip first move, that may contain a large offset
        if (mSkipMove) {
            mSkipMove = false;
            return;
        }

        final float elapsedMillis = event.getElapsedMillis();
        final float offsetX = event.getOffsetX();
        final float offsetY = event.getOffsetY();

        // Apply some acceleration (none for two events within the same millisecond)
        float speedX = elapsedMillis <= 0 ? 0 : offsetX > 0 ? offsetX/elapsedMillis : -offsetX/elapsedMillis;
        float speedY = elapsedMillis <= 0 ? 0 : offsetY > 0 ? offsetY/elapsedMillis : -offsetY/elapsedMillis;
        float finalOffsetX = offsetX * mSensitivity;
        float finalOffsetY = offsetY * mSensitivity;
        // The direction is kept as long as 1 + speed × acceleration stays positive.
        finalOffsetX = finalOffsetX + finalOffsetX*speedX*mAcceleration;
        finalOffsetY = finalOffsetY + finalOffsetY*speedY*mAcceleration;

        // Update the position
        if (getSender() != null) {
            // Without a sender the movement is simply lost.
            getSender().addMouseOffsetX(finalOffsetX);
            getSender().addMouseOffsetY(finalOffsetY);
        }
    }
}
