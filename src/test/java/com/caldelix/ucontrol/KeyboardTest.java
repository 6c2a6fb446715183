/*
 * Tests keyboard input in MouseActivity in three ways. The first waits on the messages a
 * MouseHarness sees the activity send. The second uses a harness-built activity whose output goes
 * to a Recorder log. The third checks KeyConversor's table directly. Between them they cover
 * showing and hiding the soft keyboard, how typing and keys become typed characters or key codes,
 * and the order they go out in.
 */
package com.caldelix.ucontrol;

import static android.view.KeyEvent.ACTION_DOWN;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.caldelix.ucontrol.MouseHarness.Recorder;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.messaging.KeyInputMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.TypeCharMessage;
import com.caldelix.ucontrol.utils.KeyConstantsOld;
import com.caldelix.ucontrol.utils.KeyConversor;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputMethodManager;

/** The keyboard: MouseActivity's soft keyboard and what typing sends, and the key rules. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	private MouseHarness mPeer;

	@After
	public void closePeer() throws IOException {
		if (mPeer != null)
			mPeer.close();
	}

	@Test
	public void keyboardButtonAndMenuKeyToggleTheKeyboardAndTypingGoesOut() throws Exception {
		mPeer = new MouseHarness(false);
		MouseActivity activity = mPeer.activity;
		ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		View button = activity.findViewById(R.id.imageButtonKeyboard);
		button.performClick();
		assertTrue(keyboard.isSoftInputVisible());
		// While the keyboard is shown, the button's background is expected to switch to the
		// hide-keyboard image.
		assertEquals(R.drawable.button_right_hide_keyboard, shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		assertFalse(keyboard.isSoftInputVisible());
		// The menu key is expected to toggle the soft keyboard just as the button does.
		activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(keyboard.isSoftInputVisible());

		// What the soft keyboard does: commit text, delete before the cursor; then an arrow key.
		InputConnection input = activity.inputView.onCreateInputConnection(new EditorInfo());
		// Commits "Hi" and then deletes one character before the cursor. The expected result sends
		// H and i as typed characters, then the deletion as key 8, then the newline as key 13.
		input.commitText("Hi", 1);
		input.deleteSurroundingText(1, 0);
		input.commitText("\n", 1);
		activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// Waits until the filtered messages read as exactly these five entries, with the arrow key
		// last, in the order the input happened.
		mPeer.until(m -> typed(m).equals("H, i, key 8, key 13, key 16777219"));
		activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(keyboard.isSoftInputVisible());
	}

	@Test
	public void keyboardKeysAndTextReachTheSenderInOrder() {
		Recorder recorder = new Recorder();
		MouseActivity activity = MouseHarness.recorded(false, recorder);
		// Each key goes straight to inputView. The expected log has the digit and tab as typed
		// characters, and the centre key, arrows and delete as key codes; the centre key gives 13,
		// like Enter.
		for (int key : new int[] { KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP,
				KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_A })
			activity.inputView.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, key));
		// The committed text is split at the newline: a and b go out as characters, with the
		// newline as key 13 between them.
		activity.inputView.onCreateInputConnection(new EditorInfo()).commitText("a\nb", 1);
		assertEquals(Arrays.asList("type 7", "type \t", "key 13", "key 16777217", "key 16777220", "key 16777218", "key 8",
				"type a", "key 13", "type b"), recorder.log);
		// After all this input, the view is expected to hold a single space rather than the typed
		// text.
		assertEquals(" ", activity.inputView.getText().toString());
	}

	@Test
	public void keyConversorGivesTheAwtCodes() {
		// Each pair is an Android key code and the value AndroidToAWT must return. Digits 0 and 9
		// check both ends of a run counted up from KEY_0, and F1 checks that an unmapped key gives
		// KEY_UNDEFINED.
		int[][] pairs = { { KeyEvent.KEYCODE_0, KeyConstantsOld.KEY_0 }, { KeyEvent.KEYCODE_9, KeyConstantsOld.KEY_0 + 9 },
				{ KeyEvent.KEYCODE_A, KeyConstantsOld.KEY_A }, { KeyEvent.KEYCODE_Z, KeyConstantsOld.KEY_Z },
				{ KeyEvent.KEYCODE_DPAD_UP, KeyConstantsOld.KEY_UP }, { KeyEvent.KEYCODE_DPAD_DOWN, KeyConstantsOld.KEY_DOWN },
				{ KeyEvent.KEYCODE_DPAD_LEFT, KeyConstantsOld.KEY_LEFT }, { KeyEvent.KEYCODE_DPAD_RIGHT, KeyConstantsOld.KEY_RIGHT },
				{ KeyEvent.KEYCODE_ENTER, KeyConstantsOld.KEY_ENTER }, { KeyEvent.KEYCODE_DPAD_CENTER, KeyConstantsOld.KEY_ENTER },
				{ KeyEvent.KEYCODE_DEL, KeyConstantsOld.KEY_BACK_SPACE }, { KeyEvent.KEYCODE_PLUS, KeyConstantsOld.KEY_PLUS },
				{ KeyEvent.KEYCODE_STAR, KeyConstantsOld.KEY_ASTERISK }, { KeyEvent.KEYCODE_AT, KeyConstantsOld.KEY_AT },
				{ KeyEvent.KEYCODE_SPACE, KeyConstantsOld.KEY_SPACE }, { KeyEvent.KEYCODE_BACKSLASH, KeyConstantsOld.KEY_BACK_SLASH },
				{ KeyEvent.KEYCODE_F1, KeyConstantsOld.KEY_UNDEFINED } };
		// The key's name is the assertion message, so a failure shows which pair broke.
		for (int[] pair : pairs)
			assertEquals(KeyEvent.keyCodeToString(pair[0]), pair[1], KeyConversor.AndroidToAWT(pair[0]));
	}

	/** Characters typed and keys pressed, as sent. */
	private static String typed(List<Message> messages) {
		// Keeps only character and key messages, so mouse or other traffic in between cannot
		// change the match.
		return messages.stream().filter(m -> m instanceof TypeCharMessage || m instanceof KeyInputMessage)
				.map(m -> m instanceof TypeCharMessage ? "" + ((TypeCharMessage) m).getCharacter() : "key " + ((KeyInputMessage) m).getKeyCode())
				.collect(joining(", "));
	}
}
