package com.caldelix.ucontrol.utils;

import org.eclipse.swt.SWT;

/*Key codes. Can be characters (integers up to 0xFFFF). Based on SWT.*/
public interface KeyConstants {

	public final static int BS             = 8;
	public final static int DELETE         = 127;
	public final static int ENTER          = 13;
	public final static int ESC            = 27;
	public final static int SPACE          = 32;
	public final static int TAB            = 9;
	
	/* Virtual Keys */
	public final static int ARROW_DOWN       = 16777218;
	public final static int ARROW_LEFT       = 16777219;
	public final static int ARROW_RIGHT      = 16777220;
	public final static int ARROW_UP         = 16777217;
	public final static int BREAK            = 16777302;
	public final static int CAPS_LOCK        = 16777298;
	public final static int END              = 16777224;
	public final static int F1               = 16777226;
	public final static int F10              = 16777235;
	public final static int F11              = 16777236;
	public final static int F12              = 16777237;
	public final static int F13              = 16777238;
	public final static int F14              = 16777239;
	public final static int F15              = 16777240;
	public final static int F16              = 16777241;
	public final static int F17              = 16777242;
	public final static int F18              = 16777243;
	public final static int F19              = 16777244;
	public final static int F2               = 16777227;
	public final static int F20              = 16777245;
	public final static int F3               = 16777228;
	public final static int F4               = 16777229;
	public final static int F5               = 16777230;
	public final static int F6               = 16777231;
	public final static int F7               = 16777232;
	public final static int F8               = 16777233;
	public final static int F9               = 16777234;
	public final static int HELP             = 16777297;
	public final static int HOME             = 16777223;
	public final static int INSERT           = 16777225;
	public final static int KEYPAD_0         = 16777264;
	public final static int KEYPAD_1         = 16777265;
	public final static int KEYPAD_2         = 16777266;
	public final static int KEYPAD_3         = 16777267;
	public final static int KEYPAD_4         = 16777268;
	public final static int KEYPAD_5         = 16777269;
	public final static int KEYPAD_6         = 16777270;
	public final static int KEYPAD_7         = 16777271;
	public final static int KEYPAD_8         = 16777272;
	public final static int KEYPAD_9         = 16777273;
	public final static int KEYPAD_ADD       = 16777259;
	public final static int KEYPAD_CR        = 16777296;
	public final static int KEYPAD_DECIMAL   = 16777262;
	public final static int KEYPAD_DIVIDE    = 16777263;
	public final static int KEYPAD_EQUAL     = 16777277;
	public final static int KEYPAD_MULTIPLY  = 16777258;
	public final static int KEYPAD_SUBTRACT  = 16777261;
	public final static int NUM_LOCK         = 16777299;
	public final static int PAGE_DOWN        = 16777222;
	public final static int PAGE_UP          = 16777221;
	public final static int PAUSE            = 16777301;
	public final static int PRINT_SCREEN     = 16777303;
	public final static int SCROLL_LOCK      = 16777300;
	
	/* Non-Ascii Keys */
	public final static int ALT             = 65536;
	public final static int COMMAND         = 4194304;
	public final static int CONTROL         = 262144;
	public final static int RIGHT_ALT       = 1118208;
	public final static int RIGHT_COMMAND   = 1118209;
	public final static int RIGHT_CONTROL   = 1118210;
	public final static int RIGHT_SHIFT     = 1118211;
	public final static int SHIFT           = 131072;
	
	/* Modifier Masks */
	public final static int MOD1            = SWT.MOD1;
	public final static int MOD2            = SWT.MOD2;
	public final static int MOD3            = SWT.MOD3;
	public final static int MOD4            = SWT.MOD4;
	
}
