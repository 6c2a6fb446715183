/*
 * Answer to an authentication request: one flag in the byte at offset 12 records whether
 * authentication passed, read and written through ByteUtils.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class AuthenticationAckMessage extends Message {

	public static final byte CODE = 0x06;
	
	protected static final int INDEX_ANSWER = 12;
	protected static final int FLAG_ANSWER = 0;

	AuthenticationAckMessage(byte[] msgBytes) {
		this.bytes = msgBytes;
		this.bytes[Message.INDEX_CODE] = AuthenticationAckMessage.CODE;
		this.bytes[Message.INDEX_CODE_MIRROR] = AuthenticationAckMessage.CODE;
	}
	
	/**
	 * Only the two code bytes are set; the answer byte keeps the base constructor's zero until
	 * setAuthenticationPassed is called.
	 */
	AuthenticationAckMessage() {
		bytes[Message.INDEX_CODE] = AuthenticationAckMessage.CODE;
		bytes[Message.INDEX_CODE_MIRROR] = AuthenticationAckMessage.CODE;
	}

	public boolean getAuthenticationPassed() {
		return ByteUtils.FetchBoolean(bytes, INDEX_ANSWER, FLAG_ANSWER);
	}
	
	public void setAuthenticationPassed(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_ANSWER, FLAG_ANSWER);
	}
	
}
