/*
 * Maps the total offset of a drag onto four direction keys, using a square dead zone, and releases
 * any held key when the drag ends. setInputMessages builds the four messages in the released
 * state. onMovementOffset then flips their state as the offset crosses plus or minus mDeadZone,
 * and onMovementStop returns every held key to released. The same four InputMessage objects are
 * flipped and enqueued again, instead of new ones being built for each change.
 */
package com.caldelix.ucontrol.model.action;

import com.caldelix.ucontrol.model.gesture.MovementGesture;
import com.caldelix.ucontrol.model.messaging.InputMessage;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.utils.KeyConstants;

/**
 * Turns a drag into held direction keys. Each InputMessage keeps its own state, INPUT_TYPE_DOWN
 * while held and INPUT_TYPE_UP while released, and is sent only when that state changes.
 */
public class DpadAction extends UAction implements MovementGesture.MovementGestureDelegate {

    public static final int DIRECTION_KEYS_ARROWS = 0;
    public static final int DIRECTION_KEYS_WASD = 1;
    public static final int DIRECTION_KEYS_ZQSD = 2;
    /**
     * Offsets must go strictly beyond this distance, in the gesture's offset units, before a key
     * counts as pressed.
     */
    public static final float DEFAULT_DIRECTIONS_DEAD_ZONE = 50;

    private static final int DIRECTION_COUNT = 4;

    private float mDeadZone = DEFAULT_DIRECTIONS_DEAD_ZONE;
    // Indexed as up, down, left, right
    private InputMessage[] mDirections = new InputMessage[DIRECTION_COUNT];

    public DpadAction(ActionDelegate delegate) {
        super(delegate);
        // Arrow keys are the default layout.
        setInputMessages(DIRECTION_KEYS_ARROWS);
    }

    public DpadAction(ActionDelegate delegate, int directionKeys) {
        super(delegate);
        setInputMessages(directionKeys);
    }

    public DpadAction(ActionDelegate delegate, int directionKeys, float deadZone) {
        super(delegate);
        mDeadZone = deadZone;
        setInputMessages(directionKeys);
    }

    /**
     * Any value other than DIRECTION_KEYS_ARROWS or DIRECTION_KEYS_ZQSD falls through to the WASD
     * layout. Arrows are sent as key codes, and the letter layouts as characters.
     */
    public void setInputMessages(int directionKeys) {
        if (directionKeys == DIRECTION_KEYS_ARROWS) {
            mDirections[0] = MessageManager.getKeyInputMessage(false,false,false,false, KeyConstants.ARROW_UP, InputMessage.INPUT_TYPE_UP);
            mDirections[1] = MessageManager.getKeyInputMessage(false, false, false, false, KeyConstants.ARROW_DOWN, InputMessage.INPUT_TYPE_UP);
            mDirections[2] = MessageManager.getKeyInputMessage(false, false, false, false, KeyConstants.ARROW_LEFT, InputMessage.INPUT_TYPE_UP);
            mDirections[3] = MessageManager.getKeyInputMessage(false, false, false, false, KeyConstants.ARROW_RIGHT, InputMessage.INPUT_TYPE_UP);
        } else if (directionKeys == DIRECTION_KEYS_ZQSD) {
            mDirections[0] = MessageManager.getCharInputMessage(false,false,false,false, 'z', InputMessage.INPUT_TYPE_UP);
            mDirections[1] = MessageManager.getCharInputMessage(false, false, false, false, 's', InputMessage.INPUT_TYPE_UP);
            mDirections[2] = MessageManager.getCharInputMessage(false, false, false, false, 'q', InputMessage.INPUT_TYPE_UP);
            mDirections[3] = MessageManager.getCharInputMessage(false, false, false, false, 'd', InputMessage.INPUT_TYPE_UP);
        } else {
            // Reached for DIRECTION_KEYS_WASD and for any unrecognised value.
            mDirections[0] = MessageManager.getCharInputMessage(false,false,false,false, 'w', InputMessage.INPUT_TYPE_UP);
            mDirections[1] = MessageManager.getCharInputMessage(false, false, false, false, 's', InputMessage.INPUT_TYPE_UP);
            mDirections[2] = MessageManager.getCharInputMessage(false, false, false, false, 'a', InputMessage.INPUT_TYPE_UP);
            mDirections[3] = MessageManager.getCharInputMessage(false, false, false, false, 'd', InputMessage.INPUT_TYPE_UP);
        }
    }

    @Override
    public void onMovementStart(MovementGesture.MovementGestureEvent event) {
        // Do nothing.
    }

    @Override
    public void onMovementStop(MovementGesture.MovementGestureEvent event) {
        // Release every key that is still pressed
        for (InputMessage msg : mDirections) {
            // A drag that ends with no key held sends nothing.
            if (msg.getInputType() == InputMessage.INPUT_TYPE_DOWN) {
                // State is flipped even without a sender, so later events still see the key as
                // released.
                msg.setInputType(InputMessage.INPUT_TYPE_UP);
                if (getSender() != null) {
                    getSender().enqueueMessage(msg);
                }
            }
        }
    }

    @Override
    public void onMovementOffset(MovementGesture.MovementGestureEvent event) {
        // These are totals from the drag's start, not per-event deltas, so a key stays down for as
        // long as the finger remains outside the dead zone around the start point.
        final float offsetX = event.getTotalOffsetX();
        final float offsetY = event.getTotalOffsetY();

        boolean[] buttonDown = new boolean[DIRECTION_COUNT];
        // With a dead zone of 50, a total of (60, -70) holds up and right together, and (-80, 30)
        // holds only left.
        buttonDown[0] = offsetY < -mDeadZone;
        buttonDown[1] = offsetY > mDeadZone;
        buttonDown[2] = offsetX < -mDeadZone;
        buttonDown[3] = offsetX > mDeadZone;

        for (int i=0; i < mDirections.length; i++) {
            // An exception for one direction is dropped, and the loop carries on with the others.
            try {
                // Send only the message if the key is being pressed or relesed.
                // Otherwise nothing is done.
                if (buttonDown[i] && mDirections[i].getInputType() == InputMessage.INPUT_TYPE_UP) {
                    // Only the first event past the threshold sends a down message; later events
                    // in the same direction send nothing until the key is released.
                    mDirections[i].setInputType(InputMessage.INPUT_TYPE_DOWN);
                    if (getSender() != null) {
                        getSender().enqueueMessage(mDirections[i]);
                    }
                } else if (!buttonDown[i] && mDirections[i].getInputType() == InputMessage.INPUT_TYPE_DOWN) {
                    mDirections[i].setInputType(InputMessage.INPUT_TYPE_UP);
                    if (getSender() != null) {
                        getSender().enqueueMessage(mDirections[i]);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
