/*
 * Turns raw 32-byte packets into typed messages and builds outgoing ones. parse looks at byte 0 to
 * choose the type and requires byte 1 to repeat the same code. It wraps the caller's array without
 * copying it, so a later edit through the message's setters changes that array. Each get factory
 * builds a fresh zeroed message through a package-private constructor, sets the fields its
 * arguments supply, and leaves the rest zero.
 */
package com.caldelix.ucontrol.model.messaging;

public final class MessageManager {

	/**
	 * Returns null for an unknown code, and also when byte 0 is known but byte 1 differs, because
	 * the matched branch does not fall through to later checks. For example, {0x05, 0x05, ...}
	 * yields an AuthenticationMessage, while {0x05, 0x06, ...} yields null rather than an
	 * AuthenticationAckMessage. A null array throws NullPointerException, and an array shorter
	 * than two bytes throws ArrayIndexOutOfBoundsException.
	 */
	public static final Message parse(byte[] bytes) {
		Message message = null;
		if (bytes[0] == MouseInputMessage.CODE) {
			if (bytes[1] == MouseInputMessage.CODE)
				message = new MouseInputMessage(bytes);
		} else if (bytes[0] == TypeCharMessage.CODE) {
			if (bytes[1] == TypeCharMessage.CODE)
				message = new TypeCharMessage(bytes);
		} else if (bytes[0] == KeyInputMessage.CODE) {
			if (bytes[1] == KeyInputMessage.CODE)
				message = new KeyInputMessage(bytes);
		} else if (bytes[0] == CharInputMessage.CODE) {
			if (bytes[1] == CharInputMessage.CODE)
				message = new CharInputMessage(bytes);
		} else if (bytes[0] == MediaActionMessage.CODE) {
			if (bytes[1] == MediaActionMessage.CODE)
				message = new MediaActionMessage(bytes);
		} else if (bytes[0] == DiscoveryMessage.CODE) {
			if (bytes[1] == DiscoveryMessage.CODE)
				message = new DiscoveryMessage(bytes);
		} else if (bytes[0] == DiscoveryAckMessage.CODE) {
			if (bytes[1] == DiscoveryAckMessage.CODE)
				message = new DiscoveryAckMessage(bytes);
		} else if (bytes[0] == ConnectionMessage.CODE) {
			if (bytes[1] == ConnectionMessage.CODE)
				message = new ConnectionMessage(bytes);
		} else if (bytes[0] == ConnectionAckMessage.CODE) {
			if (bytes[1] == ConnectionAckMessage.CODE)
				message = new ConnectionAckMessage(bytes);
		} else if (bytes[0] == AuthenticationMessage.CODE) {
			if (bytes[1] == AuthenticationMessage.CODE)
				message = new AuthenticationMessage(bytes);
		} else if (bytes[0] == AuthenticationAckMessage.CODE) {
			if (bytes[1] == AuthenticationAckMessage.CODE)
				message = new AuthenticationAckMessage(bytes);
		} else if (bytes[0] == AgentInfoMessage.CODE) {
			if (bytes[1] == AgentInfoMessage.CODE)
				message = new AgentInfoMessage(bytes);
		} else if (bytes[0] == AgentInfoAckMessage.CODE) {
			if (bytes[1] == AgentInfoAckMessage.CODE)
				message = new AgentInfoAckMessage(bytes);
		} else if (bytes[0] == ScreenInfoMessage.CODE) {
			if (bytes[1] == ScreenInfoMessage.CODE)
				message = new ScreenInfoMessage(bytes);
		} else if (bytes[0] == ScreenInfoAckMessage.CODE) {
			if (bytes[1] == ScreenInfoAckMessage.CODE)
				message = new ScreenInfoAckMessage(bytes);
		} 
		
		return message;
	}
	
	public static final DiscoveryMessage getDiscoveryMessage() {
		return new DiscoveryMessage();
	}
	
	/**
	 * Sets only the name; the version code, platform code and authentication flag stay zero.
	 */
	public static final DiscoveryAckMessage getDiscoveryAckMessage(String connectionName) {
		return new DiscoveryAckMessage(connectionName);
	}

	public static final DiscoveryAckMessage getDiscoveryAckMessage(String connectionName, byte versionCode, byte platformCode, boolean authenticationRequired) {
		return new DiscoveryAckMessage(connectionName, versionCode, platformCode, authenticationRequired);
	}
	
	/**
	 * No flags are set, so neither passive mode nor a port is requested.
	 */
	public static final ConnectionMessage getConnectionMessage() {
		return new ConnectionMessage();
	}
	
	public static final ConnectionMessage getConnectionMessage(boolean passiveMode) {
		return new ConnectionMessage(passiveMode);
	}
	
	/**
	 * Passing a port also sets the passive-mode and port-specified flags, as well as storing the
	 * port.
	 */
	public static final ConnectionMessage getConnectionMessage(int port) {
		return new ConnectionMessage(port);
	}
	
	/**
	 * Only the port is set, so the flag, name and key slots of the returned acknowledgement stay
	 * as zero bytes.
	 */
	public static final ConnectionAckMessage getConnectionAckMessage(int port) {
		return new ConnectionAckMessage(port);
	}
	
