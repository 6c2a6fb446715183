package com.caldelix.ucontrol.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelix.ucontrol.ControlActivity;
import com.caldelix.ucontrol.MouseActivity;
import com.caldelix.ucontrol.NetHostListAdapter;
import com.caldelix.ucontrol.TitleActivityNew;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.messaging.DiscoveryAckMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.NetworkUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Finds hosts on the local network by broadcasting one UDP discovery packet and collecting the
 * acks until a timeout or stop. At most one discovery task exists at a time.
 */
public class NetHostListFragment extends Fragment implements Refreshable {

    private static final int UDP_PORT = 13894;
    /**
     * This is a per-receive timeout, so the search ends 3000 ms after the last reply, not 3000 ms
     * after it starts. stop() uses the same value as its wait.
     */
    private static final int SEARCH_TIMEOUT_MILLIS = 3000;
    /**
     * Packets are sent and read at this fixed size. parseAnswer drops shorter replies.
     */
    private static final int UDP_PACKET_LENGTH = 32;

    private ListView mListView;
	private NetHostListAdapter mListAdapter;

    // Error panel
	private View mErrorView;
	private TextView mTitleView;
	private TextView mMessageView;
	private Button mErrorButton;

    // Discovery task
	private DiscoveryTask mDiscoveryTask;
	private DiscoveryStateListener mListener;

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
        mListAdapter = new NetHostListAdapter();
        mListView = (ListView) view.findViewById(R.id.listView);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            	// Open the main activity
                NetHostAddress address = (NetHostAddress) mListAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), MouseActivity.class);
                intent.putExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS, address);
                
                boolean pointerMode = ((TitleActivityNew)getActivity()).getPointerMode();
                intent.putExtra(MouseActivity.EXTRA_POINTER_MODE, pointerMode);
                startActivity(intent);
            }
        });

        // Error panel
        mErrorView = view.findViewById(R.id.error_panel);
        mTitleView = (TextView) view.findViewById(R.id.error_title);
        mMessageView = (TextView) view.findViewById(R.id.error_text);
        mErrorButton = (Button) view.findViewById(R.id.error_button);
	}

	/** On resume */
	@Override
	public void onResume() {
		super.onResume();

		refresh();
	}

	/** On pause */
	@Override
	public void onPause() {
		super.onPause();

		// Closing the socket breaks the blocking receive, so the background loop ends.
		if (mDiscoveryTask != null) mDiscoveryTask.stop();
	}

	/** Refresh the host list */
	@Override
	public void refresh() {
		// A call made while a search is running is ignored. onPostExecute clears mDiscoveryTask.
		if (mDiscoveryTask == null) {
	        mDiscoveryTask = new DiscoveryTask();
	        mDiscoveryTask.start();
		}
	}

	/** Set a listener for this object */
	public void setListener(DiscoveryStateListener listener) {
		mListener = listener;
	}

	/** Check whether a discovery is already ongoing */
	public boolean isDiscoveryOngoing() {
		return mDiscoveryTask != null;
	}

    /** Show the generic error state */
	public void handleNoReceiversError() {
		mListView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.VISIBLE);

		mTitleView.setText(R.string.net_host_list_fail_title);
		mMessageView.setText(R.string.net_host_list_fail_message);

		mErrorButton.setVisibility(View.VISIBLE);
		mErrorButton.setText("Retry");
		// The listener is replaced each time an error state is shown, so the button follows the
		// latest state.
		mErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				refresh();
			}
		});
	}

	/** Show the wifi unavilable error state */
	public void handleWifiUnavailableError() {
		handleNoReceiversError();
	}

	/** Show the wifi disabled error state */
	public void handleWifiDisabledError() {
		mListView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.VISIBLE);

		mTitleView.setText(R.string.enable_wifi_title);
		mMessageView.setText(R.string.enable_wifi_message);

		mErrorButton.setVisibility(View.VISIBLE);
		mErrorButton.setText("Wifi settings");
		mErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}

    /**
     * Runs the whole discovery loop in the background task and sends each received
     * host to the UI thread through a Handler.
     */
    class DiscoveryTask extends AsyncTask<Void, Void, Result> {

    	private Handler mHandler;
    	private volatile boolean mStopSearchFlag;
    	private volatile DatagramSocket mSocket;

    	public void start() {
    		execute();
    	}

    	/**
    	 * The flag ends the loop between packets, and closing the socket ends a pending receive.
    	 * The caller then blocks for up to 3000 ms waiting for the task; failures in that wait are
    	 * only printed.
    	 */
    	public void stop() {
    		mStopSearchFlag = true;
    		if (mSocket != null) mSocket.close();
    		try {
				get(SEARCH_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
    	}

	    @Override
	    protected void onPreExecute() {
	    	try {
				// Created on the UI thread, so work posted from doInBackground runs on the UI
				// thread.
				mHandler = new Handler();
				mListAdapter.clear();
				mListAdapter.notifyDataSetChanged();
				mErrorView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				stop();
			}
	    }

		@Override
		protected Result doInBackground(Void... params) {
			// Check if the task was cancelled
			if (isCancelled()) return null;

			Context context = getActivity();
			// If the fragment is detached, the result is null and onPostExecute does nothing.
			if (context == null) return null;

			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) return Result.WIFI_UNAVAILABLE;
			if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) return Result.WIFI_DISABLED;

			// On begin task
			mHandler.post(new Runnable() {
				public void run() {
					if (mListener != null) mListener.onDiscoveryStateChanged(true);
				}
			});

			try {
		    	InetAddress broadcastAddress = NetworkUtils.getBroadcastAddress(getActivity());
 
				// Send the discovery packet
				mSocket = new DatagramSocket(UDP_PORT);
				mSocket.setBroadcast(true);
				// The discovery message bytes must be at least 32 long. Otherwise the packet
				// constructor throws, and the search ends with an empty list.
				DatagramPacket packet = new DatagramPacket(MessageManager.getDiscoveryMessage().getBytes(), UDP_PACKET_LENGTH, broadcastAddress, UDP_PORT);
				mSocket.send(packet);

				// Read the replys
				mSocket.setSoTimeout(SEARCH_TIMEOUT_MILLIS);
				mSocket.setBroadcast(false);
				while(!mStopSearchFlag) {
					byte[] buffer = new byte[UDP_PACKET_LENGTH];
					DatagramPacket recPacket = new DatagramPacket(buffer, buffer.length);
					mSocket.receive(recPacket);
					NetHostAddress nha = parseAnswer(recPacket);
					if (nha != null) addAddressToList(nha);
				}
			} catch (Exception e) {
			    // IOException: If the socket is closed, stop.
			    // SocketTimeoutException: if the timeout passed, stop.
			    // ArrayIndexOutOfBounds: Can be thrown if it's an incorrect answer
			}

			// This runs on every exit from the loop. Closing a socket that stop() already closed
			// has no further effect.
			if (mSocket != null) {
				mSocket.close();
				System.out.println("socket closed");
			}

			// OK is returned even when the loop ends by an exception. An empty list then shows the
			// no-receivers panel.
			return Result.OK;
		}
	    @Override
	    protected void onPostExecute(Result result) {
	    	mDiscoveryTask = null;
	    	if (result != null) {

	    		// Handle the results
	    		switch (result) {
				case WIFI_UNAVAILABLE:
					handleWifiUnavailableError();
					break;
				case WIFI_DISABLED:
					handleWifiDisabledError();
					break;
				case OK:
					if (mListAdapter.isEmpty()) handleNoReceiversError();
					break;
				}

	    		// mDiscoveryTask is cleared before the listener is told, so isDiscoveryOngoing
	    		// already returns false and refresh can start a new search.

				// On complete task
	    		if (mListener != null) mListener.onDiscoveryStateChanged(false);
	    	}
	    }

	    /** Add a new address answer to the list, called in the UI thread by the handler */
	    private void addAddressToList(final NetHostAddress address) {
			// doInBackground calls this, but the adapter and list may only be changed on the UI
			// thread.
			mHandler.post(new Runnable() {
				public void run() {
					mListAdapter.addAddress(address);
					mListAdapter.notifyDataSetChanged();
					mListView.invalidate();
				}
			});
	    }

	    /**
	     * Parse a DatagramPacket and convert it to a NetHostAddress.
	     * @return The parsed data or null if the packet is not a correct Ack. Host response.
	     */
	    private NetHostAddress parseAnswer(DatagramPacket packet) {
	    	NetHostAddress result = null;
	    	// The receive buffer holds 32 bytes, so only complete 32-byte replies pass this check.
	    	if (packet.getLength() >= UDP_PACKET_LENGTH) {
	    		Message messageAux = MessageManager.parse(packet.getData());
	    		if (messageAux != null && messageAux instanceof DiscoveryAckMessage) {
	    			DiscoveryAckMessage ackMessage = (DiscoveryAckMessage) messageAux;
	    			result = new NetHostAddress();
	    			Log.i("","---------" + ackMessage.getVersionCode() + " - " + ackMessage.getPlatformCode() + " - " + ackMessage.getAuthenticationRequired());

	    			result.setName(ackMessage.getName());
	    			// The host address comes from the packet's sender, not from the message
	    			// contents.
	    			result.setAddress(packet.getAddress());

	    			result.setVersion(ackMessage.getVersionCode());
	    			result.setPlatform(ackMessage.getPlatformCode());
	    		}
	    	}

	    	return result;
	    }
	}

	/** Simle enum to pass the task result to the onPostExecute */
	enum Result {
		OK,
		WIFI_UNAVAILABLE,
		WIFI_DISABLED
	}

	/**
	 * Called with true on the UI thread once the search begins, and with false after a non-null
	 * result is handled.
	 */
	public interface DiscoveryStateListener {
		void onDiscoveryStateChanged(boolean ongoing);
	}
}
