package com.caldelix.ucontrol.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;

public class NetworkUtils {

	/**
	 * The broadcast address of the Wi-Fi network: ip & netmask | ~netmask, from the DHCP info.
	 * DhcpInfo keeps its ints in little-endian byte order, so the lowest byte is the first octet.
	 * @throws IOException when there is no DHCP info, or it gives no usable network.
	 */
	public static InetAddress getBroadcastAddress(Context context) throws IOException {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		if (dhcp == null) throw new IOException("No DHCP info");

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		// All ones would be the limited broadcast 255.255.255.255, which is never used.
		if (broadcast == -1) throw new IOException("No network in the DHCP info");

		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> (k * 8)) & 0xFF);
		return InetAddress.getByAddress(quads);
	}
}
