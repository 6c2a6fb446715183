package com.caldelix.ucontrol.model.action;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.gesture.ClickerGesture;

/**
 * Backend controller for the gesture view
 */
public abstract class UAction {

    /**
     * The sender is fetched on every call, so it may change, or be null, between events.
     */
    public interface ActionDelegate {
        public MessageSender getSender();
    }

    protected ActionDelegate mDelegate;

    public UAction(ActionDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Null when there is no delegate; every caller checks before sending.
     */
    protected MessageSender getSender() {
        return mDelegate == null ? null : mDelegate.getSender();
    }

    // Maps gesture buttons to the sender's mouse buttons; anything else is the left button
    protected int translateButton(int button) {
        if (button == ClickerGesture.BUTTON_RIGHT) {
            button = MessageSender.INDEX_BUTTON_3;
        } else if (button == ClickerGesture.BUTTON_MIDDLE) {
            button = MessageSender.INDEX_BUTTON_2;
        } else {
            button = MessageSender.INDEX_BUTTON_1;
        }
        return button;
    }
}
