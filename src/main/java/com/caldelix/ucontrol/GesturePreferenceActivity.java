/*
 * Shows the gesture settings screen: the activity supplies a title and a fragment that loads its
 * preferences from an XML resource. Dialog requests go first to SeekBarDialogPreference, and the
 * standard handling runs only when that helper reports it did not take the preference.
 */
package com.caldelix.ucontrol;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.view.SeekBarDialogPreference;

public class GesturePreferenceActivity extends PreferenceFragmentActivity {

    @Override
    protected String getPreferenceTitle() {
        return getString(R.string.screen_gestures);
    }

    @Override
    protected PreferenceFragmentCompat getPreferenceFragment() {
        return new InnerFragment();
    }


    public static class InnerFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preference_gestures);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // A false result means the preference is not a seek-bar one, so the default dialog
            // logic handles it.
            if(!SeekBarDialogPreference.displayPreferenceDialog(preference, this, 0)) {
                super.onDisplayPreferenceDialog(preference);
            }
        }
    }
}
