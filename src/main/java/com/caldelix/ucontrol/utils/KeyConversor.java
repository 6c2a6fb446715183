package com.caldelix.ucontrol.utils;

import android.view.KeyEvent;

/**
 * Class to convert Android keys to AWT Keys
 *
 */
public class KeyConversor {

	/**
	 * Maps an Android key code to its KeyConstantsOld value; any key without a case returns 0, the
	 * same as KEY_UNDEFINED.
	 */
	public static final int AndroidToAWT(int keyCode) {
		switch ( keyCode ) {

			// Hex literals are the AWT codes: 0x30 is 48, KEY_0, and 0x41 is 65, KEY_A.
			case KeyEvent.KEYCODE_0: return 0x30;
			case KeyEvent.KEYCODE_1: return 0x31;
			case KeyEvent.KEYCODE_2: return 0x32;
			case KeyEvent.KEYCODE_3: return 0x33;
			case KeyEvent.KEYCODE_4: return 0x34;
			case KeyEvent.KEYCODE_5: return 0x35;
			case KeyEvent.KEYCODE_6: return 0x36;
			case KeyEvent.KEYCODE_7: return 0x37;
			case KeyEvent.KEYCODE_8: return 0x38;
			case KeyEvent.KEYCODE_9: return 0x39;
			case KeyEvent.KEYCODE_A: return 0x41;
			case KeyEvent.KEYCODE_B: return 0x42;
			case KeyEvent.KEYCODE_C: return 0x43;
			case KeyEvent.KEYCODE_D: return 0x44;
			case KeyEvent.KEYCODE_E: return 0x45;
			case KeyEvent.KEYCODE_F: return 0x46;
			case KeyEvent.KEYCODE_G: return 0x47;
			case KeyEvent.KEYCODE_H: return 0x48;
			case KeyEvent.KEYCODE_I: return 0x49;
			case KeyEvent.KEYCODE_J: return 0x4a;
			case KeyEvent.KEYCODE_K: return 0x4b;
			case KeyEvent.KEYCODE_L: return 0x4c;
			case KeyEvent.KEYCODE_M: return 0x4d;
			case KeyEvent.KEYCODE_N: return 0x4e;
			case KeyEvent.KEYCODE_O: return 0x4f;
			case KeyEvent.KEYCODE_P: return 0x50;
			case KeyEvent.KEYCODE_Q: return 0x51;
			case KeyEvent.KEYCODE_R: return 0x52;
			case KeyEvent.KEYCODE_S: return 0x53;
			case KeyEvent.KEYCODE_T: return 0x54;
			case KeyEvent.KEYCODE_U: return 0x55;
			case KeyEvent.KEYCODE_V: return 0x56;
			case KeyEvent.KEYCODE_W: return 0x57;
			case KeyEvent.KEYCODE_X: return 0x58;
			case KeyEvent.KEYCODE_Y: return 0x59;
			case KeyEvent.KEYCODE_Z: return 0x5a;

			// D-pad center and Enter both give 10, KEY_ENTER, so the receiver cannot tell them
			// apart.
			case KeyEvent.KEYCODE_DPAD_CENTER: return 10;

			case KeyEvent.KEYCODE_DPAD_UP: return 0x26;
			case KeyEvent.KEYCODE_DPAD_DOWN: return 0x28;
			case KeyEvent.KEYCODE_DPAD_LEFT: return 0x25;
			case KeyEvent.KEYCODE_DPAD_RIGHT: return 0x27;

			case KeyEvent.KEYCODE_ENTER: return 10;
			// Android's DEL is the backspace key, hence 0x08, KEY_BACK_SPACE, not KEY_DELETE.
			case KeyEvent.KEYCODE_DEL: return 0x08;
			// 0x0209 is 521, KEY_PLUS, and 0x97 below is 151, KEY_ASTERISK, not the numpad KEY_ADD
			// or KEY_MULTIPLY.
			case KeyEvent.KEYCODE_PLUS: return 0x0209;
			case KeyEvent.KEYCODE_EQUALS: return 0x3d;
			case KeyEvent.KEYCODE_STAR: return 0x97;
			case KeyEvent.KEYCODE_COMMA: return 0x2c;
			case KeyEvent.KEYCODE_PERIOD: return 0x2e;
			case KeyEvent.KEYCODE_SLASH: return 0x2f;
			case KeyEvent.KEYCODE_AT: return 0x0200;
			case KeyEvent.KEYCODE_SPACE: return 0x20;
			case KeyEvent.KEYCODE_MINUS: return 0x2d;
			case KeyEvent.KEYCODE_SEMICOLON: return 0x3b;
			case KeyEvent.KEYCODE_BACKSLASH: return 0x5c;
			default:
				break;
		}
		return 0;
	}
}
