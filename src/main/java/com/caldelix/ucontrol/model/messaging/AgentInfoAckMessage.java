/*
 * Reply that carries a version code and a platform code, each kept as one raw byte at offsets 3
 * and 4, after the type code 0x21 written twice at offsets 0 and 1.
 */
package com.caldelix.ucontrol.model.messaging;

public class AgentInfoAckMessage extends Message {

	public static final byte CODE = 0x21;

	private static final int INDEX_VERSION_CODE = 3;
	private static final int INDEX_PLATFORM_CODE = 4;

	/**
	 * Keeps the caller's array rather than a copy, so every getter and setter works on that array,
	 * and its two code bytes are set to 0x21.
	 */
	AgentInfoAckMessage(byte[] msgBytes) {
		this.bytes = msgBytes;
		this.bytes[Message.INDEX_CODE] = AgentInfoAckMessage.CODE;
		this.bytes[Message.INDEX_CODE_MIRROR] = AgentInfoAckMessage.CODE;
	}

	/**
	 * Starts from the zeroed 32-byte array made by the base constructor, then stores both codes as
	 * given, with no range check.
	 */
	AgentInfoAckMessage(byte versionCode, byte platformCode) {
		bytes[Message.INDEX_CODE] = AgentInfoAckMessage.CODE;
		bytes[Message.INDEX_CODE_MIRROR] = AgentInfoAckMessage.CODE;
		setVersionCode(versionCode);
		setPlatformCode(platformCode);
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
