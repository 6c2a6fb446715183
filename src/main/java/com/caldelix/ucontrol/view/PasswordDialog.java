package com.caldelix.ucontrol.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.KeyPass;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.UnsupportedEncodingException;

public class PasswordDialog extends AlertDialog {

    private static final String PASSWORD_ENCODING = "UTF-8";
    private static final String KEY_KEYPASS = "PasswordDialog.KEY_KEYPASS";

    private EditText editText;
    private CheckBox checkBox;
    private boolean result = false;

    private String message;
    private KeyPass keyPass;

    public PasswordDialog(Context context) {
        super(context);

        Resources rs = getContext().getResources();
        message = rs.getString(R.string.enter_password_message);
        setTitle(R.string.enter_password);

        setButton(DialogInterface.BUTTON_POSITIVE, rs.getString(R.string.accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The acceptAction is set later in onCreate
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, rs.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The cancelAction is set later in onCreate
            }
        });

        // Password field, initially showing the string: ******
        editText = new EditText(getContext());
        editText.setSingleLine(true);
        editText.setTransformationMethod(new PasswordTransformationMethod());
        editText.setText("******");
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing action closes the dialog...
                acceptAction();
                return false;
            }
        });


        // Instantiate the checkBox
        checkBox = new CheckBox(getContext());
        checkBox.setText(R.string.show_password);
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Modify the password preview text
                editText.setTransformationMethod(isChecked ? null : new PasswordTransformationMethod());
            }
        });

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(checkBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        float density = context.getResources().getDisplayMetrics().density;
        int shift = (int)(20 * density);

        // AlertDialogs have a strange behavior, when using a views there is no message. The only
        // solution I found was to keep a message with a empty string, which set the view. The
        // message must be assigned again before showing the dialog, if a real message is required.
        // This has to be tested in different version of Android!
        setMessage("");
        setView(layout, shift, 0, shift, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                acceptAction();
            }
        });
        getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelAction();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore keyPass
        if (savedInstanceState.containsKey(KEY_KEYPASS))
            keyPass = (KeyPass) savedInstanceState.getSerializable(KEY_KEYPASS);

        // TODO: Check if the keyboard status is correctly restored
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();

        // TODO: Check it keyPass must be saved in this serializable way
        bundle.putSerializable(KEY_KEYPASS, keyPass);

        // TODO: Check if the keyboard status is correctly saved

        return bundle;
    }

    private void acceptAction() {

        // Check that the password is not empty
        if(editText.getText().toString().equals("")){
            Toast.makeText(getContext(), R.string.empty_password_message, Toast.LENGTH_LONG).show();
            return;
        }

        byte [] bytesAux;
        try {
            bytesAux = editText.getText().toString().getBytes(PASSWORD_ENCODING);
        } catch (UnsupportedEncodingException e) {
            bytesAux = editText.getText().toString().getBytes();
        }

        // Create a SHA hash of the password
        bytesAux = CryptographicUtils.hashSHA1(bytesAux);
        keyPass.setPass(bytesAux);
        result = true;
        // Dismiss dialog
        cancel();
    }

    private void cancelAction() {
        result = false;
        cancel();
    }

    public void setKeyPass(KeyPass keyPass) {
        // Set the new key data
        this.keyPass = keyPass;
        // Build the message with the key name
        setMessage(String.format(this.message, this.keyPass.getKey()));
        // Clear password edit text
        editText.setText("");
        // Reset result
        result = false;
    }

    public KeyPass getKeyPass() {
        return keyPass;
    }

    public boolean getResult() {
        return result;
    }
}
