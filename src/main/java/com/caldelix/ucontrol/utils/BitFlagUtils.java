package com.caldelix.ucontrol.utils;

public class BitFlagUtils {

	/**
	 * Returns whether a flag in the specified index of a byte is set.
	 * 
	 * @param data
	 * @param index
	 * @return True if the flag n the specified index (starting from 0 the least significant) is set.
	 */
	public static boolean IsFlagSet(byte data, int index) {
		int mask = 1;
		for (int i=0; i<index;i++) {
			mask *= 2;
		}
		int value = data & mask;
		return value > 0;
	}
	
	/**
	 * Modifies the value of one flag in a byte in the specified index. 
	 * 
	 * @param original The value to modify.
	 * @param index The index of the flag to modify.
	 * @param value The value to set in the flag.
	 * @return The byte with the flag set.
	 */
    public static byte SetFlag(byte original, final int index, final boolean value) {
    	int mask = 1;
		for (int i=0; i<index;i++) {
			mask *= 2;
		}
		if (value)
			return (byte) (original | mask);
		else
			return (byte) ((~mask) & original);
    }
	
}
