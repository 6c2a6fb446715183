package com.caldelix.ucontrol.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;

public class WelcomeDialog extends AlertDialog {

    private TextView messageView;
    private CheckBox checkBox;

    /**
     * Create a hello dialog to be shown to users for the first time.
     */
    public WelcomeDialog(Context context) {
        this(context, R.string.welcome_title, R.string.welcome_close, R.string.welcome_message, R.string.welcome_check_text);
    }

    /**
     * Create a hello dialog to be shown to users for the first time.
     *
     * @param title The title of the dialog window.
     * @param buttonPositive Text for the accepting button.
     * @param message The message shown in the dialog.
     * @param checkboxText Text for the checkbox. Usually: "Do not show again".
     */
    public WelcomeDialog(Context context, int title, int buttonPositive, int message, int checkboxText) {
        super(context);

        Resources rs = getContext().getResources();
        setTitle(title);
        setButton(DialogInterface.BUTTON_POSITIVE, rs.getString(buttonPositive), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No action needed. The click action is set on onCreate to prevent
                // automatically dismissing the dialog.
            }
        });

        float density = context.getResources().getDisplayMetrics().density;

        // Create a text view with the message.
        messageView = new TextView(getContext());

        // Allow inserting HTML
        // This will only work with a TextView. Doing it directly on the AlertDialog will result in
        // the text being loaded as normal text without applying the format.
        messageView.setText(Html.fromHtml(rs.getString(message)));

        // Enable scrolling
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        messageView.setClickable(false);

        // Set the text size
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageView.setTextColor(messageView.getTextColors().getDefaultColor());

        // Linkfy the connections
        Linkify.addLinks(messageView, Linkify.WEB_URLS);

        // Instantiate the checkBox
        checkBox = new CheckBox(getContext());
        checkBox.setText(checkboxText);
        checkBox.setChecked(false);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        layout.addView(checkBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int shift = (int)(20 * density);
        setView(layout, shift, 0, shift, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is here instead of in the constructor to avoid automatically closing it
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptAction();
            }
        });
    }

    private void acceptAction() {
        cancel();
    }

    public boolean getNeverAgain() {
        return checkBox.isChecked();
    }

    public void setNeverShowAgain(boolean value){
        checkBox.setChecked(value);
    }
}
