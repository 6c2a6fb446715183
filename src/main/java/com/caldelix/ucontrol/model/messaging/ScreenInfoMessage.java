package com.caldelix.ucontrol.model.messaging;

public class ScreenInfoMessage extends Message {

	public static final byte CODE = 0x22;
	
	ScreenInfoMessage(byte[] bytes) {
		this.bytes = bytes;
		bytes[0] = CODE;
		bytes[1] = CODE;
	}
	
	ScreenInfoMessage() {
		super();
		bytes[0] = CODE;
		bytes[1] = CODE;
	}
	
}
