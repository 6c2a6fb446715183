package com.caldelix.ucontrol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.caldelix.ucontrol.library.R;

import java.util.Set;

/**
 * Lists any paired devices and devices detected in the area after discovery.
 * When a device is chosen by the user, the device is sent back to the parent
 * Activity in the result Intent.
 */
public class BluetoothHostListActivity extends AppCompatActivity {

    /**
     * Despite the name, this extra carries the BluetoothDevice parcelable, not an address string.
     */
    public final static String EXTRA_BLUETOOTH_HOST_ADDRESS = "EXTRA_BLUETOOTH_HOST_ADDRESS";

    /**
     * A scan is cut off after 10000 ms (10 s).
     */
    private final static long DISCOVERY_MILLIS = 10000;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHostListAdapter mListAdapter;
    private ListView mListView;

    private ProgressBar mProgressBar;
    private View mRefreshButton;
    // Created on the main thread, so its runnables may touch views.
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.host_list);

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns a BluetoothDevice for every position, so this cast holds.
                BluetoothDevice device = (BluetoothDevice) mListAdapter.getItem(position);

                // Create the result Intent and include the device
                Bundle b = new Bundle();
                b.putParcelable(EXTRA_BLUETOOTH_HOST_ADDRESS, device);

                Intent intent = new Intent();
                intent.putExtras(b);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        mListAdapter = new BluetoothHostListAdapter();
        mListView.setAdapter(mListAdapter);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mRefreshButton = findViewById(R.id.imageButtonRefresh);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bluetooth_agents);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // ACTION_FOUND broadcasts feed discovered devices into the list through addAddressToList.
        this.registerReceiver(mReceiver, filter);
        // Every start rebuilds the list and restarts discovery.
        startScan();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws if the receiver is not currently registered. The catch
            // ignores that case.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {}
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes the activity when the device has no Bluetooth adapter. Otherwise it shows progress
     * and hides refresh until the timeout runnable swaps them back.
     */
    private void startScan() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            finish();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mRefreshButton.setVisibility(View.INVISIBLE);

            // Get a set of currently paired devices
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            // Clear the list and add the paired devices
            mListAdapter.clear();
            // Paired devices go in first. That lets the adapter move a paired device that
            // discovery also finds into its discoverable group.
            for (BluetoothDevice bd : pairedDevices) {
                mListAdapter.addHost(bd);
            }
            mListAdapter.notifyDataSetChanged();

            // Start discovering nearby devices
            mBluetoothAdapter.startDiscovery();

            // Ends the scan after DISCOVERY_MILLIS, whether or not discovery finished on its own.
            // The timeout of an earlier scan is dropped, so it cannot end this one early.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.cancelDiscovery();
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mRefreshButton.setVisibility(View.VISIBLE);
                }
            }, DISCOVERY_MILLIS);
        }
    }

    // Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Add the device to the list
                addAddressToList(device);
            }
        }
    };

    /**
     * Posts to the UI thread because the ListView reads the adapter's lists. Repeated reports of
     * the same device are filtered by the adapter.
     */
    private void addAddressToList(final BluetoothDevice host) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListAdapter.addDiscoverableHost(host);
                mListAdapter.notifyDataSetChanged();

                mListView.invalidate();
            }
        });
    }
}
