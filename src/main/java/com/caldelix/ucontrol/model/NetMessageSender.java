/*
 * Connects to the agent over TCP on a fixed port and runs its handshake before the shared send
 * loop takes over. It first reads a ConnectionAckMessage. If the agent requires authentication, it
 * asks the delegate for the password bytes and answers with a SHA-1 of the password and the
 * agent's public key. It then switches the sender to encryption and checks the
 * AuthenticationAckMessage. Handshake frames are read and written directly, outside the frame
 * encryption that later traffic uses.
 */
package com.caldelix.ucontrol.model;

import com.caldelix.ucontrol.model.messaging.AuthenticationAckMessage;
import com.caldelix.ucontrol.model.messaging.AuthenticationMessage;
import com.caldelix.ucontrol.model.messaging.ConnectionAckMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class NetMessageSender extends MessageSender {
	
	private final static int TCP_DEFAULT_PORT = 13894;
	private final static int ACK_TIMEOUT_MILLIS = 1000;
	private final static int READ_TIMEOUT_MILLIS = 250;
	private final static boolean ENCRYPTION_ENABLED = true;
	
	private Socket mSocket;
	protected NetHostAddress mAddress;
	
	public NetMessageSender(MessageSenderDelegate delegate, NetHostAddress address) {
		super(delegate);
		mAddress = address;
		// Three connection attempts before onSenderConnectionFailed is called.
		mConnectionRetriesCount = 3;
	}
	
	@Override
	protected void establishConnection() throws IOException, Exception {
		mSocket = new Socket();
		SocketAddress socketAddress = new InetSocketAddress( mAddress.getAddress(), TCP_DEFAULT_PORT );
		// Connecting waits at most 1000 ms, and each later read times out after 250 ms; such a
		// timeout is an IOException, so the base loop retries.
		mSocket.connect( socketAddress, ACK_TIMEOUT_MILLIS );
		mInputStream = mSocket.getInputStream();
		mOutputStream = mSocket.getOutputStream();
		
		byte[] buffer = new byte[Message.MESSAGE_LENGTH];
		
		mSocket.setSoTimeout(READ_TIMEOUT_MILLIS);
		// Disables Nagle's algorithm so each small frame is sent as soon as it is written.
		mSocket.setTcpNoDelay(true);
		
		// First, wait for the ConnectionAckMessage and, if authentication is required, respond with a AuthenticationMessage
		Message msg;
		if( readFully(mSocket.getInputStream(), buffer) < buffer.length ) 
    		throw new IOException("ConnectionAckMessage not received");
		msg = MessageManager.parse(buffer);
    	if( msg == null )
    		throw new IOException("ConnectionAckMessage not received");
    	if( msg instanceof ConnectionAckMessage ) {
    		ConnectionAckMessage cam = (ConnectionAckMessage) msg;
    		
    		// Without authentication the connection stays unencrypted.
    		if( !cam.getAuthenticationRequired() )
    			return;
    		
    		String name = cam.getAuthenticationName();
    		byte[] passBytes = null;
    		if( mDelegate != null )
    			passBytes = mDelegate.onPasswordRequired(name);
    		// A plain Exception rather than an IOException, so the base loop aborts without
    		// retrying or calling onSenderConnectionFailed.
    		if( passBytes == null )
    			throw new Exception("No password found for name");
    		
    		byte[] publicKey = cam.getPublicKey();
    		byte[] answer = CryptographicUtils.hashSHA1(passBytes, publicKey);
    		AuthenticationMessage amsg = MessageManager.getAuthenticationMessage(answer);
    		amsg.setContentEncrypted(true);
    		
    		// If encryption is enabled, enable encryption in this message sender
    		if( ENCRYPTION_ENABLED )
    			enableEncryption(passBytes, publicKey);
    		
    		// Written with amsg.getBytes() directly, bypassing the sender's frame encryption;
    		// enableEncryption above needs passBytes of at least 16 bytes.
    		mSocket.getOutputStream().write(amsg.getBytes());
    		
    		if( readFully(mSocket.getInputStream(), buffer) < buffer.length )
    			throw new IOException("AuthenticationAckMessage not received");
    		msg = MessageManager.parse(buffer);
        	if( msg == null )
        		throw new IOException("AuthenticationAckMessage not received");
        	if( msg instanceof AuthenticationAckMessage ) {
        		AuthenticationAckMessage aam = (AuthenticationAckMessage) msg;
        		
        		// A rejected password is reported to the delegate and then aborts the connection
        		// without retry, because the thrown type is not IOException.
        		if( !aam.getAuthenticationPassed() ) {
        			if( mDelegate != null )
                		mDelegate.onIncorrectPassword(name);
        			throw new Exception("Incorrect password");
        		}
        		
        	} else {
        		throw new IOException("AuthenticationAckMessage not received");
        	}
        	
    	} else {
    		throw new IOException("ConnectionAckMessage not received");
    	}
	}
	
	@Override
	protected void cleanUp() {
		try {
			if( mSocket != null )
				mSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
