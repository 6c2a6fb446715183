/*
 * Message that carries one character to type, stored as a 4-byte big-endian int at offset 4.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class TypeCharMessage extends Message {

	public static final byte CODE = 0x12;
	
	protected static final int INDEX_CHARACTER = 4;
	
	TypeCharMessage(byte[] bytes) {
		this.bytes = bytes;
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
	}
	
	TypeCharMessage(char character) {
		super();
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
		setCharacter(character);
	}
	
	/**
	 * 
	 * @return The character to type.
	 */
	public char getCharacter() {
		return (char) ByteUtils.FetchInt(bytes, INDEX_CHARACTER);
	}
	
	/**
	 * 
	 * @param character The character to type.
	 */
	public void setCharacter(char character) {
		// The char widens to int, which selects the int overload; the cast in getCharacter keeps
		// only the low 16 bits again.
		ByteUtils.Insert(character, bytes, INDEX_CHARACTER);
	}
	
}
