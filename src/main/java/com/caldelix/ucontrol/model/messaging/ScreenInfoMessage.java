/*
 * Message made only of its code, written into both code positions, with no fields of its own.
 */
package com.caldelix.ucontrol.model.messaging;

public class ScreenInfoMessage extends Message {

	public static final byte CODE = 0x22;
	
	ScreenInfoMessage(byte[] bytes) {
		this.bytes = bytes;
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
	}
	
	ScreenInfoMessage() {
		super();
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
	}
	
}
