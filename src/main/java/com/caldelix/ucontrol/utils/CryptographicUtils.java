package com.caldelix.ucontrol.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CryptographicUtils {

	/**
	 * Returns an array of bytes of the specified size with randomly generated values.
	 * 
	 * @param length
	 * @return
	 */
	public static final byte[] generateKey(int length) {
		byte[] result = new byte[length];
		SecureRandom gen = new SecureRandom();
		gen.nextBytes(result);
		return result;
	}
	
	public static final byte[] hashSHA1(byte[] data) {
		return hashSHA1(data, null);
	}
	
	public static final byte[] hashSHA1(byte[] data, byte[] salt) {
		byte[] bytes;
		if (salt == null) bytes = data;
		else {
			bytes = new byte[data.length + salt.length];
			for (int i=0; i<data.length; i++) {
				bytes[i] = data[i];
			}
			for (int i=data.length; i<bytes.length; i++) {
				bytes[i] = salt[i-data.length];
			}
		}
		
		
		MessageDigest sha1;
		try {
			sha1 = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		
		return sha1.digest(bytes);
	}
	
	/**
	 * Returns whether two cryptographic keys are equal.
	 * If one is null, both must be.
	 * 
	 * @param key1
	 * @param key2
	 * @return
	 */
	public static final boolean checkKeys(byte[] key1, byte[] key2) {
		// If one is null then both must be
		if (key1 == null || key2 == null) {
			if (key1 == null && key2 == null)
				return true;
			return false;
		}
		
		// Check same length
		if (key1.length != key2.length)
			return false;
		
		// Check same bytes
		for (int i=0; i<key1.length; i++) {
			if (key1[i] != key2[i])
				return false;
		}
		return true;
	}
	
	
}
