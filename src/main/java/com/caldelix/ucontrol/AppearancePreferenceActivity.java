/*
 * Shows the appearance settings screen: the activity supplies a title and a fragment, and the
 * fragment loads its settings from an XML resource. A "back to default" entry opens a confirmation
 * dialog. Confirming removes eight appearance keys from the default shared preferences and
 * restarts the activity, so every setting shows its default again. Preference dialogs go to
 * ColorPickerPreference first, and the standard handling runs only when that helper does not take
 * them.
 */
package com.caldelix.ucontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.view.ColorPickerPreference;

public class AppearancePreferenceActivity extends PreferenceFragmentActivity {

    @Override
    protected String getPreferenceTitle() {
        return getString(R.string.screen_appearance);
    }

    @Override
    protected PreferenceFragmentCompat getPreferenceFragment() {
        // A new fragment instance is returned on every call.
        return new InnerFragment();
    }


    public static class InnerFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences_appearance);

            // The XML resource must hold a preference with this key; otherwise the lookup yields
            // null and attaching the listener below fails.
            Preference backToDefaultPref = findPreference(getString(R.string.preference_back_to_default_key));
            backToDefaultPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // The dialog is built from the fragment's current context each time the entry
                    // is clicked, so a fresh dialog appears on every click.
                    Context c = getContext();
                    AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(c).create();
                    alertDialog.setTitle(R.string.preference_back_to_default);
                    alertDialog.setMessage(c.getString(R.string.preference_back_to_default_dialog_message));
                    // Only the positive button changes anything: it clears the stored values and
                    // relaunches the screen.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, c.getText(R.string.preference_back_to_default_dialog_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    resetPreferences();
                                    dialog.dismiss();
                                }
                            });
                    // The empty listener still gives the button a label; pressing it just closes
                    // the dialog and leaves every preference unchanged.
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, c.getText(R.string.preference_back_to_default_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    alertDialog.show();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // The helper reports false for preferences it does not handle; only then does the
            // default dialog logic run.
            if(!ColorPickerPreference.displayPreferenceDialog(preference, this, 0)) {
                super.onDisplayPreferenceDialog(preference);
            }
        }


        /**
         * Keys are removed rather than overwritten, so readers of these preferences fall back to
         * their own defaults.
         */
        private void resetPreferences() {
            SharedPreferences.Editor editor = PreferenceManager.
                    getDefaultSharedPreferences(getContext()).edit();
            editor.remove(getString(R.string.preference_backcolor_key));
            editor.remove(getString(R.string.preference_use_gradient_key));
            editor.remove(getString(R.string.preference_gradient_color_1_key));
            editor.remove(getString(R.string.preference_gradient_color_2_key));
            editor.remove(getString(R.string.preference_direction_key));
            editor.remove(getString(R.string.preference_surface_type_key));
            editor.remove(getString(R.string.preference_surface_transparency_key));
            editor.remove(getString(R.string.preference_lighting_type_key));

            // commit writes synchronously, so the keys are gone before the relaunched activity
            // reads them again.
            editor.commit();

            // Relaunching the activity with its own intent rebuilds the fragment, so the
            // preference views show the reset values; the zero transitions around finish and the
            // no-animation flag keep the restart from animating.
            Activity a = getActivity();
            Intent intent = a.getIntent();
            a.overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            a.finish();
            a.overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }
}
