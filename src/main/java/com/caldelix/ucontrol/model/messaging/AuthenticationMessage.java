/*
 * Authentication request that carries a 20-byte key hash in offsets 12 through 31, the tail of the
 * message, plus a content-encrypted flag in the flags byte at offset 2.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class AuthenticationMessage extends Message {

	public static final byte CODE = 0x05;
	
	protected static final int INDEX_FLAGS = 2;
	protected static final int FLAG_CONTENT_ENCRYPTED = 0;
	
	protected static final int INDEX_KEY_HASH_START = 12;
	protected static final int INDEX_KEY_HASH_FINISH = 31;
	
	AuthenticationMessage(byte[] msgBytes) {
		this.bytes = msgBytes;
		this.bytes[Message.INDEX_CODE] = AuthenticationMessage.CODE;
		this.bytes[Message.INDEX_CODE_MIRROR] = AuthenticationMessage.CODE;
	}
	
	AuthenticationMessage() {
		bytes[Message.INDEX_CODE] = AuthenticationMessage.CODE;
		bytes[Message.INDEX_CODE_MIRROR] = AuthenticationMessage.CODE;
	}

	/**
	 * The length 20 equals INDEX_KEY_HASH_FINISH - INDEX_KEY_HASH_START + 1, that is 31 - 12 + 1,
	 * so the read ends at the last byte of the 32-byte message.
	 */
	public byte[] getKeyHash() {
		return ByteUtils.FetchByteArray(bytes, INDEX_KEY_HASH_START, 20);
	}
	
	public void setKeyHash(byte[] value) {
		ByteUtils.Insert(value, bytes, INDEX_KEY_HASH_START);
	}
	
	public boolean getContentEncrypted() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_CONTENT_ENCRYPTED);
	}
	
	public void setContentEncrypted(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_FLAGS, FLAG_CONTENT_ENCRYPTED);
	}
	
}
