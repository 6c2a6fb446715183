/*
 * Robolectric tests for TitleActivity. They cover the welcome dialog across launches, the
 * pointer-mode toggle that appears only when gyroscope and gravity sensors exist, and what each
 * button starts. They also check how a host returned from a host list becomes a MouseActivity
 * intent, and the prompt shown when Wi-Fi is off. Several tests call start() more than once and
 * rely on choices made in one activity being seen by the next. PointerCapabilityChecker's static
 * cache is cleared before each test and put back afterwards.
 */
package com.caldelix.ucontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.PointerCapabilityChecker;
import com.caldelix.ucontrolpro.BuildConfig;

import java.lang.reflect.Field;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	/**
	 * The Robolectric application, so the sensors and Wi-Fi state a test sets through its system
	 * services are what every started activity sees.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private Object[] savedChecker;

	/** PointerCapabilityChecker caches its probe for the JVM: clear it here, put it back after. */
	@Before
	public void forgetPointerCapability() throws Exception {
		savedChecker = clearPointerCapability();
	}

	@After
	public void restorePointerCapability() throws Exception {
		restorePointerCapability(savedChecker);
	}

	/** Clears the cached probe; returns what restorePointerCapability puts back. */
	static Object[] clearPointerCapability() throws Exception {
		// Static fields are read with a null receiver. Slot 0 holds initialized and slot 1 holds
		// pointerSupportedFlag, the order restorePointerCapability expects.
		Object[] saved = { checker("initialized").get(null), checker("pointerSupportedFlag").get(null) };
		// Only initialized is cleared; pointerSupportedFlag keeps its old value until restore
		// writes the saved one back.
		checker("initialized").set(null, false);
		return saved;
	}

	static void restorePointerCapability(Object[] saved) throws Exception {
		// Field.set unboxes the saved values back into the fields.
		checker("initialized").set(null, saved[0]);
		checker("pointerSupportedFlag").set(null, saved[1]);
	}

	private static Field checker(String name) throws Exception {
		// getDeclaredField reaches private fields and throws NoSuchFieldException if the name no
		// longer exists; setAccessible allows reading and writing them from the test.
		Field field = PointerCapabilityChecker.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private TitleActivity start() {
		// setup() drives the activity through creation to resumed, and idling the main looper runs
		// anything queued, so dialogs and views are in place before a test asserts.
		TitleActivity activity = Robolectric.buildActivity(TitleActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * The first launch closes the dialog with the checkbox unticked, so the second launch shows a
	 * new one. The second launch ticks the checkbox, so the third launch shows none.
	 */
	@Test
	public void welcomeDialogShowsUntilClosedWithNeverAgain() {
		start();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		((AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(first.isShowing());

		start();
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		// The checkbox is found by walking the dialog's view tree rather than by an id.
		findCheckBox(second.getWindow().getDecorView()).performClick();
		((AlertDialog) second).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work queued by the click run before the next launch.
		shadowOf(Looper.getMainLooper()).idle();

		start();
		// The third launch opened no dialog, so the latest one is still the second.
		assertSame(second, ShadowDialog.getLatestDialog());
	}

	/**
	 * Registering both a gyroscope and a gravity sensor makes the mode group visible, and the
	 * toggle starts checked; one click switches it to touch mode.
	 */
	@Test
	public void pointerToggleWithSensorsIsRememberedAndPassedOn() throws Exception {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
		TitleActivity activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.modeViewGroup).getVisibility());
		ToggleButton toggle = activity.findViewById(R.id.toggleButtonMode);
		TextView modeText = activity.findViewById(R.id.textViewMode);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertEquals(context.getString(R.string.mode_touch), modeText.getText().toString());

		activity.findViewById(R.id.imageButtonSettings).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// The Settings intent carries true for pointer mode being available.
		assertTrue(settings.getBooleanExtra(SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE, false));

		// Opening a host list saves the choice; the host it returns opens MouseActivity in that mode.
		activity.findViewById(R.id.imageButtonWifi).performClick();
		Intent hostList = shadowOf(activity).getNextStartedActivity();
		assertEquals(NetHostListActivity.class.getName(), hostList.getComponent().getClassName());
		// A loopback host with version 4 is handed back as the host list's result under the extra
		// key the activity reads.
		NetHostAddress host = new NetHostAddress();
		host.setAddress(InetAddress.getByName("127.0.0.1"));
		host.setVersion((byte) 4);
		shadowOf(activity).receiveResult(hostList, Activity.RESULT_OK,
				new Intent().putExtra("EXTRA_NET_HOST_ADDRESS", host));
		Intent mouse = shadowOf(activity).getNextStartedActivity();
		assertEquals(MouseActivity.class.getName(), mouse.getComponent().getClassName());
		assertEquals(host.getAddress(),
				((NetHostAddress) mouse.getSerializableExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS)).getAddress());
		// The default passed is true, so false shows the extra is present and holds the touch
		// choice made above.
		assertFalse(mouse.getBooleanExtra(MouseActivity.EXTRA_POINTER_MODE, true));

		// A fresh activity restores the saved choice: unchecked, with the touch label.
		activity = start();
		assertFalse(((ToggleButton) activity.findViewById(R.id.toggleButtonMode)).isChecked());
		assertEquals(context.getString(R.string.mode_touch),
				((TextView) activity.findViewById(R.id.textViewMode)).getText().toString());
	}

	/**
	 * No sensors are registered, so the mode group is GONE and Settings receives false; the
	 * default of true proves the extra was actually sent.
	 */
	@Test
	public void withoutSensorsTheToggleHidesAndButtonsOpenTheirScreens() {
		TitleActivity activity = start();
		assertEquals(View.GONE, activity.findViewById(R.id.modeViewGroup).getVisibility());

		activity.findViewById(R.id.imageButtonSettings).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertFalse(settings.getBooleanExtra(SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE, true));

		activity.findViewById(R.id.imageButtonAbout).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// The About intent is launched for real so the version name can be checked in its first
		// content view.
		Activity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		String aboutText = ((TextView) ((ViewGroup) aboutActivity.findViewById(android.R.id.content)).getChildAt(0))
				.getText().toString();
		assertTrue(aboutText, aboutText.contains(BuildConfig.VERSION_NAME));

		// The adapter is set enabled before the Bluetooth button is clicked.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		activity.findViewById(R.id.imageButtonBluetooth).performClick();
		Intent hostList = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothHostListActivity.class.getName(), hostList.getComponent().getClassName());
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(activity).receiveResult(hostList, Activity.RESULT_OK,
				new Intent().putExtra("EXTRA_BLUETOOTH_HOST_ADDRESS", device));
		Intent mouse = shadowOf(activity).getNextStartedActivity();
		assertEquals(MouseActivity.class.getName(), mouse.getComponent().getClassName());
		assertEquals(device, mouse.getParcelableExtra(ControlActivity.EXTRA_BLUETOOTH_DEVICE));
		// Without sensors the MouseActivity intent carries no pointer-mode extra at all.
		assertFalse(mouse.hasExtra(MouseActivity.EXTRA_POINTER_MODE));
	}

	@Test
	public void wifiOffAsksToEnableWifi() {
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		TitleActivity activity = start();
		activity.findViewById(R.id.imageButtonWifi).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.enable_wifi_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's positive button opens the system Wi-Fi settings.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// Nothing else was started, so no host list opened while Wi-Fi was off.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Depth-first search that returns the first CheckBox in child order, or null when the tree
	 * holds none.
	 */
	private static CheckBox findCheckBox(View view) {
		if (view instanceof CheckBox)
			return (CheckBox) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
