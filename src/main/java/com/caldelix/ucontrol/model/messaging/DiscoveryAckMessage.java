/*
 * Answer to a discovery request that names the responder and reports its version code, its
 * platform code and whether authentication is required. The name occupies offsets 16 to 31, the
 * flags byte is at 2, and the two codes are raw bytes at 3 and 4. Because of this layout, the
 * name-only constructor leaves both codes and the flag at zero.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class DiscoveryAckMessage extends Message {
	
	public static final String CHARS_ENCODING = "UTF-8";
	public static final byte CODE = 0x02;
	public static final String DEFAULT_NAME = "<undefined>";
	
	private static final int INDEX_VERSION_CODE = 3;
	private static final int INDEX_PLATFORM_CODE = 4;
	private static final int INDEX_FLAGS = 2;
	/**
	 * The name slot covers 16 bytes, from 16 through 31 inclusive, and both bounds are passed to
	 * FetchString and Insert.
	 */
	private static final int INDEX_NAME_START = 16;
	private static final int INDEX_NAME_FINISH = 31;
	
	protected static final int FLAG_AUTHENTICATION_REQUIRED = 0;

	DiscoveryAckMessage(byte[] msgBytes) {
		this.bytes = msgBytes;
		this.bytes[Message.INDEX_CODE] = CODE;
		this.bytes[Message.INDEX_CODE_MIRROR] = CODE;
	}
	
	DiscoveryAckMessage(String name) {
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
		setName(name);
	}

	/**
	 * Fills every field; the four-argument MessageManager factory builds its messages through this
	 * constructor.
	 */
	DiscoveryAckMessage(String name, byte versionCode, byte platformCode, boolean authEnabled) {
		bytes[Message.INDEX_CODE] = DiscoveryAckMessage.CODE;
		bytes[Message.INDEX_CODE_MIRROR] = DiscoveryAckMessage.CODE;
		setName(name);
		setVersionCode(versionCode);
		setPlatformCode(platformCode);
		setAuthenticationRequired(authEnabled);
	}

	public String getName() {
		return ByteUtils.FetchString(bytes, INDEX_NAME_START, INDEX_NAME_FINISH);
	}
	
	public void setName(String value) {
		ByteUtils.Insert(value, bytes, INDEX_NAME_START, INDEX_NAME_FINISH);
	}

	public boolean getAuthenticationRequired() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_AUTHENTICATION_REQUIRED);
	}
	
	public void setAuthenticationRequired(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_FLAGS, FLAG_AUTHENTICATION_REQUIRED);
	}

	public byte getVersionCode() {
		return bytes[INDEX_VERSION_CODE];
	}

	public void setVersionCode(byte value) {
		bytes[INDEX_VERSION_CODE] = value;
	}

	public byte getPlatformCode() {
		return bytes[INDEX_PLATFORM_CODE];
	}

	public void setPlatformCode(byte value) {
		bytes[INDEX_PLATFORM_CODE] = value;
	}
	
}
