/*
 * Holds a serializable name and password pair, storing the password as Base64 text. The byte-array
 * setter encodes into that text and getPass decodes it, so either form can be read back, while the
 * string accessors pass the text through unchanged. test() checks that a SHA-1 hash survives this
 * round trip.
 */
package com.caldelix.ucontrol.model;

import net.iharder.Base64;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.IOException;
import java.io.Serializable;

public class KeyPass implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String key;
	private String pass;
	
	public KeyPass() {
		this("", "");
	}
	
	/**
	 * The password is taken as already Base64-encoded text and is not checked here; a value that
	 * cannot be decoded shows up only when getPass runs.
	 */
	public KeyPass(String key, String pass) {
		setKey(key);
		setPassAsString(pass);
	}

	public KeyPass(String key, byte[] pass) {
		setKey(key);
		setPass(pass);
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public byte[] getPass() {
		byte[] bytes;
		try {
			bytes = Base64.decode(pass);
		} catch (IOException e) {
			e.printStackTrace();
			// On a decode failure a new 20-byte array is returned instead of throwing.
			bytes = new byte[20];
		}
		return bytes;
	}

	public void setPass(byte[] pass) {
		this.pass = Base64.encodeBytes(pass);
	}
	
	public String getPassAsString() {
		return pass;
	}

	public void setPassAsString(String pass) {
		this.pass = pass;
	}
	
	public String toString() {
		return key;
	}
	
	public static void test() {
		KeyPass kp = new KeyPass();
		
		byte[] myPass = CryptographicUtils.hashSHA1("password".getBytes());
		kp.setKey("name");
		kp.setPass(myPass);
		
		byte[] kpPass = kp.getPass();
		
		for( int i=0 ; i<kpPass.length ; i++ ) {
			if( kpPass[i] != myPass[i] ) {
				System.out.println("FAIL");
				return;
			}
		}
		System.out.println("PASS");
	}
}
