/*
 * Lists the phone's paired Bluetooth devices and opens the mouse control screen for the tapped
 * one, or shows an error panel when Bluetooth is missing or switched off. Views are looked up once
 * in onActivityCreated, and each onResume calls refresh, which reads the bonded devices and
 * switches between the list and the panel. The panel's button asks the system to turn Bluetooth
 * on; when the fragment resumes afterwards, refresh runs again.
 */
package com.caldelix.ucontrol.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelix.ucontrol.BluetoothHostListAdapterNew;
import com.caldelix.ucontrol.ControlActivity;
import com.caldelix.ucontrol.MouseActivity;
import com.caldelix.ucontrol.TitleActivityNew;
import com.caldelix.ucontrol.library.R;

import java.util.Set;

public class BluetoothHostListFragment extends Fragment implements Refreshable {

	private ListView mListView;
	private BluetoothHostListAdapterNew mListAdapter;

	// Error panel
	private View mErrorView;
	private TextView mTitleView;
	private TextView mMessageView;
	private Button mErrorButton;

	/** On create view */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.netreceivers, container, false);
	}

	/** On activity created */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    View view = getView();

        // Listview
        mListAdapter = new BluetoothHostListAdapterNew();
        mListView = (ListView) view.findViewById(R.id.listView);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            	// When the adapter flags the tapped row through isNewDeviceItem, the system
            	// Bluetooth settings open instead of a control session.
            	if (mListAdapter.isNewDeviceItem(clickedView, position, id)) {
            		// Open the bluetooth settings
            		Intent settingsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            		startActivity(settingsIntent);
            	} else {
                	// Open the main activity
                    BluetoothDevice device = (BluetoothDevice) mListAdapter.getItem(position);
                    Intent intent = new Intent(getActivity(), MouseActivity.class);
                    intent.putExtra(ControlActivity.EXTRA_BLUETOOTH_DEVICE, device);
                    // The cast needs the host activity to be a TitleActivityNew, otherwise a
                    // ClassCastException is thrown on tap.
                    boolean pointerMode = ((TitleActivityNew)getActivity()).getPointerMode();
                    intent.putExtra(MouseActivity.EXTRA_POINTER_MODE, pointerMode);
                    startActivity(intent);
            	}
            }
        });

        // Error panel
        mErrorView = view.findViewById(R.id.error_panel);
        mTitleView = (TextView) view.findViewById(R.id.error_title);
        mMessageView = (TextView) view.findViewById(R.id.error_text);
        mErrorButton = (Button) view.findViewById(R.id.error_button);
        // Only the disabled state shows this button, so its label and action are set once here and
        // never changed.
        mErrorButton.setText(R.string.bluetooth_turn_on);
        mErrorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
		        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		        startActivityForResult(enableBtIntent, Activity.RESULT_OK);
			}
		});
	}

	/** On resume */
	@Override
	public void onResume() {
		super.onResume();

		// onResume runs after onActivityCreated, so the views refresh touches are already bound.
		refresh();
	}

	/** Refresh the view */
	@Override
	public void refresh() {
		// Any exception from the adapter calls, for example a SecurityException from
		// getBondedDevices, is shown as the not-available state.
		try {
			// getDefaultAdapter returns null on hardware without Bluetooth.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				handleBluetoothNotAvailable();
			} else if (!adapter.isEnabled()) {
				handleBluetoothDisabled();
			} else {
				Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();

				// Clearing first stops repeated refreshes from duplicating rows; an empty paired
				// set leaves an empty list with the error panel hidden.
				mListAdapter.clear();
				for (BluetoothDevice bd : pairedDevices)
					mListAdapter.addHost(bd);
				mListAdapter.notifyDataSetChanged();

				// Hides a panel left visible by an earlier disabled or unavailable state.
				mErrorView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			handleBluetoothNotAvailable();
		}
	}

	/** Handle the case where there is no bluetooth in the device */
	private void handleBluetoothNotAvailable() {
		mListView.setVisibility(View.GONE);
		// Hidden because turning Bluetooth on cannot help without a radio.
		mErrorButton.setVisibility(View.GONE);
		mTitleView.setText("BT not available");
		mMessageView.setText("The device doesn't have a bluetooth receiver so this feature is not available.");
		mErrorView.setVisibility(View.VISIBLE);
	}

	/** Handle the case where bluetooth is not enabled */
	private void handleBluetoothDisabled() {
		mListView.setVisibility(View.GONE);
		// Shown again because the not-available state may have hidden it.
		mErrorButton.setVisibility(View.VISIBLE);
		mTitleView.setText("Bluetooth disabled");
		mMessageView.setText("Turn on bluetooth to enable this feature.");
		mErrorView.setVisibility(View.VISIBLE);
	}
}
