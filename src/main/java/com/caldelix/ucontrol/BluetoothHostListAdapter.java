/*
 * Backs a device list with three ordered groups: paired devices also seen by discovery, paired
 * devices not yet seen, and newly discovered unpaired devices. Positions run through the groups in
 * that order, and getItem and getReceiverDrawable use the same size boundaries, so a row's icon
 * shows which group it belongs to. addHost fills the paired group; addDiscoverableHost later moves
 * a paired device into the first group or appends an unknown one to the last. Nothing here calls
 * notifyDataSetChanged; the caller does that after changes.
 */
package com.caldelix.ucontrol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;

import java.util.ArrayList;

public class BluetoothHostListAdapter extends BaseAdapter {

    /**
     * Paired devices that discovery has reported; shown first.
     */
    private ArrayList<BluetoothDevice> savedDiscoverableHosts = new ArrayList<>();
    /**
     * Paired devices not reported by discovery so far.
     */
    private ArrayList<BluetoothDevice> savedHosts = new ArrayList<>();
    /**
     * Discovered devices that were not in the paired group.
     */
    private ArrayList<BluetoothDevice> newHosts = new ArrayList<>();

    public void clear() {
        savedDiscoverableHosts.clear();
        savedHosts.clear();
        newHosts.clear();
    }

    /**
     * No duplicate check: a device added twice gets two rows.
     */
    public void addHost(BluetoothDevice host) {
        savedHosts.add(host);
    }

    public void addDiscoverableHost(BluetoothDevice host) {
        // Devices already placed by discovery are skipped, so repeated reports of one device never
        // add a second row; membership uses BluetoothDevice equality.
        if (!savedDiscoverableHosts.contains(host) && !newHosts.contains(host)) {
            // Example: paired A and B, discovery reports B; B moves to the first group and the
            // list becomes B, A.
            if (savedHosts.contains(host)) {
                savedHosts.remove(host);
                savedDiscoverableHosts.add(host);
            } else {
                newHosts.add(host);
            }
        }
    }

    public void removeHost(BluetoothDevice host) {
        savedHosts.remove(host);
        savedDiscoverableHosts.remove(host);
        newHosts.remove(host);
    }


    @Override
    public int getCount() {
        return savedDiscoverableHosts.size() + savedHosts.size() + newHosts.size();
    }

    @Override
    public Object getItem(int position) {
        // Example with group sizes 1, 2 and 3: position 0 is the first group, positions 1–2 map to
        // savedHosts indexes 0–1, and positions 3–5 map to newHosts indexes 0–2; a position of 6
        // or more throws from newHosts.get.
        return savedDiscoverableHosts.size() > position ? savedDiscoverableHosts.get(position) :
                savedDiscoverableHosts.size() + savedHosts.size() > position ? savedHosts.get(position - savedDiscoverableHosts.size()) :
                        newHosts.get(position - savedDiscoverableHosts.size() - savedHosts.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View innerView;
        // A recycled row is reused as is; text and icon are all set below, so no stale data from
        // its earlier position remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            innerView = inflater.inflate(R.layout.list_item_with_image, null);
        } else {
            innerView = convertView;
        }

        BluetoothDevice device = (BluetoothDevice) getItem(position);
        ((TextView) innerView.findViewById(android.R.id.text1)).setText(device.getName());
        ((TextView) innerView.findViewById(android.R.id.text2)).setText(device.getAddress());

        int drawableRes = getReceiverDrawable(position);
        ((AppCompatImageView) innerView.findViewById(R.id.imageView)).setImageResource(drawableRes);

        return innerView;
    }

    @DrawableRes
    private int getReceiverDrawable(int position) {
        // Same boundaries as getItem: with sizes 1, 2 and 3, position 0 is discoverable, positions
        // 1–2 are plain receivers and positions 3–5 are new.
        return position < savedDiscoverableHosts.size() ?
                R.drawable.ic_receiver_discoverable :
                position < savedDiscoverableHosts.size() + savedHosts.size() ?
                        R.drawable.ic_receiver :
                        R.drawable.ic_receiver_new;
    }
}
