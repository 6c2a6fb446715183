/*
 * Builds the About screen in code rather than from a layout: one centered TextView holding the app
 * name from resources and, on a second line, the build's version name, set as the whole content
 * view.
 */
package com.caldelix.ucontrol;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrolpro.BuildConfig;

/**
 * Shows the app's name and its version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(getString(R.string.app_name) + "\n" + BuildConfig.VERSION_NAME);
        setContentView(textView);
    }
}
