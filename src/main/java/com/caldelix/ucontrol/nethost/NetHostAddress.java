/*
 * Holds one discovered desktop's name, IP address, version byte and platform byte as a
 * Serializable value, so it can be put into intents and bundles. Callers fill it through the
 * setters.
 */
package com.caldelix.ucontrol.nethost;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A desktop host found by the Wi-Fi discovery. It travels in intents and bundles.
 */
public class NetHostAddress implements Serializable {

	/**
	 * Fixed so that deserialization does not depend on an id computed from the class at build
	 * time.
	 */
	private static final long serialVersionUID = 1L;

	private String mName;
	private InetAddress mAddress;
	private byte mVersion;
	private byte mPlatform;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public InetAddress getAddress() {
		return mAddress;
	}

	public void setAddress(InetAddress address) {
		this.mAddress = address;
	}

	public byte getVersion() {
		return mVersion;
	}

	public void setVersion(byte version) {
		this.mVersion = version;
	}

	public void setPlatform(byte platform) {
		this.mPlatform = platform;
	}
}
