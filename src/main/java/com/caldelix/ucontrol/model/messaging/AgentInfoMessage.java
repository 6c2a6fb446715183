/*
 * Request with no payload: only bytes 0 and 1 are set to 0x20, and the other thirty bytes stay
 * zero from the base constructor.
 */
package com.caldelix.ucontrol.model.messaging;

public class AgentInfoMessage extends Message {

	public static final byte CODE = 0x20;
	
	AgentInfoMessage(byte[] msgBytes) {
		this.bytes = msgBytes;
		this.bytes[Message.INDEX_CODE] = AgentInfoMessage.CODE;
		this.bytes[Message.INDEX_CODE_MIRROR] = AgentInfoMessage.CODE;
	}

	AgentInfoMessage() {
		bytes[Message.INDEX_CODE] = AgentInfoMessage.CODE;
		bytes[Message.INDEX_CODE_MIRROR] = AgentInfoMessage.CODE;
	}
	
}
