package com.caldelix.ucontrol;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.caldelix.ucontrol.view.SeekBarDialogPreference;

/**
 * A settings screen: the action bar shows getPreferenceTitle() and the content is the fragment of
 * getPreferenceFragment(). The fragment is added once; on recreation the fragment manager restores it.
 * A SeekBarDialogPreference that the fragment does not handle itself gets its dialog here.
 */
public abstract class PreferenceFragmentActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getPreferenceTitle());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, getPreferenceFragment())
                    .commit();
        }
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat caller, Preference preference) {
        return SeekBarDialogPreference.displayPreferenceDialog(preference, caller, 0);
    }

    abstract protected String getPreferenceTitle();

    abstract protected PreferenceFragmentCompat getPreferenceFragment();
}
