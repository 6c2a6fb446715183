/*
 * Base for remote-control screens that owns a MessageSender and answers its callbacks. onCreate
 * either takes back a sender retained across a configuration change or builds one from the intent:
 * a network sender whose class depends on the host version, or a Bluetooth sender. mIgnoreErrors
 * and mReconnectRequired make connection callbacks arriving while paused only record the need to
 * reconnect. Password requests are answered from stored security keys or by a password dialog
 * whose confirmation saves the key and reconnects. onDestroy stops the sender unless
 * onRetainCustomNonConfigurationInstance has already handed it over.
 */
package com.caldelix.ucontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.BluetoothMessageSender;
import com.caldelix.ucontrol.model.KeyPass;
import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.NetMessageSender;
import com.caldelix.ucontrol.model.NetMessageSenderOld;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.view.PasswordDialog;

import java.util.List;

public abstract class ControlActivity extends AppCompatActivity implements MessageSender.MessageSenderDelegate,
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * Intent extra keys; onCreate checks the network key first, so if both are present the network
     * host wins.
     */
    public static final String EXTRA_NET_HOST_ADDRESS = "NetControlActivity.EXTRA_NET_HOST_ADDRESS";
    public static final String EXTRA_BLUETOOTH_DEVICE = "ControlActivity.EXTRA_BLUETOOTH_DEVICE";

    /**
     * The version from which the direct mode is supported
     */
    private static final int DIRECT_MODE_VERSION = 4;

    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_CONNECTION_FAILED = 0;
    private static final int DIALOG_DISCONNECTION = 1;
    private static final int DIALOG_PASSWORD = 4;

    protected MessageSender mSender;

    /**
     * True from onPause until the next onStart. Connection callbacks in that window only set
     * mReconnectRequired instead of showing dialogs or reconnecting.
     */
    protected boolean mIgnoreErrors;
    protected boolean mReconnectRequired;
    /**
     * Key name waiting for a password; set just before the password dialog is shown and passed to
     * it in onPrepareDialog.
     */
    private KeyPass keyPassAux;

    // True when the sender was restored after a configuration change.
    protected boolean mConfigurationChangeFlag = false;

    /**
     * Transforms the x value of a quadratic function that is 0 at x = 0.
     * @param x the x value (offset)
     * @param avg the scale factor
     */
    protected float quadraticValueFromZero(int x, float avg) {
        // avg / 2500 is a float, so the products stay in float arithmetic; for example avg = 2, x
        // = 50 gives 2 / 2500 * 2500 = 2, and x = 0 gives 0.
        return avg / 2500 * x * x;
    }
    protected float quadraticValue(int x, float avg) {
        // y = (0.0001 * x * x + 0.005 * x + 0.5) * avg
        return (x * x / 10000f + x / 200f + 0.5f) * avg;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-null only when onRetainCustomNonConfigurationInstance handed over the previous
        // instance's sender.
        Object retainedObject = getLastCustomNonConfigurationInstance();
        if (retainedObject != null) {
            // Keep existing sender
            mSender = (MessageSender) retainedObject;
            // Rebinds the callbacks to this new instance instead of the one being replaced.
            mSender.setDelegate(this);

            mConfigurationChangeFlag = true;
        } else {
            mConfigurationChangeFlag = false;

            Bundle extras = getIntent().getExtras();
            // The launching intent must carry extras; if neither key is present mSender stays null
            // and connect() does nothing.
            if (extras.containsKey(EXTRA_NET_HOST_ADDRESS)) {

                NetHostAddress address = (NetHostAddress) getIntent().getExtras().getSerializable(EXTRA_NET_HOST_ADDRESS);
                // For example, a host reporting version 3 gets NetMessageSenderOld and version 4
                // or higher gets NetMessageSender.
                if (address.getVersion() >= DIRECT_MODE_VERSION) {
                    mSender = new NetMessageSender(this, address);
                } else {
                    mSender = new NetMessageSenderOld(this, address);
                }
            } else if (extras.containsKey(EXTRA_BLUETOOTH_DEVICE)) {
                BluetoothDevice device = getIntent().getParcelableExtra(EXTRA_BLUETOOTH_DEVICE);
                mSender = new BluetoothMessageSender(this, device);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Clears both flags, so a reconnect need recorded while in the background is dropped here.
        mIgnoreErrors = false;
        mReconnectRequired = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        mIgnoreErrors = true;
    }

    @Override
    protected void onDestroy() {
        // mSender is null here when it was retained for the next instance. Otherwise the delegate
        // is detached first, so the sender no longer calls back into this finishing activity.
        if (mSender != null) {
            mSender.setDelegate(null);
            mSender.stop();
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        MessageSender senderAux = mSender;
        // Nulling the field makes onDestroy skip stopping the sender that the next instance takes
        // over.
        mSender = null;
        return senderAux;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // In both connection dialogs the positive button reconnects, the negative one finishes,
        // and cancelling also finishes through onCancel.
        if (id == DIALOG_CONNECTION_FAILED) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.connection_fail_title)
                    .setMessage(R.string.connection_fail_message)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            connect();
                        }
                    })
                    .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setOnCancelListener(this)
                    .create();
        } else if (id == DIALOG_DISCONNECTION) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.disconnection_title)
                    .setMessage(R.string.disconnection_message)
                    .setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            connect();
                        }
                    })
                    .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setOnCancelListener(this)
                    .create();
        } else if (id == DIALOG_PASSWORD) {
            // Created once by the framework; onPrepareDialog fills in the key each time it is
            // shown.
            return new PasswordDialog(this);
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == DIALOG_PASSWORD) {
            // A dialog restored after a recreation brings its own key; keyPassAux is gone then.
            if (keyPassAux != null) ((PasswordDialog)dialog).setKeyPass(keyPassAux);
            // Only the password dialog gets this listener, which is why onDismiss can cast to
            // PasswordDialog.
            dialog.setOnDismissListener(this);
        }
        super.onPrepareDialog(id, dialog);
    }

    public void onCancel(DialogInterface dialog) {
        // Backing out of a connection dialog closes the screen.
        finish();
    }

    protected void connect() {
        // Stop then start restarts the sender from a clean state; with no sender nothing happens.
        if (mSender != null) {
            mSender.stop();
            mSender.start();
        }
    }

    public void onSenderConnectionFailed() {
        if (mIgnoreErrors) {
            mReconnectRequired = true;
        } else {
            // Sender callbacks may arrive off the main thread, so the dialog is shown through
            // runOnUiThread; if showing it throws, a toast with the same title is shown instead.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        showDialog(DIALOG_CONNECTION_FAILED);
                    } catch (Exception ex) {
                        Toast.makeText(ControlActivity.this, getString(R.string.connection_fail_title), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    public void onSenderConnectionStopped() {
        if (mIgnoreErrors) {
            mReconnectRequired = true;
        } else {
            // While in the foreground a stopped connection is restarted at once, without asking.
            connect();
        }
    }

    @Override
    public byte[] onPasswordRequired(String name) {
        // The first stored entry whose key equals the requested name supplies the password bytes.
        List<KeyPass> keyList = SecurityPreferenceActivity.getSecurityKeys(this);
        for (KeyPass k : keyList) {
            if (name.equals(k.getKey())) {
                return k.getPass();
            }
        }
        // No stored password: remember the name, show the dialog on the main thread and return
        // null; the reconnect after a confirmed entry happens in onDismiss.
        keyPassAux = new KeyPass(name, "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(DIALOG_PASSWORD);
            }
        });
        return null;
    }

    @Override
    public void onIncorrectPassword(String name) {
        // A wrong password goes through the same dialog; on confirmation onDismiss overwrites the
        // stored entry for this name.
        keyPassAux = new KeyPass(name, "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(DIALOG_PASSWORD);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PasswordDialog passwordDialogAux = (PasswordDialog)dialog;
        // A dialog closed without a confirmed result finishes the activity instead of
        // reconnecting.
        if (passwordDialogAux.getResult()) {
            KeyPass currentKeyPass = passwordDialogAux.getKeyPass();
            boolean found = false;
            List<KeyPass> keyList = SecurityPreferenceActivity.getSecurityKeys(this);
            for (KeyPass k : keyList) {
                // An existing entry for the name is updated in place, otherwise the new key is
                // appended; the whole list is then written back before reconnecting.
                if (k.getKey().equals(currentKeyPass.getKey())) {
                    k.setPass(currentKeyPass.getPass());
                    found = true;
                    break;
                }
            }
            if (!found) keyList.add(currentKeyPass);
            SecurityPreferenceActivity.setSecurityKeys(this, keyList);

            //Reconnect
            connect();
        } else {
            finish();
        }
    }
}
