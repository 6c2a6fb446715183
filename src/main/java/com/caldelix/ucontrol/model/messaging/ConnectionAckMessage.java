/*
 * Reply to a connection request that carries a port, an authentication-required flag and, when
 * authentication is used, a name and an 8-byte key. The fields sit at fixed offsets: flags at 2,
 * the port from 4, the key in 8 through 15 and the name in 16 through 31, after the code 0x04
 * written twice at 0 and 1. The two-argument constructor fills all of them, while the port-only
 * one leaves the flag, key and name as zero bytes.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;
import com.caldelix.ucontrol.utils.CryptographicUtils;

public class ConnectionAckMessage extends Message {
	
	public static final byte CODE = 0x04;
	
	protected static final int INDEX_FLAGS = 2;
	protected static final int INDEX_PORT = 4;
	protected static final int INDEX_PUBLIC_KEY_START = 8;
	protected static final int INDEX_PUBLIC_KEY_FINISH = 15;
	protected static final int INDEX_AUTHENTICATION_NAME_START = 16;
	protected static final int INDEX_AUTHENTICATION_NAME_FINISH = 31;
	
	protected static final int FLAG_AUTHENTICATION_REQUIRED = 0;
	
	ConnectionAckMessage(byte[] msgBytes) {
		this.bytes = msgBytes;
		this.bytes[Message.INDEX_CODE] = CODE;
		this.bytes[Message.INDEX_CODE_MIRROR] = CODE;
	}

	ConnectionAckMessage(int port) {
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
		setPort(port);
	}

	/**
	 * Turns on the authentication flag, then writes the name and a newly generated key, so every
	 * field of the layout is set.
	 */
	ConnectionAckMessage(int port, String authenticationName) {
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
		setPort(port);
		setAuthenticationRequired(true);
		setAuthenticationName(authenticationName);
		generatePublicKey();
	}

	public int getPort() {
		return ByteUtils.FetchInt(bytes, INDEX_PORT);
	}
	
	public void setPort(int value) {
		ByteUtils.Insert(value, bytes, INDEX_PORT);
	}

	public boolean getAuthenticationRequired() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_AUTHENTICATION_REQUIRED);
	}
	
	public void setAuthenticationRequired(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_FLAGS, FLAG_AUTHENTICATION_REQUIRED);
	}

	public String getAuthenticationName() {
		return ByteUtils.FetchString(bytes, INDEX_AUTHENTICATION_NAME_START, INDEX_AUTHENTICATION_NAME_FINISH);
	}

	public void setAuthenticationName(String value) {
		ByteUtils.Insert(value, bytes, INDEX_AUTHENTICATION_NAME_START, INDEX_AUTHENTICATION_NAME_FINISH);
	}
	
	public byte[] getPublicKey() {
		// The length is 15 - 8 + 1 = 8 bytes, which matches the eight bytes asked for in
		// generatePublicKey.
		return ByteUtils.FetchByteArray(bytes, INDEX_PUBLIC_KEY_START, INDEX_PUBLIC_KEY_FINISH - INDEX_PUBLIC_KEY_START + 1);
	}
	
	public void setPublicKey(byte[] value) {
		ByteUtils.Insert(value, bytes, INDEX_PUBLIC_KEY_START);
	}
	
	/**
	 * Overwrites the key slot with eight bytes from CryptographicUtils.generateKey, which fill
	 * offsets 8 to 15 exactly.
	 */
	public void generatePublicKey() {
		setPublicKey(CryptographicUtils.generateKey(8));
	}
	
}
