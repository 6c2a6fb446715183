/*
 * Lets the user pick a host found on the local network and returns it to the caller as a
 * serialized NetHostAddress result. Each start or refresh runs search(), which stops any earlier
 * search and launches searchRunnable on a background thread. That thread broadcasts one discovery
 * packet over UDP, collects replies until a receive times out or the socket is closed, and hands
 * each parsed host to the UI thread through addAddressToList. When the thread ends it restores the
 * refresh button and, if nothing was found, shows the failure dialog. searchThread, stopSearchFlag
 * and mSocket are shared between the UI thread and the search thread.
 */
package com.caldelix.ucontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.messaging.DiscoveryAckMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.NetworkUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NetHostListActivity extends Activity {

    // extras
    public static final String EXTRA_NET_HOST_ADDRESS = "EXTRA_NET_HOST_ADDRESS";
    /**
     * Hosts reporting a version code below this open DIALOG_UPDATE instead of being returned at
     * once; for example, version 2 prompts and version 3 does not.
     */
    private final static int MIN_ACCEPTED_VERSION = 3;

    //connection constants
    private static final int UDP_PORT = 13894;
    /**
     * Applied to each receive call, so the listen phase ends once this long passes with no packet,
     * and each reply restarts the wait. search() also uses it as the cap on joining the old
     * thread.
     */
    private static final int SEARCH_TIMEOUT_MILLIS = 3000;
    /**
     * Both the sent discovery packet and every receive buffer are this many bytes. Replies shorter
     * than this are dropped by parseAnswer.
     */
    private static final int UDP_PACKET_LENGTH = 32;

    //layout
    private ListView mListView;
    private NetHostListAdapter mListAdapter;
    private ProgressBar mProgressBar;
    private View mRefreshButton;

    //search thread
    private Thread searchThread;
    /**
     * Set by search() to end the receive loop of a running thread. The loop checks it only between
     * packets, so closing the socket is what unblocks a waiting receive.
     */
    private boolean stopSearchFlag;
    /**
     * Created by the search thread and closed either by that thread or by search().
     */
    private DatagramSocket mSocket;

    //Dialogs
    private Dialog mFailDialog;

    //Manage DialogsVars
    private static final int DIALOG_FAIL = 0;
    private static final int DIALOG_UPDATE = 1;
    /**
     * Keeps the clicked host so the update dialog's continue button, which runs later, can return
     * the same entry.
     */
    private NetHostAddress mAddressAux;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create layout
        setContentView(R.layout.host_list);

        // Set the list adapter
        mListAdapter = new NetHostListAdapter();
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                mAddressAux = (NetHostAddress) mListAdapter.getItem(position);
                // An old host needs the user's confirmation first; a current one is returned right
                // away and the activity closes.
                if (mAddressAux.getVersion() < MIN_ACCEPTED_VERSION)
                    showDialog(DIALOG_UPDATE);
                else {
                    // The caller reads the chosen host from the result intent under
                    // EXTRA_NET_HOST_ADDRESS.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(EXTRA_NET_HOST_ADDRESS, mAddressAux);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        //Progress bar and Refresh button
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mRefreshButton = findViewById(R.id.imageButtonRefresh);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                search();
            }
        });

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.wifi_agents);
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
        // Runs on every start, so returning from the Wi-Fi settings opened by the fail dialog
        // triggers a fresh search.
        search();
    }

    /**
     * The activity's managed-dialog support builds each id once and reuses it on later showDialog
     * calls. The handlers therefore read fields such as mAddressAux when clicked rather than
     * capturing values.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == DIALOG_FAIL) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.net_host_list_fail_title);
            builder.setMessage(R.string.net_host_list_fail_message);
            builder.setPositiveButton(R.string.net_host_list_fail_retry, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mFailDialog.dismiss();
                    search();
                }
            });
            builder.setNeutralButton(R.string.net_host_list_fail_settings, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mFailDialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            builder.setNegativeButton(R.string.net_host_list_fail_quit, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mFailDialog.dismiss();
                    finish();
                }
            });
            // Kept in a field so the three button handlers, created before the dialog exists, can
            // dismiss it.
            mFailDialog = builder.create();
            dialog = mFailDialog;
        } else if (id == DIALOG_UPDATE) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.net_host_list_update_title);
            builder.setMessage(R.string.net_host_list_update_message);
            builder.setPositiveButton(R.string.net_host_list_update_continue, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(EXTRA_NET_HOST_ADDRESS, mAddressAux);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // A null listener just closes the dialog and leaves the user on the list.
            builder.setNegativeButton(R.string.net_host_list_update_quit, null);
            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Captured so the UI step can tell whether search() has since started a newer thread.
            final Thread thread = Thread.currentThread();
            try {
                //send udp message
                final InetAddress broadcastAddress = NetworkUtils.getBroadcastAddress(NetHostListActivity.this);
                // Bound to the same port the broadcast targets. If the port is taken this throws,
                // the search ends with an empty list and the fail dialog appears.
                mSocket = new DatagramSocket(UDP_PORT);
                mSocket.setBroadcast(true);
                // The packet length is fixed at UDP_PACKET_LENGTH, so the discovery message bytes
                // must be at least that long or the constructor throws and the search ends.
                final DatagramPacket packet = new DatagramPacket(MessageManager.getDiscoveryMessage().getBytes(), UDP_PACKET_LENGTH, broadcastAddress, UDP_PORT);
                mSocket.send(packet);
                Log.i("", "Sent from: " + mSocket.getLocalPort());

                //prepare listener
                mSocket.setSoTimeout(SEARCH_TIMEOUT_MILLIS);
                // Broadcast is needed only for the single send; replies are read as ordinary
                // datagrams.
                mSocket.setBroadcast(false);
                // The loop ends when stopSearchFlag is seen between packets, or when receive
                // throws on a timeout or on a socket closed by search(). Both throwing cases land
                // in the catch below.
                while (!stopSearchFlag) {
                    // Create a packet
                    final byte[] buf = new byte[UDP_PACKET_LENGTH];
                    final DatagramPacket inPacket = new DatagramPacket(buf, buf.length);
                    Log.i("", "Listening on port: " + mSocket.getLocalPort());
                    // Receive a packet
                    mSocket.receive(inPacket); //blocks until a packet is received
                    Log.i("", "Something received");
                    final NetHostAddress address = parseAnswer(inPacket);
                    // Replies that are too short or are not discovery acknowledgements give null
                    // and are skipped.
                    if (address != null)
                        addAddressToList(address);
                }
            } catch (Exception e) {
                // failed to search
            }
            // Closing releases UDP_PORT so the next search can bind it.
            if (mSocket != null) {
                mSocket.close();
                System.out.println("socket closed");
            }
            NetHostListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A search that search() replaced leaves the screen to the new one.
                    if (thread != searchThread) return;
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mRefreshButton.setVisibility(View.VISIBLE);
                    // An empty list after the search counts as failure.
                    if (mListAdapter.getCount() <= 0) {
                        // If the dialog cannot be shown, the same failure title appears as a toast
                        // instead.
                        try {
                            showDialog(DIALOG_FAIL);
                        } catch (Exception e) {
                            Toast.makeText(NetHostListActivity.this, getString(R.string.net_host_list_fail_title), Toast.LENGTH_LONG).show();
                        }

                    }
                }
            });
        }
    };

    /**
     * Stops any running search, clears the list and starts a new search thread. The socket is
     * closed before the join so a blocked receive throws. The join is capped at
     * SEARCH_TIMEOUT_MILLIS either way.
     */
    private void search() {
        if (searchThread != null) {
            stopSearchFlag = true;
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
                searchThread.join(SEARCH_TIMEOUT_MILLIS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Cleared before the new thread starts so results from the stopped search do not mix in.
        mListAdapter.clear();
        mListAdapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.VISIBLE);
        mRefreshButton.setVisibility(View.INVISIBLE);

        // Reset after the old thread has been stopped; if left true, the new thread's loop would
        // skip listening altogether.
        stopSearchFlag = false;
        searchThread = new Thread(searchRunnable);
        searchThread.start();
    }

    private void addAddressToList(final NetHostAddress addressFinal) {
        // The adapter and list view are touched only on the UI thread, so the receiving thread
        // posts each host here rather than adding it directly.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mListAdapter.addAddress(addressFinal);
                mListAdapter.notifyDataSetChanged();
                mListView.invalidate();
            }
        });
    }

    private NetHostAddress parseAnswer(DatagramPacket packet) {
        NetHostAddress result = null;
        // Shorter datagrams are rejected before parsing; for example, a 20-byte reply returns
        // null.
        if (packet.getLength() >= UDP_PACKET_LENGTH) {
            final Message messageAux = MessageManager.parse(packet.getData());
            if (messageAux != null && messageAux instanceof DiscoveryAckMessage) {
                final DiscoveryAckMessage ackMessage = (DiscoveryAckMessage) messageAux;
                result = new NetHostAddress();
                Log.i("", "---------" + ackMessage.getVersionCode() + " - " + ackMessage.getPlatformCode() + " - " + ackMessage.getAuthenticationRequired());
                result.setName(ackMessage.getName());
                // The host address comes from the sender of the datagram, not from the message
                // body.
                result.setAddress(packet.getAddress());
                result.setVersion(ackMessage.getVersionCode());
                result.setPlatform(ackMessage.getPlatformCode());
            }
        }
        return result;
    }
}
