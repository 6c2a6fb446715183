/*
 * Connection request whose flags byte at offset 2 holds a passive-mode flag and a port-specified
 * flag, with a port stored from offset 4. The constructors give three shapes: no flags, passive
 * mode only, or passive mode with an explicit port, which sets both flags.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class ConnectionMessage extends Message {
	
	public static final byte CODE = 0x03;
	
	protected static final int INDEX_FLAGS = 2;
	protected static final int INDEX_PORT = 4;
	
	protected static final int FLAG_PASSIVE_CONNECTION_MODE = 0;
	protected static final int FLAG_PASSIVE_PORT_SPECIFIED = 1;
	
	ConnectionMessage(byte[] msgBytes) {
		this.bytes = msgBytes;
		this.bytes[Message.INDEX_CODE] = CODE;
		this.bytes[Message.INDEX_CODE_MIRROR] = CODE;
	}
	
	ConnectionMessage() {
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
	}

	ConnectionMessage(boolean passiveMode) {
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
		setPassiveMode(passiveMode);
	}

	/**
	 * A port implies passive mode, so both flags are set before the port is written; for example,
	 * port 5000 gives both flags set and 5000 in the slot at offset 4.
	 */
	ConnectionMessage(int port) {
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
		setPassiveMode(true);
		setPassivePortSpecified(true);
		setPort(port);
	}

	public boolean getPassiveMode() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_PASSIVE_CONNECTION_MODE);
	}
	
	public void setPassiveMode(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_FLAGS, FLAG_PASSIVE_CONNECTION_MODE);
	}
	
	public boolean getPassivePortSpecified() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_PASSIVE_PORT_SPECIFIED);
	}
	
	public void setPassivePortSpecified(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_FLAGS, FLAG_PASSIVE_PORT_SPECIFIED);
	}
	
	public int getPort() {
		return ByteUtils.FetchInt(bytes, INDEX_PORT);
	}
	
	public void setPort(int value) {
		ByteUtils.Insert(value, bytes, INDEX_PORT);
	}
	
}
