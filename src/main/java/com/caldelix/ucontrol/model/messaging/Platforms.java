/*
 * Byte codes for operating system platforms, with zero meaning unknown.
 */
package com.caldelix.ucontrol.model.messaging;

public interface Platforms {

	byte UNKNOWN = 0;
	byte WINDOWS = 1;
	byte MAC = 2;
	byte LINUX = 3;
	
}
