/*
 * Connects to a Bluetooth device over an RFCOMM socket and feeds its streams to the shared
 * MessageSender loop. Each establishConnection() call first closes any earlier socket. It then
 * tries the service record for MY_UUID, and if that connect fails it retries once with OLD_UUID.
 * Finally it hands the socket streams to the base class and pings to confirm the agent answers.
 */
package com.caldelix.ucontrol.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothMessageSender extends MessageSender {

	public final static String EXTRA_BLUETOOTH_DEVICE = "BluetoothControlActivity.EXTRA_BLUETOOTH_DEVICE";
	
	private final static UUID OLD_UUID = UUID.fromString("CA39896A-832A-11E0-8F05-461F4924019B");
	private final static UUID MY_UUID = UUID.fromString("54f92f87-3b92-41aa-b984-dfe46b3ae225");
	protected BluetoothDevice mDevice;
	protected BluetoothSocket mSocket;
	
	public BluetoothMessageSender(MessageSenderDelegate delegate, BluetoothDevice device) {
		super(delegate);
		mDevice = device;
		
		// Only one attempt in the base retry loop; each attempt already tries both service UUIDs.
		mConnectionRetriesCount = 1;
	}
	
	@Override
	public void establishConnection() throws IOException {
		try {
			if( mSocket != null ) {
				mSocket.close();
			}
		} catch (IOException e) {}
		
		try {
            mSocket = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
            mSocket.connect();
		} catch (IOException e1) {
            try {
                if( mSocket != null ) mSocket.close();
            } catch (IOException e2) {}
            // A failure on this second UUID propagates as the attempt's IOException.
            mSocket = mDevice.createRfcommSocketToServiceRecord(OLD_UUID);
            mSocket.connect();
		}
		mOutputStream = mSocket.getOutputStream();
		mInputStream = mSocket.getInputStream();
		
		ping();
	}
	
	@Override
	protected void cleanUp() {
		if( mSocket == null )
			return;
		
		try {
			mSocket.close();
		} catch (IOException e) {}
	}
	
}
