/*
 * Converts primitives, strings and single bit flags to and from byte arrays at given offsets.
 * Multi-byte numbers are written big-endian, most significant byte first, and each Fetch reverses
 * the matching Insert. Flag writes change one bit of one byte through BitFlagUtils. Strings are
 * UTF-8 and end with a newline byte when shorter than their field. No method checks bounds, so an
 * offset past the array end throws ArrayIndexOutOfBoundsException.
 */
package com.caldelix.ucontrol.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Class that provide utils to manipulate bytes and primitive java types.
 */
public class ByteUtils {

	private static final String CHARS_ENCODING = "UTF-8";
	
	public static void Insert(boolean toInsert, byte[] destination, int index, int flagIndex) {
		destination[index] = BitFlagUtils.SetFlag(destination[index], flagIndex, toInsert);
		return;
	}
	
	public static void Insert(byte[] toInsert, byte[] destination, int startIndex) {
		for (int i=0; i<toInsert.length; i++) {
			destination[startIndex + i] = toInsert[i];
		}
		return;
	}
	
	public static void Insert(short toInsert, byte[] destination, int startIndex) {
		destination[startIndex + 1] = (byte) toInsert;
		destination[startIndex] = (byte) (toInsert >> 8);
		return;
	}
	
	/**
	 * The low byte goes last: 0x01020304 at index 4 gives bytes 4 to 7 as 01 02 03 04, and
	 * negative values keep their two's complement bits.
	 */
	public static void Insert(int toInsert, byte[] destination, int startIndex) {
		destination[startIndex + 3] = (byte) toInsert;
		destination[startIndex + 2]= (byte) (toInsert >> 8);
		destination[startIndex + 1]= (byte) (toInsert >> 16);
		destination[startIndex + 0]= (byte) (toInsert >> 24);
		return;
	}
	
	public static void Insert(long toInsert,  byte[] destination, int startIndex) {
		destination[startIndex + 7]= (byte) toInsert;
		destination[startIndex + 6] = (byte) (toInsert >> 8);
		destination[startIndex + 5] = (byte) (toInsert >> 16);
		destination[startIndex + 4] = (byte) (toInsert >> 24);
		destination[startIndex + 3] = (byte) (toInsert >> 32);
		destination[startIndex + 2] = (byte) (toInsert >> 40);
		destination[startIndex + 1] = (byte) (toInsert >> 48);
		destination[startIndex + 0] = (byte) (toInsert >> 56);
		return;
	}
	
	/**
	 * Fills startIndex to finishIndex inclusive: "ab" into 0 to 4 writes 'a', 'b', '\n' at 0 to 2
	 * and leaves 3 and 4 untouched, while a longer string is cut with no newline.
	 */
	public static void Insert(String toInsert, byte[] destination, int startIndex, int finishIndex) {
		byte[] originalValue;
		try {
			originalValue = toInsert.getBytes(CHARS_ENCODING);
		} catch (UnsupportedEncodingException e) {
			// With an empty value, only a newline lands at startIndex.
			originalValue = new byte[0];
		}
		for (int i=startIndex; i<=finishIndex; i++) {
			if (i >= startIndex + originalValue.length) {
				destination[i] = '\n';
				break;
			} else {
				destination[i] = originalValue[i - startIndex];
			}
		}		
	}
	
	public static boolean FetchBoolean(byte[] source, int index, int flagIndex) {
		return BitFlagUtils.IsFlagSet(source[index], flagIndex);
	}
	
	public static byte[] FetchByteArray(byte[] source, int startIndex, int size) {
		byte[] result = new byte[size];
		for (int i=0; i<size; i++) {
			result[i] = source[startIndex + i];
		}
		return result;
	}
	
	public static short FetchShort(byte[] source, int startIndex) {
		short result = 0;
		result |= source[startIndex] & 0xFF;
		result = (short) (result << 8);
		result |= source[startIndex + 1] & 0xFF;
		return result;
	}
	
	public static int FetchInt(byte[] source, int startIndex) {
		int result = 0;
		// Each byte is masked with 0xFF so a negative byte can't sign-extend over the higher bits,
		// ORed into the low 8 bits, then shifted up: 01 02 03 04 gives 0x01, 0x0102, 0x010203,
		// then 0x01020304.
		for (int i=0; i<3; i++) {
			result |= source[startIndex + i] & 0xFF;
			result = result << 8;
		}
		result |= source[startIndex + 3] & 0xFF;
		return result;
	}
	
	public static long FetchLong(byte[] source, int startIndex) {
		long result = 0;
		for (int i=0; i<7; i++) {
			result |= source[startIndex + i] & 0xFF;
			result = result << 8;
		}
		result |= source[startIndex + 7] & 0xFF;
		return result;
	}
	
	public static String FetchString(byte[] source, int startIndex, int finishIndex) {
		// Reads at most finishIndex-startIndex+1 bytes and stops before the first newline, the
		// terminator that Insert(String) writes.
		byte[] value = new byte[finishIndex-startIndex+1];
		int length = 0;
		for (int i=0; i<value.length; i++) {
			if (source[startIndex + i] == '\n')
				break;
			value[i] = source[startIndex + i];
			length++;
		}	
		return new String(value, 0, length, Charset.forName(CHARS_ENCODING));
	}
	
	/**
	 * Self-test that round-trips the largest short, int and long through one 8-byte array,
	 * printing FAIL at the first mismatch, else SUCCESS.
	 */
	public static final void main(String[] args) {
		byte[] array = new byte[8];
		
		short testShort = Short.MAX_VALUE;
		int testInt = Integer.MAX_VALUE;
		long testLong = Long.MAX_VALUE;
		
		Insert(testShort, array, 0);
		if (FetchShort(array, 0) != testShort) System.out.println("FAIL");
		else {
			Insert(testInt, array, 0);
			if (FetchInt(array, 0) != testInt) System.out.println("FAIL");
			else {
				Insert(testLong, array, 0);
				if (FetchLong(array, 0) != testLong) System.out.println("FAIL");
				else System.out.println("SUCCESS");
			}
		}
	}
	
}
