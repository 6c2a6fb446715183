/*
 * Stores a color as an int preference and edits it in a dialog with a color wheel plus saturation
 * and value bars. The starting color comes from the XML defaultValue attribute, and getValue
 * returns the persisted int when one is stored. The row shows that color on a widget view. A
 * settings fragment has to send its dialog request through displayPreferenceDialog, which builds
 * the nested DialogFragment for this preference's key. The dialog keeps a color only when accept
 * is pressed; onDialogClosed then stores it in memory, persists it if the preference is
 * persistent, and refreshes the row.
 */
package com.caldelix.ucontrol.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.caldelix.ucontrol.library.R;

/**
 * Custom preference that shows a color picker view.
 */
public class ColorPickerPreference extends DialogPreference {

    /**
     * Fallback color used when nothing is persisted or the stored value is not an int. It stays
     * black unless init finds a defaultValue string in the XML.
     */
    int mDefaultValue = Color.BLACK;
    /**
     * In-memory color, written by the dialog. For a non-persistent preference this is the only
     * place the value is kept.
     */
    private int mValue = Color.BLACK;

    /**
     * Returns false for any other preference type so the caller can fall back to its usual dialog
     * handling. The requestCode argument is not passed on; 0 is used instead.
     */
    public static boolean displayPreferenceDialog(Preference preference, PreferenceFragmentCompat preferenceFragment, int requestCode) {
        if (preference instanceof ColorPickerPreference) {
            DialogFragment dialogFragment = new DialogFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
            // PreferenceDialogFragmentCompat resolves getPreference() through the target fragment
            // and the "key" argument, so this must be the fragment that holds the preference.
            dialogFragment.setTargetFragment(preferenceFragment, 0);
            dialogFragment.show(preferenceFragment.getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
            return true;
        }
        return false;
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setWidgetLayoutResource(R.layout.preference_color_picker_widget);

        // Reads only android:defaultValue. For example "#FF0000" parses to opaque red 0xFFFF0000.
        // The string is copied out before recycle, and Color.parseColor throws
        // IllegalArgumentException on text it cannot parse.
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                new int[]{android.R.attr.defaultValue}, 0, 0);
        final String defStringValue = array.getString(0);
        array.recycle();
        if (defStringValue != null) {
            mDefaultValue = Color.parseColor(defStringValue);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The widget layout is expected to contain preferenceWidget; without it the row shows no
        // color swatch.
        final View view = holder.itemView.findViewById(R.id.preferenceWidget);
        if(view != null){
            view.setBackgroundColor(getValue());
        }
    }

    /**
     * Get the current preference value.
     * @return The current color value.
     */
    public int getValue() {
        // A persistent preference re-reads storage on every call and refreshes mValue from it.
        // getPersistedInt returns mDefaultValue when nothing is stored. A value stored under this
        // key with another type throws ClassCastException, so the default is used instead.
        try {
            if (isPersistent()) {
                mValue = getPersistedInt(mDefaultValue);
            } // else, if it's not meant to be persistent, use in-memory value
        } catch (ClassCastException e) {
            mValue = mDefaultValue;
        }
        return mValue;
    }

    public static class DialogFragment extends PreferenceDialogFragmentCompat {
        private ColorPicker colorPicker;
        private ColorPickerPreference pref;
        /**
         * Boxed so that null can mean accept was not pressed. It is reset after each save.
         */
        private Integer colorToSave;  // Color that is being passed to dialog to be saved

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The cast fails if the key argument names a preference of another type.
            pref = (ColorPickerPreference) getPreference();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            final View view = inflater.inflate(R.layout.preference_color_picker, null);

            colorPicker = (ColorPicker) view.findViewById(R.id.colorPicker);
            ValueBar valueBar = (ValueBar) view.findViewById(R.id.valueBar);
            SaturationBar saturationBar = (SaturationBar) view.findViewById(R.id.saturationBar);

            // Configure colorPicker
            colorPicker.addValueBar(valueBar);
            colorPicker.addSaturationBar(saturationBar);
            // The wheel opens on the current value, which is the persisted int for a persistent
            // preference.
            colorPicker.setColor(pref.getValue());

            return new AlertDialog.Builder(getContext())
                    .setView(view)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        // Only the accept button sets colorToSave. Closing the dialog with back or
                        // a tap outside leaves it null, so the close handler writes nothing.
                        public void onClick(DialogInterface dialog, int which) {
                            // Save it on Close action
                            colorToSave = colorPicker.getColor();
                        }
                    })
                    .create();
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            // The save decision uses colorToSave rather than positiveResult.
            if(colorToSave != null) {
                Preference preference = getPreference();
                if (preference instanceof ColorPickerPreference) {
                    // mValue is set even when persisting, so a non-persistent preference still
                    // reports the new color from getValue.
                    pref.mValue = colorToSave;
                    if (preference.isPersistent()) {
                        // Save the color
                        pref.persistInt(colorToSave);
                    }
                    // Cleared before notifyChanged, so a later close without accept does not save
                    // the color again. notifyChanged rebinds the row, and onBindViewHolder then
                    // repaints the swatch.
                    colorToSave = null;
                    pref.notifyChanged();
                }
            }
        }
    }
}
