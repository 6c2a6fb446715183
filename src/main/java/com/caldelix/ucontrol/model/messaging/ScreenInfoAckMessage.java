/*
 * Message that answers with a screen size, keeping width and height as big-endian ints at offsets
 * 4 to 7 and 8 to 11 of the message's byte array.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class ScreenInfoAckMessage extends Message {

	public static final byte CODE = 0x23;
	
	protected static final int INDEX_WIDTH = 4;
	protected static final int INDEX_HEIGHT = 8;
	
	/**
	 * Wraps the given array without copying and overwrites its code bytes, so a received buffer is
	 * read in place as this message type.
	 */
	ScreenInfoAckMessage(byte[] bytes) {
		this.bytes = bytes;
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
	}
	
	ScreenInfoAckMessage(int width, int height) {
		super();
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
		setWidth(width);
		setHeight(height);
	}
	
	/**
	 * 
	 * @return The screen width.
	 */
	public int getWidth() {
		return ByteUtils.FetchInt(bytes, INDEX_WIDTH);
	}
	
	/**
	 * 
	 * @param width The screen width.
	 */
	public void setWidth(int width) {
		ByteUtils.Insert(width, bytes, INDEX_WIDTH);
	}
	
	/**
	 * 
	 * @return The screen height.
	 */
	public int getHeight() {
		return ByteUtils.FetchInt(bytes, INDEX_HEIGHT);
	}
	
	/**
	 * 
	 * @param height The screen height.
	 */
	public void setHeight(int height) {
		ByteUtils.Insert(height, bytes, INDEX_HEIGHT);
	}
	
}
