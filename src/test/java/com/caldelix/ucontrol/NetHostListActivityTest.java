/*
 * Tests the screen that searches for desktop hosts and lists them, running its search against the
 * Loopback helper on the local address. Each test calls start() before touching mActivity or
 * mList, then waits with Loopback.waitFor for results that arrive off the main thread. click() and
 * awaitFailDialog() drive whichever alert dialog showed last, and assertPicked reads the host back
 * from the result intent.
 */
package com.caldelix.ucontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.view.NetHostListFailDialog;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NetHostListActivityTest {

	/**
	 * Both fields stay null until start() builds the screen.
	 */
	private NetHostListActivity mActivity;
	private ListView mList;

	@Before
	public void wifi() {
		Loopback.wifi();
	}

	/**
	 * Runs after every test and blocks until Loopback reports the port free again.
	 */
	@After
	public void portFree() throws Exception {
		Loopback.awaitPortFree();
	}

	/** A desktop's answer is listed by name and address (nothing else is); picking it returns it. */
	@Test
	public void answeringHostIsListedAndPickedHostReturned() throws Exception {
		Loopback.answer("Desk", 4);
		start();
		// The list fills in later, so the test polls until the first row appears.
		Loopback.waitFor(() -> mList.getCount() > 0);
		// The one answer set up above gives exactly one row, so nothing else is listed.
		assertEquals(1, mList.getCount());
		// A null convertView makes the adapter build a fresh row.
		View row = mList.getAdapter().getView(0, null, mList);
		assertEquals("Desk", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		shadowOf(mList).performItemClick(0);
		assertPicked("Desk", 4);
	}

	/** A host older than version 3 gets the update dialog: quit stays on the list, continue returns the host. */
	@Test
	public void oldHostAsksForUpdateFirst() throws Exception {
		// Version 2 is below 3, so picking this host shows the update dialog first.
		Loopback.answer("Old", 2);
		start();
		Loopback.waitFor(() -> mList.getCount() > 0);

		shadowOf(mList).performItemClick(0);
		// The negative button quits that dialog: the screen stays open and no result is set.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(mActivity.isFinishing());
		assertNull(shadowOf(mActivity).getResultIntent());

		shadowOf(mList).performItemClick(0);
		click(AlertDialog.BUTTON_POSITIVE);
		assertPicked("Old", 2);
	}

	/** No answer: the fail dialog; Wi-Fi settings opens them, refresh and retry search again, quit leaves. */
	@Test
	public void noAnswerShowsFailDialog() throws Exception {
		start();
		View progress = mActivity.findViewById(R.id.progressBar);
		View refresh = mActivity.findViewById(R.id.imageButtonRefresh);
		assertEquals(View.INVISIBLE, refresh.getVisibility());
		refresh.performClick(); // a search again while the first runs: the first one's end leaves it be
		shadowOf(Looper.getMainLooper()).idle();
		// The progress bar is still shown after idling because the second search is running.
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Waits past the end of both searches; the failure dialog shows only once they are done.
		awaitFailDialog();
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertEquals(View.VISIBLE, refresh.getVisibility());
		// The neutral button starts the system Wi-Fi settings; getNextStartedActivity takes that
		// intent from the shadow's queue.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());

		refresh.performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		awaitFailDialog();
		// The positive button retries, so the progress bar is shown again at once.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, progress.getVisibility());
		awaitFailDialog();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(mActivity.isFinishing());
	}

	/** The fail dialog kept beside the screen shows its text. */
	@Test
	public void failDialogShowsItsText() {
		// The dialog takes any Activity, so a plain one built by Robolectric is enough.
		NetHostListFailDialog dialog = new NetHostListFailDialog(Robolectric.buildActivity(Activity.class).setup().get());
		dialog.show();
		TextView text = SettingsTest.find(dialog.findViewById(android.R.id.custom), TextView.class);
		// Html.fromHtml drops the markup, so the plain text is compared.
		assertEquals(Html.fromHtml(dialog.getContext().getString(R.string.welcome_message)).toString(), text.getText().toString());
	}

	private void start() {
		mActivity = Robolectric.buildActivity(NetHostListActivity.class).setup().get();
		mList = mActivity.findViewById(R.id.listView);
	}

	private void awaitFailDialog() throws Exception {
		// Both checks are needed: after a dismissal the latest dialog is still the old one until a
		// new one shows.
		Loopback.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The title check keeps another dialog, such as the update prompt, from passing as the
		// failure dialog.
		assertEquals(mActivity.getString(R.string.net_host_list_fail_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private static void click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted before the dialog is checked as closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	private void assertPicked(String name, int version) {
		assertTrue(mActivity.isFinishing());
		ShadowActivity activity = shadowOf(mActivity);
		assertEquals(Activity.RESULT_OK, activity.getResultCode());
		NetHostAddress host = (NetHostAddress) activity.getResultIntent()
				.getSerializableExtra(NetHostListActivity.EXTRA_NET_HOST_ADDRESS);
		assertEquals(name, host.getName());
		// The host is expected at the loopback address because that is where the answer came from.
		assertEquals(InetAddress.getLoopbackAddress(), host.getAddress());
		assertEquals(version, host.getVersion());
	}
}
