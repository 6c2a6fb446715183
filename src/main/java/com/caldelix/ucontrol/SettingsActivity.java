/*
 * Shows the general settings screen and chooses between two preference resources by whether the
 * launching intent says pointer mode is available. The flag travels from the intent extra into the
 * fragment's arguments.
 */
package com.caldelix.ucontrol;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.caldelix.ucontrol.library.R;

public class SettingsActivity extends PreferenceFragmentActivity {

    public static final String EXTRA_POINTER_MODE_AVAILABLE = "SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE";

    @Override
    protected String getPreferenceTitle() {
        return getString(R.string.settings);
    }

    @Override
    protected PreferenceFragmentCompat getPreferenceFragment() {
        InnerFragment result = new InnerFragment();

        Bundle args = new Bundle();
        // A missing extra counts as false, which selects the plain preferences resource.
        boolean pointerModeAvailable = getIntent().getBooleanExtra(EXTRA_POINTER_MODE_AVAILABLE, false);
        args.putBoolean(EXTRA_POINTER_MODE_AVAILABLE, pointerModeAvailable);
        result.setArguments(args);

        return result;
    }

    public static class InnerFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Reads the flag that getPreferenceFragment placed in the arguments; true loads
            // preferences_p.
            if (getArguments().getBoolean(EXTRA_POINTER_MODE_AVAILABLE, false))
                addPreferencesFromResource(R.xml.preferences_p);
            else
                addPreferencesFromResource(R.xml.preferences);
        }
    }
}
