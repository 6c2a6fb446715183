/*
 * Backs a list of discovered hosts. Callers clear it and append addresses, and each row shows the
 * host's name, its IP address as text and a fixed receiver icon. Neither clear nor addAddress
 * calls notifyDataSetChanged, so a caller that changes the list must call it to refresh the view.
 */
package com.caldelix.ucontrol;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;

import java.util.ArrayList;

/**
 * Shows the hosts found over Wi-Fi in the order they answered, each with its name and address.
 */
public class NetHostListAdapter extends BaseAdapter {

    /**
     * Hosts are kept in the order they were added, and duplicates are kept too, so a host added
     * twice shows twice.
     */
    private ArrayList<NetHostAddress> mAddresses = new ArrayList<>();

    public void clear() {
        mAddresses.clear();
    }

    public void addAddress(NetHostAddress address) {
        mAddresses.add(address);
    }

    @Override
    public int getCount() {
        return mAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddresses.get(position);
    }

    /**
     * The position doubles as the id, so ids do not stay with a host across a clear or a reorder.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View innerView;
        // Reuses the recycled row when the list offers one. Otherwise it inflates a new row with
        // no parent, so the root's XML layout attributes are not applied and the list sets them
        // later.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            innerView = inflater.inflate(R.layout.list_item_with_image, null);
        } else {
            innerView = convertView;
        }

        // Each stored host needs a non-null InetAddress, because its address text is read here on
        // every bind.
        NetHostAddress address = mAddresses.get(position);
        ((TextView) innerView.findViewById(android.R.id.text1)).setText(address.getName());
        ((TextView) innerView.findViewById(android.R.id.text2)).setText(address.getAddress().getHostAddress());
        ((AppCompatImageView) innerView.findViewById(R.id.imageView)).setImageResource(R.drawable.ic_receiver);

        return innerView;
    }
}