	/**
	 * The key hash is written after construction; the content-encrypted flag is left as it came
	 * from the constructor.
	 */
	public static final AuthenticationMessage getAuthenticationMessage(byte[] keyHash) {
		AuthenticationMessage msg = new AuthenticationMessage();
		msg.setKeyHash(keyHash);
		return msg;
	}

	/**
	 * Builds an acknowledgement that has only its code bytes set, then records the verdict in the
	 * answer flag at offset 12.
	 */
	public static final AuthenticationAckMessage getAuthenticationAckMessage(boolean authenticated) {
		AuthenticationAckMessage msg = new AuthenticationAckMessage();
		msg.setAuthenticationPassed(authenticated);
		return msg;
	}
	
	public static final AgentInfoMessage getAgentInfoMessage() {
		return new AgentInfoMessage();
	}

	public static final AgentInfoAckMessage getAgentInfoAckMessage(byte versionCode, byte platformCode) {
		return new AgentInfoAckMessage(versionCode, platformCode);
	}

	public static final ScreenInfoMessage getScreenInfoMessage() {
		return new ScreenInfoMessage();
	}

	public static final ScreenInfoAckMessage getScreenInfoAckMessage(int screenWidth, int screenHeight) {
		return new ScreenInfoAckMessage(screenWidth, screenHeight);
	}
	
	/**
	 * Relative coordinates with wheel pixel precision turned off; the seven-argument overload lets
	 * the caller choose that setting.
	 */
	public static final MouseInputMessage getMouseInputMessageRelative(boolean leftClickPressed, boolean middleClickPressed, boolean rightClickPressed, int tapCoordinateX, int tapCoordinateY, int wheelOffset) {
		return new MouseInputMessage(leftClickPressed, middleClickPressed, rightClickPressed, tapCoordinateX, tapCoordinateY, wheelOffset, false);
	}
	
	public static final MouseInputMessage getMouseInputMessageRelative(boolean leftClickPressed, boolean middleClickPressed, boolean rightClickPressed, int tapCoordinateX, int tapCoordinateY, int wheelOffset, boolean wheelPixelPrecision) {
		return new MouseInputMessage(leftClickPressed, middleClickPressed, rightClickPressed, tapCoordinateX, tapCoordinateY, wheelOffset, wheelPixelPrecision);
	}
	
	/**
	 * Uses the same constructor call as the relative form, then setCoordinateType switches the
	 * message to COORDINATE_TYPE_ABSOLUTE.
	 */
	public static final MouseInputMessage getMouseInputMessageAbsolute(boolean leftClickPressed, boolean middleClickPressed, boolean rightClickPressed, int tapCoordinateX, int tapCoordinateY, int wheelOffset) {
		MouseInputMessage result =  new MouseInputMessage(leftClickPressed, middleClickPressed, rightClickPressed, tapCoordinateX, tapCoordinateY, wheelOffset, false);
		result.setCoordinateType(MouseInputMessage.COORDINATE_TYPE_ABSOLUTE);
		return result;
	}
	
	/**
	 * Float coordinates select the MouseInputMessage constructor that takes floats; wheel pixel
	 * precision is off, as in the relative form.
	 */
	public static final MouseInputMessage getMouseInputMessagePercentage(boolean leftClickPressed, boolean middleClickPressed, boolean rightClickPressed, float tapCoordinateX, float tapCoordinateY, int wheelOffset) {
		return new MouseInputMessage(leftClickPressed, middleClickPressed, rightClickPressed, tapCoordinateX, tapCoordinateY, wheelOffset, false);
	}
	
	/**
	 * The input type defaults to INPUT_TYPE_TAP, which clears the state flag, so the event reads
	 * back as a tap.
	 */
	public static final KeyInputMessage getKeyInputMessage(boolean isControlPressed, boolean isShiftPressed, boolean isAltPressed, boolean isCommandPressed, int keyCode) {
		return new KeyInputMessage(isControlPressed, isShiftPressed, isAltPressed, isCommandPressed, keyCode, KeyInputMessage.INPUT_TYPE_TAP);
	}
	
	public static final KeyInputMessage getKeyInputMessage(boolean isControlPressed, boolean isShiftPressed, boolean isAltPressed, boolean isCommandPressed, int keyCode, int inputType) {
		return new KeyInputMessage(isControlPressed, isShiftPressed, isAltPressed, isCommandPressed, keyCode, inputType);
	}
	
	public static final CharInputMessage getCharInputMessage(boolean isControlPressed, boolean isShiftPressed, boolean isAltPressed, boolean isCommandPressed, char character, int inputType) {
		return new CharInputMessage(isControlPressed, isShiftPressed, isAltPressed, isCommandPressed, character, inputType);
	}
	
	/**
	 * Takes only the character, with no modifier or input-type arguments.
	 */
	public static final TypeCharMessage getTypeCharMessage(char character) {
		return new TypeCharMessage(character);
	}
	
	/**
	 * The action code is passed through unchecked, so any byte, not only the three ACTION
	 * constants, ends up at offset 3.
	 */
	public static final MediaActionMessage getMediaActionMessage(byte actionCode) {
		return new MediaActionMessage(actionCode);
	}
}
