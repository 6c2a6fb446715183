/*
 * Shows the start screen where the user picks a Bluetooth or network connection, opens settings or
 * about, and, on devices that support pointer control, switches between pointer and touch mode.
 * Each connection button checks that the radio exists and is on, saves the toggle state to shared
 * preferences, then starts a host list activity for a result. onActivityResult takes the chosen
 * host and launches MouseActivity with it, adding the pointer mode flag when supported. onStart
 * shows a welcome dialog until the user asks never to see it again.
 */
package com.caldelix.ucontrol;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.PointerCapabilityChecker;
import com.caldelix.ucontrol.view.WelcomeDialog;

import io.fabric.sdk.android.Fabric;

public class TitleActivity extends AppCompatActivity {

    /**
     * Request code for the network host list; onActivityResult matches it to read a NetHostAddress
     * extra.
     */
    protected static final int REQUEST_NET_HOST_ADDRESS = 0;

    /**
     * Request code for the Bluetooth host list; onActivityResult matches it to read a
     * BluetoothDevice parcelable.
     */
    protected static final int REQUEST_BLUETOOTH_HOST_ADDRESS = 1;
    
    protected ViewGroup mModeViewGroup;
    private TextView mModeTextView;
    private ToggleButton mModeToggleButton;
    /**
     * Set once in onCreate; when false, mModeTextView and mModeToggleButton stay null, so every
     * read of the toggle is guarded by this flag.
     */
    private boolean mGyroSupported;

    private WelcomeDialog welcomeDialog;

    /**
     * The same key strings appear in TitleActivityNew, so both screens read and write the same
     * stored values.
     */
    private static final String PREFERENCE_SHOW_WELCOME = "TitleActivity.SHOW_WELCOME";
    private static final String PREFERENCE_POINTER_MODE = "TitleActivity.POINTER_MODE";

    // Called when the activity is first created. 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title);

        // Init analytics
        Fabric.with(this, new Crashlytics());
        // The variant is "PRO" only when version_name is exactly "pro"; any other value counts as
        // "LITE".
        String variant = getString(R.string.version_name).equals("pro") ? "PRO" : "LITE";
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setUserProperty("variant", variant);

