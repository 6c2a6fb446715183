/*
 * Base of every fixed 32-byte message: bytes 0 and 1 both hold the type code, and subclasses read
 * and write their fields in this shared array.
 */
package com.caldelix.ucontrol.model.messaging;

public abstract class Message {

	public static final byte CODE = 0x00;
	
	public static final int MESSAGE_LENGTH = 32;
	
	protected static final int INDEX_CODE = 0;
	protected static final int INDEX_CODE_MIRROR = 1;
	
	protected byte[] bytes;
	
	Message() {
		bytes = new byte[MESSAGE_LENGTH];
		for (int i = 0; i < MESSAGE_LENGTH; i++)
			bytes[i] = 0;
	}
	
	public byte[] getBytes() {
		return bytes;
	}

}
