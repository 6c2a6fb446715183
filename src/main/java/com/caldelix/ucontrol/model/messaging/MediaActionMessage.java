/*
 * Media command that carries a single action byte at offset 3, such as volume up (0), volume down
 * (1) or mute toggle (2).
 */
package com.caldelix.ucontrol.model.messaging;

public class MediaActionMessage extends Message {

	public static final byte CODE = 0x14;
	
	public static final byte ACTION_VOLUME_UP = 0;
	public static final byte ACTION_VOLUME_DOWN = 1;
	public static final byte ACTION_VOLUME_MUTE_TOGGLE = 2;
	
	protected static final int INDEX_ACTION = 3;
	
	MediaActionMessage(byte[] msgBytes) {
		this.bytes = msgBytes;
		this.bytes[Message.INDEX_CODE] = MediaActionMessage.CODE;
		this.bytes[Message.INDEX_CODE_MIRROR] = MediaActionMessage.CODE;
	}

	MediaActionMessage(byte action) {
		bytes[Message.INDEX_CODE] = MediaActionMessage.CODE;
		bytes[Message.INDEX_CODE_MIRROR] = MediaActionMessage.CODE;
		setAction(action);
	}
	
	public byte getAction() {
		return bytes[INDEX_ACTION];
	}
	
	/**
	 * Stores the byte as given, without checking it against the three ACTION constants.
	 */
	public void setAction(byte value) {
		bytes[INDEX_ACTION] = value;
	}
	
}
