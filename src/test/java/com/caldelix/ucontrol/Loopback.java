package com.caldelix.ucontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.caldelix.ucontrol.model.messaging.MessageManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * For the host-list tests: Wi-Fi on loopback, a desktop answering the discovery on 127.0.0.1, bounded waits.
 */
final class Loopback {

	static final int PORT = 13894;

	/** Wi-Fi on 127.0.0.1/8, so a discovery goes to 127.255.255.255 and never off this machine. */
	static void wifi() {
		DhcpInfo dhcpInfo = new DhcpInfo();
		dhcpInfo.ipAddress = 0x0100007F;
		dhcpInfo.netmask = 0x000000FF;
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
	}

	/** Runs the main looper until the condition holds; fails after 6 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 6000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Starts a desktop that answers the app's discovery socket once it is bound (until then a probe comes back as
	 * port unreachable), so a test starts it before the search and a slow start cannot miss the 3 s window. Before
	 * the DiscoveryAckMessage go two packets the app must ignore: the probe, a 31-byte ack, and a 32-byte ack whose
	 * code bytes differ. It gives up after 20 s; its socket is closed when it ends.
	 */
	static void answer(String name, int version) {
		byte[] ack = MessageManager.getDiscoveryAckMessage(name, (byte) version, (byte) 1, false).getBytes();
		byte[] mismatched = ack.clone();
		mismatched[1] = 0x01;
		new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
				peer.connect(InetAddress.getLoopbackAddress(), PORT);
				peer.setSoTimeout(100);
				while (System.currentTimeMillis() < end) {
					peer.send(new DatagramPacket(ack, 31));
					try {
						peer.receive(new DatagramPacket(new byte[32], 32));
					} catch (SocketTimeoutException e) {
						peer.send(new DatagramPacket(mismatched, 32));
						peer.send(new DatagramPacket(ack, 32));
						return;
					} catch (PortUnreachableException e) {
						Thread.sleep(20);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	/** Waits until the app's search has closed its socket (a receive times out after 3 s). */
	static void awaitPortFree() throws InterruptedException {
		waitFor(() -> {
			try {
				new DatagramSocket(PORT).close();
				return true;
			} catch (SocketException e) {
				return false;
			}
		});
	}
}
