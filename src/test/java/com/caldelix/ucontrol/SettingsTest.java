/*
 * Robolectric tests of SettingsActivity and the screens its headers open. They check three things.
 * Each header with an intent opens a screen of the same title, and the Pointer screen appears only
 * when pointer mode is available. The defaults the screens write match what MouseActivity falls
 * back to without them, and changed values reach MouseActivity. The Appearance reset removes only
 * its own keys. All reads and writes go through the default shared preferences, the store the
 * screens and MouseActivity share. The static find helper is also used by other tests.
 */
package com.caldelix.ucontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/**
	 * Runs tasks queued on the main looper. Clicks that open dialogs or change fragments post
	 * their work, so the tests call this before inspecting the result.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the activity with the given intent, brings it to resumed, then idles so posted
	 * startup work is done.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Assumes the screen's preference fragment sits in the content frame. A different fragment or
	 * activity type throws ClassCastException.
	 */
	private static PreferenceFragmentCompat fragment(Activity activity) {
		return (PreferenceFragmentCompat) ((AppCompatActivity) activity).getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
	}

	/**
	 * Walks the tree depth first, adding each preference before its children. For example, a
	 * screen holding category C with A and B inside, then D, gives C, A, B, D. Returns the list it
	 * was given, so a fresh list can be passed inline.
	 */
	private static List<Preference> all(PreferenceGroup group, List<Preference> into) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			into.add(group.getPreference(i));
			if (group.getPreference(i) instanceof PreferenceGroup)
				all((PreferenceGroup) group.getPreference(i), into);
		}
		return into;
	}

	/**
	 * Looks the preference up by its resolved key string. The result is null if the key is not on
	 * this screen.
	 */
	private Preference pref(Activity activity, int keyRes) {
		return fragment(activity).findPreference(context.getString(keyRes));
	}

	/** Sets the seek bar of the dialog a click on the preference opened and accepts it. */
	private static void seekTo(Preference preference, int progress) {
		// The click opens the preference's dialog. Idling lets it show before the latest dialog is
		// taken. Only the first SeekBar in the dialog is set, and the positive button applies the
		// value.
		preference.performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(progress);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private MouseActivity mouse() throws Exception {
		// A loopback IPv4 address with version 4 gives MouseActivity a host extra, so it can open
		// without a real network.
		NetHostAddress host = new NetHostAddress();
		host.setAddress(InetAddress.getByName("127.0.0.1"));
		host.setVersion((byte) 4);
		// The welcome dialog stays up, so no connection is tried.
		return open(MouseActivity.class, new Intent(context, MouseActivity.class)
				.putExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS, host));
	}

	/** What MouseActivity shows that the settings decide. */
	private static String state(MouseActivity activity) {
		// Packs everything the settings decide into one string: window flags, soft input mode,
		// orientation, the visibility of five views, the scroll area width, and each background
		// layer's class and alpha, plus orientation and colours for gradients. Two states can then
		// be compared with a single assertEquals, and any difference shows in the message.
		StringBuilder s = new StringBuilder();
		s.append(activity.getWindow().getAttributes().flags).append(' ')
				.append(activity.getWindow().getAttributes().softInputMode).append(' ')
				.append(activity.getRequestedOrientation());
		for (int id : new int[] { R.id.viewScrollArea, R.id.buttonsLayout, R.id.buttonLeft, R.id.buttonMiddle, R.id.buttonRight })
			s.append(' ').append(activity.findViewById(id).getVisibility());
		s.append(" w").append(activity.findViewById(R.id.viewScrollArea).getLayoutParams().width);
		// The background is expected to be a LayerDrawable; the cast fails otherwise.
		LayerDrawable background = (LayerDrawable) activity.findViewById(R.id.wholeLayout).getBackground();
		for (int i = 0; i < background.getNumberOfLayers(); i++) {
			Drawable layer = background.getDrawable(i);
			s.append(' ').append(layer.getClass().getSimpleName()).append(layer.getAlpha());
			if (layer instanceof GradientDrawable)
				s.append(((GradientDrawable) layer).getOrientation())
						.append(Arrays.toString(((GradientDrawable) layer).getColors()));
		}
		return s.toString();
	}

	@Test
	public void eachScreenOpensFromSettings() throws Exception {
		// Runs once with pointer mode available and once without, reopening SettingsActivity each
		// time.
		for (boolean pointer : new boolean[] { true, false }) {
			Activity settings = open(SettingsActivity.class, new Intent(context, SettingsActivity.class)
					.putExtra(SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE, pointer));
			List<String> opened = new ArrayList<String>();
			for (Preference header : all(fragment(settings).getPreferenceScreen(), new ArrayList<Preference>())) {
				// Preferences without an intent, such as groups or plain settings, open no screen
				// and are skipped.
				if (header.getIntent() == null)
					continue;
				header.performClick();
				// The click only records the intent. It is popped here, its class is loaded by
				// name, and the same intent is used to open the screen, so the extras the header
				// sets are also checked.
				Intent intent = shadowOf(settings).getNextStartedActivity();
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				opened.add(type.getSimpleName());
				assertEquals(header.getTitle(), open(type, intent).getTitle());
			}
			List<String> expected = new ArrayList<String>(Arrays.asList("GesturePreferenceActivity",
					"PointerPreferenceActivity", "AppearancePreferenceActivity", "SecurityPreferenceActivity"));
			// Without pointer mode the Pointer header must open nothing, and the other three must
			// keep their order.
			if (!pointer)
				expected.remove("PointerPreferenceActivity");
			assertEquals(expected, opened);
		}
	}

	@Test
	public void screensStoreWhatMouseActivityReadsAndTheirDefaultsMatchIt() throws Exception {
		// Captured before any screen has written defaults, so this is what MouseActivity falls
		// back to when nothing is stored.
		String fallbacks = state(mouse());
		Activity settings = open(SettingsActivity.class, new Intent(context, SettingsActivity.class)
				.putExtra(SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE, true));
		// Showing each screen makes it store its defaults. Security is left out here; the other
		// three are opened.
		for (Class<? extends Activity> screen : Arrays.asList(GesturePreferenceActivity.class,
				PointerPreferenceActivity.class, AppearancePreferenceActivity.class))
			open(screen, new Intent(context, screen));
		// Showing a screen stores its defaults: each must be what MouseActivity falls back to.
		assertTrue(prefs.getAll().size() > 20);
		// Every integer any of the screens stores by default is expected to be 50. A new integer
		// preference with another default would fail here.
		for (Object value : prefs.getAll().values())
			if (value instanceof Integer)
				assertEquals(50, value);
		// With the defaults now stored, MouseActivity must look exactly as it did with nothing
		// stored.
		assertEquals(fallbacks, state(mouse()));

		// The click flips the stored scroll-bar setting; the check below expects the scroll area
		// to be GONE afterwards.
		pref(settings, R.string.preference_show_scrollbar_key).performClick();
		// A size of 100 is expected to give a 44 dp scroll area. This is rounded to pixels through
		// the display density, so a density of 2 gives 88 px.
		seekTo(pref(settings, R.string.preference_scrollbar_size_key), 100);
		pref(settings, R.string.preference_button_layout_key).performClick();
		idle();
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks the third entry of the button-layout list; the check below expects the middle
		// button to be visible with it.
		list.getListView().performItemClick(null, 2, 2);
		idle();
		Activity appearance = open(AppearancePreferenceActivity.class, new Intent(context, AppearancePreferenceActivity.class));
		// A transparency of 100 is expected to leave the bitmap layer at index 1 fully opaque,
		// with an alpha of 255.
		seekTo(pref(appearance, R.string.preference_surface_transparency_key), 100);

		// A fresh MouseActivity reads the values stored above, because the one from the earlier
		// call read the defaults.
		MouseActivity mouse = mouse();
		View scrollArea = mouse.findViewById(R.id.viewScrollArea);
		assertEquals(View.GONE, scrollArea.getVisibility());
		assertEquals(Math.round(44 * context.getResources().getDisplayMetrics().density), scrollArea.getLayoutParams().width);
		assertEquals(View.VISIBLE, mouse.findViewById(R.id.buttonMiddle).getVisibility());
		LayerDrawable background = (LayerDrawable) mouse.findViewById(R.id.wholeLayout).getBackground();
		assertEquals(255, ((BitmapDrawable) background.getDrawable(1)).getAlpha());
	}

	@Test
	public void appearanceBackToDefaultClearsOnlyItsKeys() {
		// The eight Appearance keys the reset must clear. show_buttons is stored too but is not
		// listed, so it shows that keys outside this set survive.
		int[] keys = { R.string.preference_backcolor_key, R.string.preference_use_gradient_key,
				R.string.preference_gradient_color_1_key, R.string.preference_gradient_color_2_key,
				R.string.preference_direction_key, R.string.preference_surface_type_key,
				R.string.preference_surface_transparency_key, R.string.preference_lighting_type_key };
		// Non-default values are committed synchronously, so each key exists before the reset and
		// its removal can be seen.
		prefs.edit().putInt(context.getString(keys[0]), 0xFF112233).putBoolean(context.getString(keys[1]), false)
				.putInt(context.getString(keys[2]), 0xFF445566).putInt(context.getString(keys[3]), 0xFF778899)
				.putString(context.getString(keys[4]), "bl_tr").putString(context.getString(keys[5]), "none")
				.putInt(context.getString(keys[6]), 10).putString(context.getString(keys[7]), "gloss")
				.putBoolean(context.getString(R.string.preference_show_buttons_key), false).commit();
		Intent intent = new Intent(context, AppearancePreferenceActivity.class);
		Activity appearance = open(AppearancePreferenceActivity.class, intent);
		pref(appearance, R.string.preference_back_to_default_key).performClick();
		// This confirmation is a framework AlertDialog, not the support-library one used by
		// seekTo, so the cast differs.
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		for (int key : keys)
			assertFalse(context.getString(key), prefs.contains(context.getString(key)));
		// Reading with a default of true would return true if the key had been removed, so false
		// proves the reset left it.
		assertFalse(prefs.getBoolean(context.getString(R.string.preference_show_buttons_key), true));
		// After the reset the screen finishes and starts itself again, so its preferences are
		// reloaded.
		assertTrue(appearance.isFinishing());
		assertEquals(intent.getComponent(), shadowOf(appearance).getNextStartedActivity().getComponent());
	}

	/** The first view of the type in view's tree. */
	static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search that checks the view itself before its children. It returns the first
		// match in tree order, or null if none is found.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
