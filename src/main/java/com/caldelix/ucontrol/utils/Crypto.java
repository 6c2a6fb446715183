/*
 * Wraps one AES/CBC/PKCS5Padding cipher with a fixed key and an IV that advances after each
 * successful encrypt or decrypt. Both ends of a link must therefore run the same sequence of calls
 * from the same starting IV to stay in step. Each call re-initialises the cipher with the current
 * IV. A failure prints the stack trace, returns null and leaves the IV unchanged.
 */
package com.caldelix.ucontrol.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	
	private static String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static String CIPHER_ALGORITHM = "AES";
	
	private Cipher aesCipher;
	
	private SecretKey secretKey;
	
	private byte[] mIV;
	
	public Crypto(byte[] seed, byte[] iv) {
		
		try {
			aesCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}

		secretKey = new SecretKeySpec(seed, CIPHER_ALGORITHM);
		// The caller's array is kept, not copied, so increaseIV also changes that array.
		mIV = iv;
	}
	
	public byte[] encrypt(byte[] data) {
		byte[] result = null;

		try {
			aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(mIV));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return result;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return result;
		}
		try {
			result = aesCipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			return result;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			return result;
		}
		
		increaseIV();
		
		return result;
	}
	
	public byte[] decrypt(byte[] data) {
		byte[] result = null;

		try {
			aesCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(mIV));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return null;
		}
		try {
			result = aesCipher.doFinal(data);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			return null;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			return null;
		}
		
		increaseIV();
		
		return result;
	}
	
	// Increments the IV byte by byte, moving on to the next byte while the previous value was 0
	private void increaseIV() {
		// The old value of each byte decides whether to go on: [0,0,5] becomes [1,1,6], while
		// [3,0,0] becomes [4,0,0].
		for (int i=0; i < mIV.length; i++) {
			
			if (mIV[i]++ != 0) {
				break;
			}
		}
	}
	
}