        // Init Ads
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        // Bluetooth button
        ImageButton bluetoothButton = (ImageButton) findViewById(R.id.imageButtonBluetooth);
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBluetoothConnection();
			}
		});

        // Net button
        ImageButton netButton = (ImageButton) findViewById(R.id.imageButtonWifi);
        netButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNetConnection();
			}
        });
        
        // Settings
        ImageButton settingsButton = (ImageButton) findViewById(R.id.imageButtonSettings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPreferenceActivity();
			}
        });
        
        // About
        ImageButton aboutButton = (ImageButton) findViewById(R.id.imageButtonAbout);
        aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TitleActivity.this, AboutActivity.class));
			}
        });

        // POINTER mode options
        mModeViewGroup = (ViewGroup) findViewById(R.id.modeViewGroup);
        // When pointer control is unsupported, the whole mode group is hidden and the toggle is
        // never looked up.
        mGyroSupported = PointerCapabilityChecker.isPointerSupported(this);
        if (mGyroSupported) {
        	// Get saved pointer mode
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // Defaults to true, so a first run with nothing saved starts in pointer mode.
            final boolean pointerMode = pref.getBoolean(PREFERENCE_POINTER_MODE, true);

        	// Show the pointer mode views
            mModeTextView = (TextView) findViewById(R.id.textViewMode);
        	mModeTextView.setText(R.string.mode_pointer);
        	
        	mModeToggleButton = (ToggleButton) findViewById(R.id.toggleButtonMode);
        	// The state is set before the listener is attached, so this call does not trigger
        	// updateModeText.
        	mModeToggleButton.setChecked(pointerMode);
        	mModeToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					updateModeText(isChecked);
				}
			});

            // The label has to be synced by hand here because the listener only reacts to later
            // changes.
            updateModeText(pointerMode);
        } else {
        	mModeViewGroup.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so the dialog appears on every start until the user dismisses it with
        // never again chosen.
        boolean show = pref.getBoolean(PREFERENCE_SHOW_WELCOME, true);
        if (show) {
            welcomeDialog = new WelcomeDialog(this);
            welcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TitleActivity.this);
                    SharedPreferences.Editor editor = pref.edit();
                    // Stores the inverse of the never-again choice: ticking it writes false and
                    // stops the dialog on later starts; dismissing without it keeps the dialog
                    // coming back.
                    editor.putBoolean(PREFERENCE_SHOW_WELCOME, !welcomeDialog.getNeverAgain());
                    editor.commit();
                }
            });
            welcomeDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NET
    	if (requestCode == REQUEST_NET_HOST_ADDRESS) {
    		// Any result other than RESULT_CANCELED counts as a chosen host.
    		if (resultCode != RESULT_CANCELED) {
    			NetHostAddress address = 
    					(NetHostAddress) data.getExtras().getSerializable(NetHostListActivity.EXTRA_NET_HOST_ADDRESS);
    			Intent i = new Intent(this, MouseActivity.class);
    			i.putExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS, address);
    			// Without pointer support no mode extra is added, and MouseActivity receives only
    			// the address.
    			if (mGyroSupported)
    				i.putExtra(MouseActivity.EXTRA_POINTER_MODE, mModeToggleButton.isChecked());
    			startActivity(i);
    		}
    	}
    	// BLUETOOTH
    	else if (requestCode == REQUEST_BLUETOOTH_HOST_ADDRESS) {
    		if (resultCode != RESULT_CANCELED) {
    			BluetoothDevice device = data.getExtras().getParcelable(BluetoothHostListActivity.EXTRA_BLUETOOTH_HOST_ADDRESS);
    			Intent i = new Intent(this, MouseActivity.class);
                i.putExtra(ControlActivity.EXTRA_BLUETOOTH_DEVICE, device);
    			if (mGyroSupported)
    				i.putExtra(MouseActivity.EXTRA_POINTER_MODE, mModeToggleButton.isChecked());
                startActivity(i);
    		}
    	}
    }
    
    protected void startPreferenceActivity() {
    	Intent i = new Intent(this, SettingsActivity.class);
    	// Pointer support is checked again here instead of reusing mGyroSupported.
    	i.putExtra(SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE, PointerCapabilityChecker.isPointerSupported(this));
    	startActivity(i);
    }
    
    private void startBluetoothConnection() {
    	// Check Bluetooth adapter
        BluetoothAdapter bluetoothAdapter = null;
        // Some devices throw from getDefaultAdapter; that case is treated as no Bluetooth, with a
        // toast and an early return.
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            //Bluetooth not supported
            Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        // A null adapter means no Bluetooth hardware; both the row and its button are disabled so
        // they stop responding to taps.
        if (bluetoothAdapter == null) { 
    		// Device does not support Bluetooth
        	findViewById(R.id.itemBluetooth).setEnabled(false);
        	findViewById(R.id.imageButtonBluetooth).setEnabled(false);
    		return;
        }

        // Check enabled Bluetooth
        if (!bluetoothAdapter.isEnabled()) {
    	    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    	    // A negative request code means no result is delivered, so after enabling Bluetooth
    	    // the user taps the button again to reach the host list.
    	    startActivityForResult(enableBtIntent, -1);
        } else {
        	// Saves the mode before leaving, so the next onCreate restores the same toggle state
        	// from preferences.
        	if (mGyroSupported)
                savePointerMode(mModeToggleButton.isChecked());
        	// Launch the activity
        	Intent serverIntent = new Intent(this, BluetoothHostListActivity.class);
            startActivityForResult(serverIntent, REQUEST_BLUETOOTH_HOST_ADDRESS);
        }

    }

    private void startNetConnection() {
    	// Check if the WIFI is ON
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		// A null manager means the device has no Wi-Fi service; the row and button are disabled.
		if (wifiManager == null) {
			// Device does not support Wifi
        	findViewById(R.id.itemWifi).setEnabled(false);
        	findViewById(R.id.imageButtonWifi).setEnabled(false);
			return;
		}

		// Any state other than enabled, including one that is still enabling, shows the dialog
		// instead of the host list.
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.enable_wifi_title)
			.setMessage(R.string.enable_wifi_message)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // Opens the system Wi-Fi settings; after turning Wi-Fi on, the user comes back
		            // and taps the network button again.
		            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		            dialog.cancel();
		        }
			})
			.show();
		} else {
        	if (mGyroSupported)
                savePointerMode(mModeToggleButton.isChecked());
        	// Launch the activity
        	Intent serverIntent = new Intent(this, NetHostListActivity.class);
            startActivityForResult(serverIntent, REQUEST_NET_HOST_ADDRESS);
		}
    }

    /**
     * commit writes synchronously, so the value is stored before the host list activity starts.
     */
    private void savePointerMode(boolean pointerMode) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFERENCE_POINTER_MODE, pointerMode);
        editor.commit();
    }

    /**
     * true maps to the pointer label and false to the touch label.
     */
    private void updateModeText(boolean isChecked) {
        int textResource = isChecked? R.string.mode_pointer : R.string.mode_touch;
        mModeTextView.setText(textResource);
    }
    
}
