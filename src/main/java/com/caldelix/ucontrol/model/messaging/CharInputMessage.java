/*
 * Input event that carries one character together with the modifier and input-type flags of
 * InputMessage; the character is stored in the value slot that starts at offset 4.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class CharInputMessage extends InputMessage {

	public static final byte CODE = 0x13;
	
	CharInputMessage(byte[] msgBytes) {
		this.bytes = msgBytes;
		this.bytes[Message.INDEX_CODE] = CharInputMessage.CODE;
		this.bytes[Message.INDEX_CODE_MIRROR] = CharInputMessage.CODE;
	}

	CharInputMessage(boolean isControlPressed, boolean isShiftPressed,
			boolean isAltPressed, boolean isCommandPressed, char character,
			int inputType) {
		super(isControlPressed, isShiftPressed, isAltPressed,
				isCommandPressed, inputType);
		bytes[Message.INDEX_CODE] = CharInputMessage.CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CharInputMessage.CODE;
		setCharacter(character);
	}

	/**
	 * The value slot is read as an int and cast to char, which keeps only its low 16 bits.
	 */
	public char getCharacter() {
		return (char) ByteUtils.FetchInt(bytes, INDEX_VALUE);
	}
	
	public void setCharacter(char value) {
		ByteUtils.Insert(value, bytes, INDEX_VALUE);
	}
	
}
