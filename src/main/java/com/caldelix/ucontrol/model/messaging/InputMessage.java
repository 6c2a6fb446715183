/*
 * Shared layout for key and character input events: modifier flags in the byte at offset 2, the
 * input type in the byte at offset 3, and a subclass value that starts at offset 4. The input type
 * is encoded as two flags, not as a number. A state flag tells a tap apart from an up or down
 * change, and an up flag chooses between those two.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public abstract class InputMessage extends Message {
	
	public static final int INPUT_TYPE_TAP = 0;
	public static final int INPUT_TYPE_UP = 1;
	public static final int INPUT_TYPE_DOWN = 2;
	
	protected static final int INDEX_FLAGS = 2;
	protected static final int INDEX_TYPE_FLAGS = 3;
	protected static final int INDEX_VALUE = 4;
	
	protected static final int FLAG_CONTROL = 0;
	protected static final int FLAG_SHIFT = 1;
	protected static final int FLAG_ALT = 2;
	protected static final int FLAG_COMMAND = 4;
	
	protected static final int FLAG_STATE_TYPE = 0;
	protected static final int FLAG_UP_TYPE = 1;
	
	/**
	 * Used by subclasses that wrap a received array; the implicit Message() call still runs first.
	 */
	InputMessage() {}
	
	InputMessage(boolean isControlPressed, boolean isShiftPressed, boolean isAltPressed, boolean isCommandPressed, int inputType) {
		setControlPressed(isControlPressed);
		setShiftPressed(isShiftPressed);
		setAltPressed(isAltPressed);
		setCommandPressed(isCommandPressed);
		setInputType(inputType);
	}

	public boolean getControlPressed() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_CONTROL);
	}
	
	public void setControlPressed(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_FLAGS, FLAG_CONTROL);
	}

	public boolean getShiftPressed() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_SHIFT);
	}
	
	public void setShiftPressed(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_FLAGS, FLAG_SHIFT);
	}

	public boolean getAltPressed() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_ALT);
	}
	
	public void setAltPressed(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_FLAGS, FLAG_ALT);
	}

	public boolean getCommandPressed() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_COMMAND);
	}
	
	public void setCommandPressed(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_FLAGS, FLAG_COMMAND);
	}

	/**
	 * If the state flag is clear the result is TAP, whatever the up flag holds; otherwise the up
	 * flag picks UP or DOWN.
	 */
	public int getInputType() {
		if (!ByteUtils.FetchBoolean(bytes, INDEX_TYPE_FLAGS, FLAG_STATE_TYPE))
			return INPUT_TYPE_TAP;
		else
			return ByteUtils.FetchBoolean(bytes, INDEX_TYPE_FLAGS, FLAG_UP_TYPE) ? INPUT_TYPE_UP: INPUT_TYPE_DOWN;
	}
	
	/**
	 * Any value other than TAP and UP is stored as DOWN. For example, 7 sets the state flag,
	 * clears the up flag and reads back as INPUT_TYPE_DOWN (2). TAP clears only the state flag and
	 * leaves the up flag unchanged.
	 */
	public void setInputType(int value) {
		if (value == INPUT_TYPE_TAP) {
			ByteUtils.Insert(false, bytes, INDEX_TYPE_FLAGS, FLAG_STATE_TYPE);
		} else {
			ByteUtils.Insert(true, bytes, INDEX_TYPE_FLAGS, FLAG_STATE_TYPE);
			ByteUtils.Insert(value == INPUT_TYPE_UP, bytes, INDEX_TYPE_FLAGS, FLAG_UP_TYPE);
		}
	}

}
