/*
 * Keeps an int preference, edited in a dialog with a seek bar from 0 to 100. A host fragment's
 * dialog callback passes each preference to displayPreferenceDialog, which opens the nested
 * DialogFragment for this type and returns false for any other. That fragment loads the current
 * value into the bar when it builds its view. On OK it offers the bar's value to the change
 * listener before storing and persisting it.
 */
package com.caldelix.ucontrol.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Custom preference that stores an int from 0 to 100 (default 50), edited with a seek bar.
 */
public class SeekBarDialogPreference extends DialogPreference {

    private static final int DEFAULT_VALUE = 50;
    private static final int MAX_VALUE = 100;

    /**
     * In-memory copy of the value. It starts at the default and onSetInitialValue replaces it with
     * the stored value or the XML default.
     */
    private int mValue = DEFAULT_VALUE;

    public static boolean displayPreferenceDialog(Preference preference, PreferenceFragmentCompat preferenceFragment, int requestCode) {
        if (preference instanceof SeekBarDialogPreference) {
            // PreferenceDialogFragmentCompat finds its preference again by the "key" argument
            // through the target fragment, so both must be set before show.
            DialogFragment dialogFragment = new DialogFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
            dialogFragment.setTargetFragment(preferenceFragment, requestCode);
            // Uses the same tag as the support library, so the library's own check for an already
            // open preference dialog sees this one.
            dialogFragment.show(preferenceFragment.getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
            return true;
        }
        return false;
    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as an int, and falls back to 50 when the attribute gives none.
        return a.getInt(index, DEFAULT_VALUE);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // With a stored value, it reads that value and uses the current field as the fallback.
        // Otherwise it takes the XML default, which onGetDefaultValue turned into an Integer.
        setValue(restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue);
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
        // Persists on every set, including the initial one, so storage always matches the field.
        persistInt(value);
    }

    public static class DialogFragment extends PreferenceDialogFragmentCompat {
        private SeekBar mSeekBar;

        @Override
        protected View onCreateDialogView(Context context) {
            mSeekBar = new SeekBar(context);
            mSeekBar.setMax(MAX_VALUE);
            mSeekBar.setProgress(((SeekBarDialogPreference) getPreference()).getValue());
            return mSeekBar;
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                SeekBarDialogPreference pref = (SeekBarDialogPreference) getPreference();
                int value = mSeekBar.getProgress();
                // The listener can veto the change: if it returns false, neither the field nor
                // storage changes.
                if (pref.callChangeListener(value)) {
                    pref.setValue(value);
                }
            }
        }
    }
}
