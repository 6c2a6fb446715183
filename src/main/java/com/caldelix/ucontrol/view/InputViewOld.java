/*
 * Forwards typed characters and special keys to registered listeners, using an empty field as the
 * resting state instead of a sentinel. Any text that appears is sent character by character and
 * then cleared. Because the field is empty, text changes cannot show a backspace, so only the DEL
 * case in onKeyDown reports BS. Key, touch and input-connection handling match InputView.
 */
package com.caldelix.ucontrol.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.caldelix.ucontrol.utils.InputListener;
import com.caldelix.ucontrol.utils.KeyConstants;

import java.util.ArrayList;

public class InputViewOld extends TextView {

    // Create listeners list
    private ArrayList<InputListener> listeners = new ArrayList<>();

    /**
     * Each constructor repeats the same input-type, IME and focus setup.
     */
    public InputViewOld(Context context) {
        super(context);

        // Set the type and behavior of the input
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setImeOptions(EditorInfo.IME_ACTION_NONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setSingleLine(false);
    }

    public InputViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setImeOptions(EditorInfo.IME_ACTION_NONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setSingleLine(false);
    }

    public InputViewOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setImeOptions(EditorInfo.IME_ACTION_NONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setSingleLine(false);
    }

    public void addInputListener(InputListener listener) {
        listeners.add(listener);
    }

    public void removeInputListener(InputListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // TODO: Check what to do with multiple keys here: Tab/Enter/Backspace/arrows could even just call the correct listeners

        // When on this method, a word was written, so clear the edit text field
        String editText = "" + getEditableText();
        // Every character is sent, starting at index 0, because there is no sentinel. For example,
        // "ab" sends 'a' then 'b' to each listener.
        if (editText.length() > 0) {
            // Send all the characters typed by the user
            for (int i = 0; i < editText.length(); i++)
                for (InputListener il : listeners) {
                    // Each character goes to every listener before moving to the next character.
                    il.OnInput(editText.charAt(i));
                }

            // Return the content of the field to the default value
            setText("");
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                for (InputListener il : listeners) {
                    il.OnInput('0');
                }
                return true;
            case KeyEvent.KEYCODE_1:
                for (InputListener il : listeners) {
                    il.OnInput('1');
                }
                return true;
            case KeyEvent.KEYCODE_2:
                for (InputListener il : listeners) {
                    il.OnInput('2');
                }
                return true;
            case KeyEvent.KEYCODE_3:
                for (InputListener il : listeners) {
                    il.OnInput('3');
                }
                return true;
            case KeyEvent.KEYCODE_4:
                for (InputListener il : listeners) {
                    il.OnInput('4');
                }
                return true;
            case KeyEvent.KEYCODE_5:
                for (InputListener il : listeners) {
                    il.OnInput('5');
                }
                return true;
            case KeyEvent.KEYCODE_6:
                for (InputListener il : listeners) {
                    il.OnInput('6');
                }
                return true;
            case KeyEvent.KEYCODE_7:
                for (InputListener il : listeners) {
                    il.OnInput('7');
                }
                return true;
            case KeyEvent.KEYCODE_8:
                for (InputListener il : listeners) {
                    il.OnInput('8');
                }
                return true;
            case KeyEvent.KEYCODE_9:
                for (InputListener il : listeners) {
                    il.OnInput('9');
                }
                return true;
            // DEL reports BS and then resets the input type to plain text, which drops the
            // no-suggestions flag set by the constructors.
            case KeyEvent.KEYCODE_DEL:
                // Backspace code
                for (InputListener il : listeners) {
                    il.OnSpecialKey(KeyConstants.BS);
                }
                setInputType(InputType.TYPE_CLASS_TEXT);
                // False lets DEL continue to the default TextView handling.
                return false;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Return code
                for (InputListener il : listeners) {
                    il.OnSpecialKey(KeyConstants.ENTER);
                }
                return true;
            case KeyEvent.KEYCODE_TAB:
                for (InputListener il : listeners) {
                    il.OnInput('\t');
                }
                return true;
            // Arrow keys are sent with their own special codes
            case KeyEvent.KEYCODE_DPAD_UP:
                for (InputListener il : listeners) {
                    il.OnSpecialKey(KeyConstants.ARROW_UP);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                for (InputListener il : listeners) {
                    il.OnSpecialKey(KeyConstants.ARROW_RIGHT);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                for (InputListener il : listeners) {
                    il.OnSpecialKey(KeyConstants.ARROW_DOWN);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                for (InputListener il : listeners) {
                    il.OnSpecialKey(KeyConstants.ARROW_LEFT);
                }
                return true;
        }
        // Unlisted keys reach the buffer and are sent through onTextChanged.
        return false;
    }

    @Override
    protected boolean getDefaultEditable() {
        return true;
    }

    /**
     * Returns false without calling super, as in InputView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection result = super.onCreateInputConnection(outAttrs);
        // Replaces the IME options filled in by super with no extract UI and no action button.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE;
        return result;
    }
}
