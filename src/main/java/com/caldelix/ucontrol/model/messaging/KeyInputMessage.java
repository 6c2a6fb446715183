/*
 * Input event that carries a key code as an int in the value slot at offset 4, along with the
 * modifier and input-type flags of InputMessage; the key constants come from KeyConstants.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;
import com.caldelix.ucontrol.utils.KeyConstants;

public class KeyInputMessage extends InputMessage implements KeyConstants{

	public static final byte CODE = 0x11;
	
	KeyInputMessage(byte[] msgBytes) {
		this.bytes = msgBytes;
		this.bytes[Message.INDEX_CODE] = KeyInputMessage.CODE;
		this.bytes[Message.INDEX_CODE_MIRROR] = KeyInputMessage.CODE;
	}

	/**
	 * The superclass constructor sets the modifier and type flags first; the code bytes and the
	 * key code are then written into the same zeroed 32-byte array.
	 */
	KeyInputMessage(boolean isControlPressed, boolean isShiftPressed,
			boolean isAltPressed, boolean isCommandPressed, int keyCode,
			int inputType) {
		super(isControlPressed, isShiftPressed, isAltPressed,
				isCommandPressed, inputType);
		bytes[Message.INDEX_CODE] = KeyInputMessage.CODE;
		bytes[Message.INDEX_CODE_MIRROR] = KeyInputMessage.CODE;
		setKeyCode(keyCode);
	}

	public int getKeyCode() {
		return ByteUtils.FetchInt(bytes, INDEX_VALUE);
	}
	
	public void setKeyCode(int value) {
		ByteUtils.Insert(value, bytes, INDEX_VALUE);
	}
	
}
