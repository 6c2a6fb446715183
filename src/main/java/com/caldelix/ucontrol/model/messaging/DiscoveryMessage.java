/*
 * Discovery request with no payload: bytes 0 and 1 hold 0x01, and the rest of the 32 bytes stay
 * zero.
 */
package com.caldelix.ucontrol.model.messaging;

public class DiscoveryMessage extends Message {
	
	public static final byte CODE = 0x01;
	public static final String CHARS_ENCODING = "UTF-8";
	public static final String DEFAULT_NAME = "<undefined>";

	DiscoveryMessage(byte[] msgBytes) {
		this.bytes = msgBytes;
		this.bytes[Message.INDEX_CODE] = CODE;
		this.bytes[Message.INDEX_CODE_MIRROR] = CODE;
	}
	
	DiscoveryMessage() {
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
	}
	
}
