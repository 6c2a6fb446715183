/*
 * Forwards clicker gesture buttons to the current MessageSender: down and up events set a held
 * state, and a tap sends one click, each after translateButton maps the id. It can optionally
 * vibrate when the right button is tapped.
 */
package com.caldelix.ucontrol.model.action;

import android.os.Vibrator;

import com.caldelix.ucontrol.model.gesture.ClickerGesture;

public class ClickerAction extends UAction implements ClickerGesture.ClickerGestureDelegate {

    private Vibrator mVibrator;
    /**
     * Zero, the value left by the one-argument constructor, disables vibration, so mVibrator is
     * never touched then.
     */
    private int mVibrationMillis = 0;

    public ClickerAction(ActionDelegate delegate) {
        super(delegate);
    }

    public ClickerAction(ActionDelegate delegate, Vibrator vibrator, int vibrationMillis) {
        super(delegate);
        mVibrator = vibrator;
        mVibrationMillis = vibrationMillis;
    }

    @Override
    public void onButtonDown(int id) {
        if (getSender() != null) {
            // The sender only receives translated ids, never raw gesture ids.
            id = translateButton(id);
            getSender().setButtonPressed(id, true);
        }
    }

    @Override
    public void onButtonUp(int id) {
        if (getSender() != null) {
            id = translateButton(id);
            getSender().setButtonPressed(id, false);
        }
    }

    @Override
    public void onButtonTap(int id) {
        if (getSender() != null) {
            getSender().performClick(translateButton(id));
        }

        // Vibrate on the gesture's right button tap
        if (id == ClickerGesture.BUTTON_RIGHT && mVibrationMillis>0) {
            // Vibration runs even without a sender, and it tests the untranslated id. mVibrator
            // must be non-null whenever mVibrationMillis is positive.
            mVibrator.vibrate(mVibrationMillis);
        }
    }
}
