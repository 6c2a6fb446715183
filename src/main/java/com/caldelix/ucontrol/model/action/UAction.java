package com.caldelix.ucontrol.model.action;

import com.caldelix.ucontrol.model.MessageSender;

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

    // Maps gesture buttons to mouse buttons: 0 -> 0, 1 -> 2, 2 -> 1, anything else -> 0
    protected int translateButton(int button) {
        if (button == 1) {
            button = 2;
        } else if (button == 2) {
            button = 1;
        } else {
            button = 0;
        }
        return button;
    }
}
