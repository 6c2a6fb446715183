/*
 * Tests the Bluetooth host picker under Robolectric. Shadow paired devices fill the list,
 * ACTION_FOUND broadcasts are sent as if a scan had found devices, and the rows are checked by
 * name and icon. One test follows a whole session through grouping, the end of the scan, a refresh
 * and a pick. The other checks that a device found after returning to the screen is listed.
 */
package com.caldelix.ucontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHostListActivityTest {

	/**
	 * Paired devices are listed; found ones join their groups (paired and seen first, then paired, then new, each
	 * once); after the scan refresh starts over; picking one returns it.
	 */
	@Test
	public void devicesAreGroupedAndPickedOneReturned() {
		BluetoothDevice paired = device("00:11:22:33:44:01", "Paired");
		BluetoothDevice seen = device("00:11:22:33:44:02", "Seen");
		BluetoothDevice found = device("00:11:22:33:44:03", "Found");
		// The LinkedHashSet keeps the insertion order, so the rows start with Paired, then Seen.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(paired, seen)));
		Activity activity = Robolectric.buildActivity(BluetoothHostListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		// Before any discovery, every paired device shows the plain receiver icon.
		assertRows(list, "Paired", R.drawable.ic_receiver, "Seen", R.drawable.ic_receiver);

		// Found arrives twice and Seen once. In the expected rows, Seen, which is both paired and
		// discovered, moves to the top with its own icon, and Found appears once after the paired
		// devices despite the repeat.
		discover(activity, found);
		discover(activity, seen);
		discover(activity, found);
		assertRows(list, "Seen", R.drawable.ic_receiver_discoverable, "Paired", R.drawable.ic_receiver,
				"Found", R.drawable.ic_receiver_new);

		View refresh = activity.findViewById(R.id.imageButtonRefresh);
		// The button is expected to stay hidden while the scan runs and to show again after 10 s
		// of main-looper time.
		assertEquals(View.INVISIBLE, refresh.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.VISIBLE, refresh.getVisibility());
		refresh.performClick();
		assertEquals(View.INVISIBLE, refresh.getVisibility());
		// After a refresh, only the paired devices are expected again, and their discovery marks
		// are cleared.
		assertRows(list, "Paired", R.drawable.ic_receiver, "Seen", R.drawable.ic_receiver);

		discover(activity, found);
		// Row 2 is Found, after the two paired devices. Clicking it is expected to finish the
		// activity with that device in the result extra.
		shadowOf(list).performItemClick(2);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(found, shadowOf(activity).getResultIntent()
				.getParcelableExtra(BluetoothHostListActivity.EXTRA_BLUETOOTH_HOST_ADDRESS));
	}

	/** Coming back to the screen scans again, and what that scan finds is listed. */
	@Test
	public void devicesFoundAfterComingBackAreListed() {
		ActivityController<BluetoothHostListActivity> controller = Robolectric.buildActivity(BluetoothHostListActivity.class).setup();
		// This test sets no paired devices, so after the screen comes back, Found is expected to
		// be the only row.
		controller.pause().stop().restart().start().resume();
		discover(controller.get(), device("00:11:22:33:44:03", "Found"));
		assertRows((ListView) controller.get().findViewById(R.id.listView), "Found", R.drawable.ic_receiver_new);
	}

	private static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	private static void discover(Activity activity, BluetoothDevice device) {
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Idling the main looper delivers the broadcast to its receivers before the next assertion
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rows as name, icon pairs. */
	private static void assertRows(ListView list, Object... rows) {
		// Arguments come in name and icon pairs, so half of their count is the expected number of
		// rows.
		assertEquals(rows.length / 2, list.getCount());
		for (int i = 0; i < list.getCount(); i++) {
			// Passes no recycled view, so each check reads a row the adapter builds now.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[2 * i], ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
			ImageView icon = row.findViewById(R.id.imageView);
			// Compares the resource id that Robolectric's shadow recorded when the drawable was
			// created.
			assertEquals(rows[2 * i + 1], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}
}
