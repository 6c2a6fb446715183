/*
 * Lists the devices of a single list plus one trailing row labelled for adding a new device, so
 * the count is always one more than the devices held. The last position maps to a null item and a
 * plain one-line row. Every other position maps to the device at the same index and a row with its
 * name and address. isNewDeviceItem lets a click handler tell the trailing row apart by position
 * alone.
 */
package com.caldelix.ucontrol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;

import java.util.ArrayList;

public class BluetoothHostListAdapterNew extends BaseAdapter {

    private ArrayList<BluetoothDevice> mHosts = new ArrayList<>();

    public void clear() {
        mHosts.clear();
    }

    public void addHost(BluetoothDevice host) {
        mHosts.add(host);
    }

    public void removeHost(BluetoothDevice host) {
        mHosts.remove(host);
    }


    /**
     * Decided by position alone: with two devices the count is 3, so only position 2 is the
     * new-device row.
     */
    public boolean isNewDeviceItem(View v, int position, long id) {
        return position == getCount() - 1;
    }

    @Override
    public int getCount() {
        // The extra row means an empty list still has a count of 1.
        return mHosts.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the trailing row; callers must check before casting the item to a
        // device.
        return (position == getCount() - 1) ? null : mHosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View innerView;
        // A fresh view is inflated on each call, so the two row layouts are never swapped through
        // convertView.
        if (position == getCount() - 1) {
            // New device item
            LayoutInflater inflater = (LayoutInflater) parent.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            innerView = inflater.inflate(android.R.layout.simple_list_item_1, null);
            ((TextView) innerView.findViewById(android.R.id.text1)).setText("Add new device...");

        } else {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            innerView = inflater.inflate(R.layout.list_item_with_image, null);


            BluetoothDevice device = (BluetoothDevice) getItem(position);
            ((TextView) innerView.findViewById(android.R.id.text1)).setText(device.getName());
            ((TextView) innerView.findViewById(android.R.id.text2)).setText(device.getAddress());
        }

        return innerView;
    }
}
