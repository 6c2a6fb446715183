/*
 * Integer key codes taken from SWT's constants, so codes from SWT key events can be compared with
 * these names directly. Plain characters share the same int space as the special keys.
 */
package com.caldelix.ucontrol.utils;

import org.eclipse.swt.SWT;

/*Key codes. Can be characters (integers up to 0xFFFF). Based on SWT.*/
public interface KeyConstants {

	/**
	 * SWT declares these as chars, so each value is the character's own code, such as 13 for
	 * ENTER, and a typed char compares equal to it.
	 */
	public final static int BS             = SWT.BS;
	public final static int DELETE         = SWT.DEL;
	public final static int ENTER          = SWT.CR;
	public final static int ESC            = SWT.ESC;
	public final static int SPACE          = SWT.SPACE;
	public final static int TAB            = SWT.TAB;
	
	/* Virtual Keys */
	public final static int ARROW_DOWN       = SWT.ARROW_DOWN;
	/**
	 * SWT builds virtual key codes with its KEYCODE_BIT (bit 24) set, which keeps them above
	 * 0xFFFF and apart from every character code.
	 */
	public final static int ARROW_LEFT       = SWT.ARROW_LEFT;
	public final static int ARROW_RIGHT      = SWT.ARROW_RIGHT;
	public final static int ARROW_UP         = SWT.ARROW_UP;
	public final static int BREAK            = SWT.BREAK;
	public final static int CAPS_LOCK        = SWT.CAPS_LOCK;
	public final static int END              = SWT.END;
	/**
	 * Listed in text order, so F2 follows F19; declaration order has no effect on the values.
	 */
	public final static int F1               = SWT.F1;
	public final static int F10              = SWT.F10;
	public final static int F11              = SWT.F11;
	public final static int F12              = SWT.F12;
	public final static int F13              = SWT.F13;
	public final static int F14              = SWT.F14;
	public final static int F15              = SWT.F15;
	public final static int F16              = SWT.F16;
	public final static int F17              = SWT.F17;
	public final static int F18              = SWT.F18;
	public final static int F19              = SWT.F19;
	public final static int F2               = SWT.F2;
	public final static int F20              = SWT.F20;
	public final static int F3               = SWT.F3;
	public final static int F4               = SWT.F4;
	public final static int F5               = SWT.F5;
	public final static int F6               = SWT.F6;
	public final static int F7               = SWT.F7;
	public final static int F8               = SWT.F8;
	public final static int F9               = SWT.F9;
	public final static int HELP             = SWT.HELP;
	public final static int HOME             = SWT.HOME;
	public final static int INSERT           = SWT.INSERT;
	/**
	 * Keypad keys get codes distinct from the main-row digits and operators, so a handler can tell
	 * the two apart.
	 */
	public final static int KEYPAD_0         = SWT.KEYPAD_0;
	public final static int KEYPAD_1         = SWT.KEYPAD_1;
	public final static int KEYPAD_2         = SWT.KEYPAD_2;
	public final static int KEYPAD_3         = SWT.KEYPAD_3;
	public final static int KEYPAD_4         = SWT.KEYPAD_4;
	public final static int KEYPAD_5         = SWT.KEYPAD_5;
	public final static int KEYPAD_6         = SWT.KEYPAD_6;
	public final static int KEYPAD_7         = SWT.KEYPAD_7;
	public final static int KEYPAD_8         = SWT.KEYPAD_8;
	public final static int KEYPAD_9         = SWT.KEYPAD_9;
	public final static int KEYPAD_ADD       = SWT.KEYPAD_ADD;
	public final static int KEYPAD_CR        = SWT.KEYPAD_CR;
	public final static int KEYPAD_DECIMAL   = SWT.KEYPAD_DECIMAL;
	public final static int KEYPAD_DIVIDE    = SWT.KEYPAD_DIVIDE;
	public final static int KEYPAD_EQUAL     = SWT.KEYPAD_EQUAL;
	public final static int KEYPAD_MULTIPLY  = SWT.KEYPAD_MULTIPLY;
	public final static int KEYPAD_SUBTRACT  = SWT.KEYPAD_SUBTRACT;
	public final static int NUM_LOCK         = SWT.NUM_LOCK;
	public final static int PAGE_DOWN        = SWT.PAGE_DOWN;
	public final static int PAGE_UP          = SWT.PAGE_UP;
	public final static int PAUSE            = SWT.PAUSE;
	public final static int PRINT_SCREEN     = SWT.PRINT_SCREEN;
	public final static int SCROLL_LOCK      = SWT.SCROLL_LOCK;
	
	/* Non-Ascii Keys */
	public final static int ALT             = SWT.ALT;
	/**
	 * ALT, COMMAND, CONTROL and SHIFT are SWT modifier masks of a single bit each, so they can be
	 * ORed with a key code.
	 */
	public final static int COMMAND         = SWT.COMMAND;
	public final static int CONTROL         = SWT.CONTROL;
	/**
	 * The four right-side modifiers are consecutive literals not taken from SWT, so their values
	 * don't follow any change in SWT.
	 */
	public final static int RIGHT_ALT       = 1118208;
	public final static int RIGHT_COMMAND   = 1118209;
	public final static int RIGHT_CONTROL   = 1118210;
	public final static int RIGHT_SHIFT     = 1118211;
	public final static int SHIFT           = SWT.SHIFT;
	
	/* Modifier Masks */
	public final static int MOD1            = SWT.MOD1;
	/**
	 * SWT sets the MOD masks per platform: MOD1 is Command on macOS and Control elsewhere, and
	 * MOD2 is Shift.
	 */
	public final static int MOD2            = SWT.MOD2;
	public final static int MOD3            = SWT.MOD3;
	public final static int MOD4            = SWT.MOD4;
	
}
