package com.caldelix.ucontrol;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.KeyPass;
import com.caldelix.ucontrol.model.messaging.AgentInfoMessage;
import com.caldelix.ucontrol.model.messaging.AuthenticationMessage;
import com.caldelix.ucontrol.model.messaging.ConnectionAckMessage;
import com.caldelix.ucontrol.model.messaging.ConnectionMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.model.messaging.MouseInputMessage;
import com.caldelix.ucontrol.model.messaging.Platforms;
import com.caldelix.ucontrol.nethost.NetHostAddress;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** MouseActivity and an agent of version 3, played here: UDP request, TCP to the ack's port, password. */
@RunWith(RobolectricTestRunner.class)
public class NetMessageSenderOldTest {

	private ActivityController<MouseActivity> mController;
	private DatagramSocket mUdp;
	private ServerSocket mServer;
	/**
	 * It is written on the agent thread and read by tearDown on the test thread.
	 */
	private volatile Socket mClient;

	@After
	public void tearDown() throws Exception {
		if (mController != null)
			mController.pause().stop().destroy();
		// Closing the sockets also ends an agent thread still blocked in receive, accept or read,
		// because those calls then throw.
		for (AutoCloseable c : new AutoCloseable[] { mClient, mServer, mUdp })
			if (c != null)
				c.close();
	}

	/** The agent: answers the UDP request, accepts, checks the key hash, then reads until a left click, answering pings. */
	private String agent(byte[] passHash) throws Exception {
		// The buffer is larger than one message, so a longer datagram shows up as a wrong length
		// instead of being cut to fit.
		DatagramPacket request = new DatagramPacket(new byte[64], 64);
		mUdp.receive(request);
		if (request.getLength() != Message.MESSAGE_LENGTH || !(MessageManager.parse(request.getData()) instanceof ConnectionMessage))
			return "not a ConnectionMessage";
		ConnectionAckMessage ack = MessageManager.getConnectionAckMessage(mServer.getLocalPort());
		ack.setAuthenticationRequired(true);
		ack.setAuthenticationName("Office");
		ack.generatePublicKey();
		mUdp.send(new DatagramPacket(ack.getBytes(), Message.MESSAGE_LENGTH, request.getSocketAddress()));

		mClient = mServer.accept();
		DataInputStream in = new DataInputStream(mClient.getInputStream());
		OutputStream out = mClient.getOutputStream();
		byte[] bytes = new byte[Message.MESSAGE_LENGTH];
		in.readFully(bytes);
		AuthenticationMessage auth = (AuthenticationMessage) MessageManager.parse(bytes);
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(passHash);
		sha1.update(ack.getPublicKey());
		// The expected hash is SHA-1 over passHash and then the public key, in that order.
		if (!Arrays.equals(sha1.digest(), auth.getKeyHash()) || auth.getContentEncrypted())
			return "wrong AuthenticationMessage";
		out.write(MessageManager.getAuthenticationAckMessage(true).getBytes());
		// Plain 32-byte messages from here on.
		while (true) {
			in.readFully(bytes);
			Message msg = MessageManager.parse(bytes);
			// Pings are answered as version 3 on Linux; any other message is cast, so an
			// unexpected type makes the task fail.
			if (msg instanceof AgentInfoMessage)
				out.write(MessageManager.getAgentInfoAckMessage((byte) 3, Platforms.LINUX).getBytes());
			else if (((MouseInputMessage) msg).getButton1())
				return "left click";
		}
	}

	@Test
	public void udpRequestTcpToAckPortPasswordPlainInput() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// The UDP socket has to be bound before the activity starts, at the port the app's request
		// goes to.
		mUdp = new DatagramSocket(new InetSocketAddress(loopback, 13894));
		// Port 0 takes any free port, and the ack then tells the app which one it is.
		mServer = new ServerSocket(0, 1, loopback);
		Context context = RuntimeEnvironment.getApplication();
		byte[] passHash = MessageDigest.getInstance("SHA-1").digest("secret".getBytes("UTF-8"));
		// The key is stored under Office, the same name the ack gives, so the app can authenticate
		// without asking.
		SecurityPreferenceActivity.setSecurityKeys(context, Collections.singletonList(new KeyPass("Office", passHash)));
		// With this preference false, no welcome dialog has to be closed before the app connects.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("ControlActivity.PREFERENCE_SHOW_WELCOME_TOUCH", false).commit();
		NetHostAddress host = new NetHostAddress();
		host.setName("Office");
		host.setAddress(loopback);
		host.setVersion((byte) 3);
		// The app waits 1 s for the ack and 250 ms for each answer: the agent runs on its own thread.
		FutureTask<String> agent = new FutureTask<>(() -> agent(passHash));
		new Thread(agent).start();
		mController = Robolectric.buildActivity(MouseActivity.class, new Intent(context, MouseActivity.class)
				.putExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS, host)).setup();
		mController.get().findViewById(R.id.buttonLeft).performClick();
		// If no left click arrives within 10 s, get throws and the test fails.
		assertEquals("left click", agent.get(10, TimeUnit.SECONDS));
	}
}
