/*
 * Robolectric tests of TitleActivityNew and its two host tabs. The Wi-Fi tab is fed by Loopback
 * helpers. The Bluetooth tab lists one shadow bonded device. The tests check the lists, the error
 * panels and their buttons, the refresh and pointer-mode items, and the intents the activity
 * starts. Pointer capability is cleared before each test and put back afterwards. Each test must
 * call start(), because close() destroys mController. Started activities are not run: nextStarted
 * pops each recorded intent and checks its target class or action.
 */
package com.caldelix.ucontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelix.ucontrol.fragment.BluetoothHostListFragment;
import com.caldelix.ucontrol.fragment.NetHostListFragment;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.PointerCapabilityChecker;

import java.net.InetAddress;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityNewTest {

	private final BluetoothDevice mDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
	private ActivityController<TitleActivityNew> mController;
	private TitleActivityNew mActivity;
	/**
	 * Holds whatever clearPointerCapability returned, so close() can hand it back unchanged to
	 * restorePointerCapability.
	 */
	private Object[] mSavedChecker;

	@Before
	public void devices() throws Exception {
		// Cleared before any activity starts, so every test begins from the same capability state
		// whatever ran before.
		mSavedChecker = TitleActivityTest.clearPointerCapability();
		Loopback.wifi();
		shadowOf(mDevice).setName("Paired");
		// One bonded device with the adapter enabled. With the add-new row, the Bluetooth list is
		// expected to hold two entries.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(mDevice));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void close() throws Exception {
		TitleActivityTest.restorePointerCapability(mSavedChecker);
		// The activity is destroyed before Loopback.awaitPortFree runs, so whatever the activity
		// opened is closed before the wait starts.
		mController.pause().stop().destroy();
		Loopback.awaitPortFree();
	}

	/**
	 * A version-3 answer is listed once (the packets around it are not); the pointer-mode item flips the mode; a host
	 * on either tab opens MouseActivity with it and the mode; the last Bluetooth row opens Bluetooth settings.
	 */
	@Test
	public void hostOnEitherTabOpensMouseActivity() throws Exception {
		Loopback.answer("Desk", 3);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Both sensors are added before start(), which is what lets the pointer-mode item change
		// the mode in this test. settingsAndAbout adds neither and expects the mode to stay off.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
		start();
		ListView wifiList = page(NetHostListFragment.class).findViewById(R.id.listView);
		// waitFor polls until the first answer is listed. The count must then be exactly one.
		Loopback.waitFor(() -> wifiList.getCount() > 0);
		assertEquals(1, wifiList.getCount());

		// The pointer item is found as its action-bar view and clicked, so the click goes through
		// the action bar rather than through the menu callback directly.
		ActionMenuItemView pointerItem = (ActionMenuItemView) find(mActivity.getWindow().getDecorView(), R.id.menu_pointer_mode);
		boolean mode = mActivity.getPointerMode();
		pointerItem.performClick();
		assertNotEquals(mode, mActivity.getPointerMode());
		// The item title names the mode now in force. For example, if the mode starts false, the
		// click makes it true and the title becomes mode_pointer.
		assertEquals(mActivity.getString(mode ? R.string.mode_touch : R.string.mode_pointer),
				pointerItem.getItemData().getTitle().toString());

		shadowOf(wifiList).performItemClick(0);
		Intent intent = nextStarted(MouseActivity.class.getName());
		// Extras are read by literal key strings, so renaming a key in the activity breaks these
		// lookups.
		NetHostAddress host = (NetHostAddress) intent.getSerializableExtra("NetControlActivity.EXTRA_NET_HOST_ADDRESS");
		assertEquals("Desk", host.getName());
		assertEquals(InetAddress.getLoopbackAddress(), host.getAddress());
		assertEquals(3, host.getVersion());
		// The old mode is passed as the default, so a missing extra returns the old mode and the
		// assertion fails.
		assertEquals(!mode, intent.getBooleanExtra("MouseActivity.EXTRA_POINTER_MODE", mode));

		tab(1);
		ListView bluetoothList = page(BluetoothHostListFragment.class).findViewById(R.id.listView);
		assertEquals(2, bluetoothList.getCount());
		// Rows are built through the adapter with no recycled view, so their text can be read
		// without waiting for layout.
		assertEquals("Paired", text(bluetoothList.getAdapter().getView(0, null, bluetoothList), android.R.id.text1));
		assertEquals("Add new device...", text(bluetoothList.getAdapter().getView(1, null, bluetoothList), android.R.id.text1));
		shadowOf(bluetoothList).performItemClick(0);
		intent = nextStarted(MouseActivity.class.getName());
		assertEquals(mDevice, intent.getParcelableExtra("ControlActivity.EXTRA_BLUETOOTH_DEVICE"));
		assertEquals(!mode, intent.getBooleanExtra("MouseActivity.EXTRA_POINTER_MODE", mode));
		// The second row is the add-new entry, and it opens the system Bluetooth settings instead
		// of MouseActivity.
		shadowOf(bluetoothList).performItemClick(1);
		nextStarted(Settings.ACTION_BLUETOOTH_SETTINGS);
	}

	/** Wi-Fi off: its panel opens Wi-Fi settings; refresh then finds nobody: the no-receivers panel retries. */
	@Test
	public void wifiPanels() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched off before start(), so the first load shows the enable-Wi-Fi panel.
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		start();
		View page = page(NetHostListFragment.class);
		Loopback.waitFor(() -> page.findViewById(R.id.error_panel).getVisibility() == View.VISIBLE);
		assertPanel(page, R.string.enable_wifi_title, "Wifi settings");
		page.findViewById(R.id.error_button).performClick();
		nextStarted(Settings.ACTION_WIFI_SETTINGS);

		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		View refresh = mActivity.findViewById(R.id.refresh);
		refresh.performClick();
		// The refresh view is expected to hide while a search runs and to reappear when it ends.
		// The error panel must stay hidden during the search.
		Loopback.waitFor(() -> refresh.getVisibility() == View.INVISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.error_panel).getVisibility());
		Loopback.waitFor(() -> refresh.getVisibility() == View.VISIBLE);
		// No answer was set up in this test, so the finished search finds nobody and the
		// no-receivers panel shows.
		assertPanel(page, R.string.net_host_list_fail_title, "Retry");
		page.findViewById(R.id.error_button).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.error_panel).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.listView).getVisibility());

		// Recreated: the pages the pager keeps are the ones refreshed and listened to.
		mController.recreate();
		// mActivity must point at the new instance, because later lookups and nextStarted go
		// through it.
		mActivity = mController.get();
		View again = mActivity.findViewById(R.id.refresh);
		Loopback.waitFor(() -> again.getVisibility() == View.INVISIBLE);
	}

	/** Bluetooth off: its panel asks to turn it on, and the refresh item lists the devices; no adapter: no button. */
	@Test
	public void bluetoothPanels() throws Exception {
		// Switched off before start(), so the Bluetooth page opens on its disabled panel.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		start();
		tab(1);
		View page = page(BluetoothHostListFragment.class);
		assertEquals("Bluetooth disabled", text(page, R.id.error_title));
		page.findViewById(R.id.error_button).performClick();
		nextStarted(BluetoothAdapter.ACTION_REQUEST_ENABLE);

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Once the adapter is on, the refresh menu item must hide the panel and list the device
		// and the add-new row.
		shadowOf(mActivity).clickMenuItem(R.id.menu_refresh);
		assertEquals(View.GONE, page.findViewById(R.id.error_panel).getVisibility());
		assertEquals(2, ((ListView) page.findViewById(R.id.listView)).getCount());
		// The first activity is destroyed before start() builds a second; close() later destroys
		// the second through mController.
		mController.pause().stop().destroy();

		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		start();
		tab(1);
		page = page(BluetoothHostListFragment.class);
		assertEquals("BT not available", text(page, R.id.error_title));
		assertEquals(View.GONE, page.findViewById(R.id.error_button).getVisibility());
	}

	/** The settings and about buttons and menu items open their screens; without the sensors pointer mode stays off. */
	@Test
	public void settingsAndAbout() throws Exception {
		start();
		((ActionMenuItemView) find(mActivity.getWindow().getDecorView(), R.id.menu_pointer_mode)).performClick();
		assertFalse(mActivity.getPointerMode());
		assertFalse(mActivity.findViewById(R.id.spinnerButton).isEnabled());
		mActivity.findViewById(R.id.settings).performClick();
		// The settings intent must say pointer mode is available exactly when
		// PointerCapabilityChecker reports support.
		assertEquals(PointerCapabilityChecker.isPointerSupported(mActivity), nextStarted(SettingsActivity.class.getName())
				.getBooleanExtra("SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE", false));
		mActivity.findViewById(R.id.about).performClick();
		nextStarted(AboutActivity.class.getName());
		shadowOf(mActivity).clickMenuItem(R.id.menu_preferences);
		nextStarted(SettingsActivity.class.getName());
		shadowOf(mActivity).clickMenuItem(R.id.menu_about);
		nextStarted(AboutActivity.class.getName());
	}

	/**
	 * setup() brings the activity to resumed. Idling then runs posted work, such as the first list
	 * loads.
	 */
	private void start() {
		mController = Robolectric.buildActivity(TitleActivityNew.class).setup();
		mActivity = mController.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tab(int position) {
		// Assumes the indicator's first child holds one view per tab, in order. Position 1 is the
		// Bluetooth tab in these tests.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(position).performClick();
		// Idling lets the pager switch pages and the fragment build its view before page() looks
		// it up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the view of the first attached fragment of the class. It throws an AssertionError
	 * naming the class if none is attached.
	 */
	private View page(Class<? extends Fragment> fragmentClass) {
		for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments())
			if (fragmentClass.isInstance(fragment))
				return fragment.getView();
		throw new AssertionError(fragmentClass);
	}

	/** The next started activity: its component class or its action. */
	private Intent nextStarted(String what) {
		// Pops the last recorded start. Explicit intents are matched by component class name, and
		// implicit ones by action.
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(what, intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
		return intent;
	}

	/**
	 * Depth-first search of the decor view for the action-bar item view with the given menu id. It
	 * returns the first one found, or null.
	 */
	private static View find(View view, int itemId) {
		if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId)
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), itemId);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * A page shows its error state when the panel is visible and the list is gone. The title and
	 * the button text must both match the expected ones.
	 */
	private void assertPanel(View page, int title, String button) {
		assertEquals(View.VISIBLE, page.findViewById(R.id.error_panel).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.listView).getVisibility());
		assertEquals(mActivity.getString(title), text(page, R.id.error_title));
		assertEquals(button, ((Button) page.findViewById(R.id.error_button)).getText().toString());
	}
}
