/*
 * Robolectric tests of SecurityPreferenceActivity. Each test stores a starting key list with
 * setSecurityKeys, opens the activity, and drives its list, options menu and password dialog. It
 * then destroys the activity and reads getSecurityKeys back to check what was kept. Passwords are
 * never compared as text: the tests compare the SHA-1 hashes from hash(), which is the form the
 * activity is expected to store in KeyPass.getPass.
 */
package com.caldelix.ucontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.KeyPass;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecurityPreferenceActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Encodes the password as UTF-8 before hashing, so the same string always yields the same
	 * expected bytes to compare with KeyPass.getPass.
	 */
	private static byte[] hash(String password) throws Exception {
		return CryptographicUtils.hashSHA1(password.getBytes("UTF-8"));
	}

	/**
	 * setup() takes the activity through create, start and resume. The main looper is then idled
	 * so work posted during startup has run before the list or menu is inspected.
	 */
	private ActivityController<SecurityPreferenceActivity> open() {
		ActivityController<SecurityPreferenceActivity> controller =
				Robolectric.buildActivity(SecurityPreferenceActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Assumes the list is the first child of the content frame. The cast throws if the layout
	 * places anything else there.
	 */
	private static ListView list(ActivityController<SecurityPreferenceActivity> controller) {
		return (ListView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Types the password into the shown PasswordDialog and presses the given button. */
	private static AlertDialog answer(String password, int button) {
		// Takes the most recent dialog, so callers must open the PasswordDialog just before.
		// Asserting it is showing stops a test from typing into a dialog that has already closed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The first EditText in the dialog's view tree receives the password.
		SettingsTest.find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
		dialog.getButton(button).performClick();
		// Idling runs the work posted by the click, such as closing the dialog and updating the
		// list, before the caller checks either.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void listChangePasswordAndNewKeyAreSaved() throws Exception {
		SecurityPreferenceActivity.setSecurityKeys(context, Arrays.asList(new KeyPass("office", hash("old"))));
		ActivityController<SecurityPreferenceActivity> controller = open();
		assertNotNull(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.itemNewKey));
		ListView listView = list(controller);
		assertEquals(1, listView.getCount());
		assertEquals("office", ((TextView) listView.getChildAt(0)).getText().toString());

		// A long click on the only row opens the change-password dialog, whose message must name
		// the key being changed.
		listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(0), 0, 0);
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains("office"));
		answer("changed", DialogInterface.BUTTON_POSITIVE);
		// The new-key item opens the same dialog. The key it adds is expected to be stored under
		// the name "New", after "office".
		shadowOf(controller.get()).clickMenuItem(R.id.itemNewKey);
		assertFalse(answer("secret", DialogInterface.BUTTON_POSITIVE).isShowing());
		assertEquals(2, listView.getCount());
		// Keys are read back only after pause, stop and destroy, so the check includes anything
		// the activity writes while closing.
		controller.pause().stop().destroy();

		List<KeyPass> keys = SecurityPreferenceActivity.getSecurityKeys(context);
		assertEquals(2, keys.size());
		assertEquals("office", keys.get(0).getKey());
		assertArrayEquals(hash("changed"), keys.get(0).getPass());
		assertEquals("New", keys.get(1).getKey());
		assertArrayEquals(hash("secret"), keys.get(1).getPass());
	}

	@Test
	public void emptyPasswordRefusedCancelAddsNothingAndRemoveAllClears() throws Exception {
		SecurityPreferenceActivity.setSecurityKeys(context, Arrays.asList(new KeyPass("office", hash("old"))));
		ActivityController<SecurityPreferenceActivity> controller = open();
		shadowOf(controller.get()).clickMenuItem(R.id.itemNewKey);
		// An empty password is refused: the dialog stays open and a toast shows
		// empty_password_message.
		Dialog dialog = answer("", DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.empty_password_message), ShadowToast.getTextOfLatestToast());

		EditText password = SettingsTest.find(dialog.getWindow().getDecorView(), EditText.class);
		// The show-password check box switches the field between masked text and plain text. A
		// null transformation method means the characters are shown.
		assertNotNull(password.getTransformationMethod());
		SettingsTest.find(dialog.getWindow().getDecorView(), CheckBox.class).performClick();
		assertNull(password.getTransformationMethod());

		// The negative button closes the dialog and drops the typed password, leaving the single
		// stored key.
		answer("typed", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(1, list(controller).getCount());

		// Remove-all empties the list at once, and the empty list is still what gets stored after
		// destroy.
		shadowOf(controller.get()).clickMenuItem(R.id.itemRemoveAll);
		assertEquals(0, list(controller).getCount());
		controller.pause().stop().destroy();
		assertEquals(0, SecurityPreferenceActivity.getSecurityKeys(context).size());
	}
}
