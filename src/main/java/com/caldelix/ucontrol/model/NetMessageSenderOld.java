/*
 * Connects to a host through a UDP handshake followed by a TCP stream, with optional password
 * authentication. establishConnection sends a 32-byte connection request to a fixed UDP port and
 * waits for a ConnectionAckMessage. It then opens TCP to the address that answered, at the port
 * named in the ack, and exposes that socket's streams through the inherited mInputStream and
 * mOutputStream. If the ack demands authentication, the delegate supplies the password, an answer
 * derived from it is written, and an AuthenticationAckMessage decides the outcome. Failures
 * surface as exceptions, and cleanUp closes whichever sockets are still referenced.
 */
package com.caldelix.ucontrol.model;

import com.caldelix.ucontrol.model.messaging.AuthenticationAckMessage;
import com.caldelix.ucontrol.model.messaging.ConnectionAckMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class NetMessageSenderOld extends MessageSender {
    private final static int UDP_PORT = 13894;
    /**
     * Used twice: as the limit on each UDP receive and as the TCP connect timeout.
     */
    private final static int ACK_TIMEOUT_MILLIS = 1000;
    /**
     * Limit on every read from the TCP stream once connected, including the authentication reply.
     */
    private final static int READ_TIMEOUT_MILLIS = 250;

    // Length in bytes of the messages exchanged with the host
    private final static int MESSAGE_LENGTH = 32;

    /**
     * Destination of the connection request; broadcast is enabled for that send, so this may be a
     * broadcast address.
     */
    protected NetHostAddress mAddress;

    private DatagramSocket mDatagramSocket;
    private Socket mSocket;

	public NetMessageSenderOld(final MessageSender.MessageSenderDelegate delegate, final NetHostAddress address) {
		super(delegate);
        mAddress = address;
	}

    @Override
    protected void establishConnection() throws IOException, Exception {
        // Send connection request message through UDP
        mDatagramSocket = new DatagramSocket();
        mDatagramSocket.setBroadcast(true);
        // Only the first MESSAGE_LENGTH bytes are sent, and DatagramPacket throws
        // IllegalArgumentException if the connection message is shorter than that.
        DatagramPacket packet = new DatagramPacket(MessageManager.getConnectionMessage().getBytes(), MESSAGE_LENGTH, mAddress.getAddress(), UDP_PORT);
        mDatagramSocket.send(packet);

        // Wait for the connection ack message
        mDatagramSocket.setSoTimeout(ACK_TIMEOUT_MILLIS);
        // Broadcast is only needed for the request, so it is switched off before listening for
        // replies.
        mDatagramSocket.setBroadcast(false);

        byte[] buffer = new byte[MESSAGE_LENGTH];
        packet = new DatagramPacket(buffer, buffer.length);
        Message msg;
        do {
            // Each receive waits at most ACK_TIMEOUT_MILLIS and throws SocketTimeoutException, an
            // IOException, when it expires. Every unrelated datagram restarts that wait, so the
            // loop can run longer than one second overall.
            mDatagramSocket.receive(packet);
            msg = MessageManager.parse(packet.getData());
        } while (msg == null || !(msg instanceof ConnectionAckMessage));

        // Create the TCP socket
        InetAddress address = packet.getAddress();
        // The TCP target comes from the reply's source address, not mAddress, so a broadcast
        // request connects to whichever host answered first.
        ConnectionAckMessage ack = (ConnectionAckMessage) msg;
        SocketAddress sockaddr = new InetSocketAddress(address, ack.getPort());
        mSocket = new Socket();
        mSocket.connect(sockaddr, ACK_TIMEOUT_MILLIS);
        // Small 32-byte messages go out at once because Nagle's algorithm is disabled on the next
        // line.
        mSocket.setSoTimeout(READ_TIMEOUT_MILLIS);
        mSocket.setTcpNoDelay(true);

        // Discard UDP
        mDatagramSocket.close();
        // Cleared so cleanUp does not close the datagram socket a second time.
        mDatagramSocket = null;

        // Get the in- and out-put streams
        mInputStream = mSocket.getInputStream();
        // Assigned before authentication so the authentication exchange below can use the same
        // streams.
        mOutputStream = mSocket.getOutputStream();

        // Send authentication if needed
        if (ack.getAuthenticationRequired()) {

            //connect with password
            String name = ack.getAuthenticationName();
            byte[] passBytes = null;
            if (mDelegate != null) {
                passBytes = mDelegate.onPasswordRequired(name);
            }

            // A missing delegate and a delegate returning null both end the connection here.
            if (passBytes == null) throw new Exception("No password found for name");

            // Answer to the password test
            byte[] answer = CryptographicUtils.hashSHA1(passBytes, ack.getPublicKey());
            // The answer combines the password bytes with the public key carried in the connection
            // ack.
            Message authMsg = MessageManager.getAuthenticationMessage(answer);
            // The 32-byte reply must arrive within the 250 ms read timeout; a shorter one counts
            // as not received.
            mOutputStream.write(authMsg.getBytes());

            // Read the Authentication ack
            if (readFully(mInputStream, buffer) < MESSAGE_LENGTH) {
                throw new IOException("AuthenticationAckMessage not received");
            }

            // Reuses the UDP receive buffer, which is exactly MESSAGE_LENGTH bytes long.
            msg = MessageManager.parse(buffer);
            if (msg == null) throw new IOException("AuthenticationAckMessage not received");
            if (!(msg instanceof AuthenticationAckMessage)) throw new IOException("AuthenticationAckMessage not received");

            if (!((AuthenticationAckMessage)msg).getAuthenticationPassed()) {
                // The delegate is told about the rejected name before the exception unwinds the
                // connection.
                if (mDelegate != null) mDelegate.onIncorrectPassword(name);
                throw new Exception("Incorrect password");
            }
        }
    }

    @Override
    protected void cleanUp() {
        // The datagram socket is only still open if establishConnection failed before the TCP step.
        if (mDatagramSocket != null) mDatagramSocket.close();
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // Close failures are only printed, so cleanUp never throws.
                e.printStackTrace();
            }
        }
    }
}
