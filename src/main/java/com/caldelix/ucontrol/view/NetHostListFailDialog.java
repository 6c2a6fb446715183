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
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;

public class NetHostListFailDialog extends AlertDialog {

    private TextView messageView;

    /**
     * Create a dialog with the welcome title and message.
     */
    public NetHostListFailDialog(Context context) {
        super(context);

        Resources rs = getContext().getResources();
        setTitle(R.string.welcome_title);
        setButton(DialogInterface.BUTTON_POSITIVE, rs.getString(R.string.welcome_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The acceptAction is set later in onCreate
            }
        });

        // Create a text view with the message
        messageView = new TextView(getContext());

        // Allow inserting HTML
        // This will only work with a TextView. Doing it directly on the AlertDialog will result in
        // the text being loaded as normal text without applying the format.
        messageView.setText(Html.fromHtml(rs.getString(R.string.welcome_message)));

        // Enable scrolling
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        messageView.setClickable(false);

        // Set the text size
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageView.setTextColor(messageView.getTextColors().getDefaultColor());

        // Linkfy the connections
        Linkify.addLinks(messageView, Linkify.WEB_URLS);
        setView(messageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is here instead of in the constructor to avoid automatically closing it
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                acceptAction();
            }
        });
    }

    private void acceptAction() {
        cancel();
    }
}
