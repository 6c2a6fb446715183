/*
 * Translates Android key codes into the int values of KeyConstantsOld through one static method
 * that holds no state. Only digits, letters, the D-pad, Enter, Delete, Space and ten symbol keys
 * are mapped. Every other code comes back as KEY_UNDEFINED, so callers can test for 0 before using
 * the result.
 */
package com.caldelix.ucontrol.utils;

import android.view.KeyEvent;

/**
 * Class to convert Android keys to AWT Keys
 *
 */
public class KeyConversor {

	/**
	 * Maps an Android key code to its KeyConstantsOld value; any key without a case returns
	 * KEY_UNDEFINED.
	 */
	public static final int AndroidToAWT(int keyCode) {
		// The case labels are Android's KeyEvent compile-time constants, which must be distinct,
		// so adding a case for a code already listed will not compile.
		switch ( keyCode ) {

			// Digits and letters map one to one: for example, KEYCODE_7 returns 55 and KEYCODE_A
			// returns 65. No shift or case state is read, so upper and lower case give the same
			// value.
			case KeyEvent.KEYCODE_0: return KeyConstantsOld.KEY_0;
			case KeyEvent.KEYCODE_1: return KeyConstantsOld.KEY_1;
			case KeyEvent.KEYCODE_2: return KeyConstantsOld.KEY_2;
			case KeyEvent.KEYCODE_3: return KeyConstantsOld.KEY_3;
			case KeyEvent.KEYCODE_4: return KeyConstantsOld.KEY_4;
			case KeyEvent.KEYCODE_5: return KeyConstantsOld.KEY_5;
			case KeyEvent.KEYCODE_6: return KeyConstantsOld.KEY_6;
			case KeyEvent.KEYCODE_7: return KeyConstantsOld.KEY_7;
			case KeyEvent.KEYCODE_8: return KeyConstantsOld.KEY_8;
			case KeyEvent.KEYCODE_9: return KeyConstantsOld.KEY_9;
			case KeyEvent.KEYCODE_A: return KeyConstantsOld.KEY_A;
			case KeyEvent.KEYCODE_B: return KeyConstantsOld.KEY_B;
			case KeyEvent.KEYCODE_C: return KeyConstantsOld.KEY_C;
			case KeyEvent.KEYCODE_D: return KeyConstantsOld.KEY_D;
			case KeyEvent.KEYCODE_E: return KeyConstantsOld.KEY_E;
			case KeyEvent.KEYCODE_F: return KeyConstantsOld.KEY_F;
			case KeyEvent.KEYCODE_G: return KeyConstantsOld.KEY_G;
			case KeyEvent.KEYCODE_H: return KeyConstantsOld.KEY_H;
			case KeyEvent.KEYCODE_I: return KeyConstantsOld.KEY_I;
			case KeyEvent.KEYCODE_J: return KeyConstantsOld.KEY_J;
			case KeyEvent.KEYCODE_K: return KeyConstantsOld.KEY_K;
			case KeyEvent.KEYCODE_L: return KeyConstantsOld.KEY_L;
			case KeyEvent.KEYCODE_M: return KeyConstantsOld.KEY_M;
			case KeyEvent.KEYCODE_N: return KeyConstantsOld.KEY_N;
			case KeyEvent.KEYCODE_O: return KeyConstantsOld.KEY_O;
			case KeyEvent.KEYCODE_P: return KeyConstantsOld.KEY_P;
			case KeyEvent.KEYCODE_Q: return KeyConstantsOld.KEY_Q;
			case KeyEvent.KEYCODE_R: return KeyConstantsOld.KEY_R;
			case KeyEvent.KEYCODE_S: return KeyConstantsOld.KEY_S;
			case KeyEvent.KEYCODE_T: return KeyConstantsOld.KEY_T;
			case KeyEvent.KEYCODE_U: return KeyConstantsOld.KEY_U;
			case KeyEvent.KEYCODE_V: return KeyConstantsOld.KEY_V;
			case KeyEvent.KEYCODE_W: return KeyConstantsOld.KEY_W;
			case KeyEvent.KEYCODE_X: return KeyConstantsOld.KEY_X;
			case KeyEvent.KEYCODE_Y: return KeyConstantsOld.KEY_Y;
			case KeyEvent.KEYCODE_Z: return KeyConstantsOld.KEY_Z;

			// D-pad center and Enter both give KEY_ENTER, so the receiver cannot tell them apart.
			case KeyEvent.KEYCODE_DPAD_CENTER: return KeyConstantsOld.KEY_ENTER;

			// D-pad arrows give the plain arrow values 37 to 40, never the keypad values 224 to
			// 227.
			case KeyEvent.KEYCODE_DPAD_UP: return KeyConstantsOld.KEY_UP;
			case KeyEvent.KEYCODE_DPAD_DOWN: return KeyConstantsOld.KEY_DOWN;
			case KeyEvent.KEYCODE_DPAD_LEFT: return KeyConstantsOld.KEY_LEFT;
			case KeyEvent.KEYCODE_DPAD_RIGHT: return KeyConstantsOld.KEY_RIGHT;

			case KeyEvent.KEYCODE_ENTER: return KeyConstantsOld.KEY_ENTER;
			// Android's DEL is the backspace key, hence KEY_BACK_SPACE, not KEY_DELETE.
			case KeyEvent.KEYCODE_DEL: return KeyConstantsOld.KEY_BACK_SPACE;
			// Plus and star give KEY_PLUS and KEY_ASTERISK, not the numpad KEY_ADD or KEY_MULTIPLY.
			case KeyEvent.KEYCODE_PLUS: return KeyConstantsOld.KEY_PLUS;
			case KeyEvent.KEYCODE_EQUALS: return KeyConstantsOld.KEY_EQUALS;
			case KeyEvent.KEYCODE_STAR: return KeyConstantsOld.KEY_ASTERISK;
			case KeyEvent.KEYCODE_COMMA: return KeyConstantsOld.KEY_COMMA;
			case KeyEvent.KEYCODE_PERIOD: return KeyConstantsOld.KEY_PERIOD;
			case KeyEvent.KEYCODE_SLASH: return KeyConstantsOld.KEY_SLASH;
			// KEYCODE_AT returns KEY_AT, which is 512 rather than a value inside the letter and
			// digit range.
			case KeyEvent.KEYCODE_AT: return KeyConstantsOld.KEY_AT;
			case KeyEvent.KEYCODE_SPACE: return KeyConstantsOld.KEY_SPACE;
			case KeyEvent.KEYCODE_MINUS: return KeyConstantsOld.KEY_MINUS;
			case KeyEvent.KEYCODE_SEMICOLON: return KeyConstantsOld.KEY_SEMICOLON;
			case KeyEvent.KEYCODE_BACKSLASH: return KeyConstantsOld.KEY_BACK_SLASH;
			// Unmapped codes, for example KEYCODE_SHIFT_LEFT or KEYCODE_BACK, break here and reach
			// the final return, giving 0.
			default:
				break;
		}
		return KeyConstantsOld.KEY_UNDEFINED;
	}
}
