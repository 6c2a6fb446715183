package com.caldelix.ucontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.KeyPass;
import com.caldelix.ucontrol.model.messaging.ConnectionAckMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.model.messaging.MouseInputMessage;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.CryptographicUtils;
import com.caldelix.ucontrol.view.PasswordDialog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MouseActivity and a desktop agent of version 4 on TCP 127.0.0.1:13894. */
@RunWith(RobolectricTestRunner.class)
public class NetMessageSenderTest {

	/**
	 * Both the agent and the app's connection use this port.
	 */
	private static final int PORT = 13894;

	private ActivityController<MouseActivity> mController;
	private Process mAgent;
	private ServerSocket mServer;
	private Socket mClient;

	@After
	public void tearDown() throws Exception {
		if (mController != null)
			mController.pause().stop().destroy();
		// Destroys the agent process and waits up to 5 s for it to end.
		if (mAgent != null) {
			mAgent.destroy();
			mAgent.waitFor(5, TimeUnit.SECONDS);
		}
		if (mClient != null)
			mClient.close();
		if (mServer != null)
			mServer.close();
	}

	private MouseActivity start() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("ControlActivity.PREFERENCE_SHOW_WELCOME_TOUCH", false).commit();
		NetHostAddress host = new NetHostAddress();
		host.setName("Office");
		host.setAddress(InetAddress.getByName("127.0.0.1"));
		host.setVersion((byte) 4);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MouseActivity.class)
				.putExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS, host);
		mController = Robolectric.buildActivity(MouseActivity.class, intent).setup();
		return mController.get();
	}

	/** Runs the main looper until condition holds, for 10 s at most. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// The condition is checked at least once; the short sleep lets the network threads
		// progress.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(10);
		} while (System.currentTimeMillis() < deadline);
		fail("timed out");
	}

	private static Dialog showing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A latest dialog that was already dismissed counts as none, so await does not pass on an
		// old dialog.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/**
	 * Searches depth first and returns the first EditText in child order.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	private void typePassword(String password) throws InterruptedException {
		await(() -> showing() instanceof PasswordDialog);
		PasswordDialog dialog = (PasswordDialog) showing();
		editText(dialog.getWindow().getDecorView()).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button dismisses the dialog as soon as it is clicked.
		assertNull(showing());
		// Runs the dismiss listener: the key is saved and the app connects again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String awaitLine(BlockingQueue<String> lines, String part) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		StringBuilder seen = new StringBuilder();
		// Each poll waits only for the time still left; once the deadline passes it returns null.
		// Lines that do not match are used up, so later calls see only newer output.
		for (String line; (line = lines.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; seen.append(line).append('\n'))
			if (line.contains(part))
				return line;
		fail("agent never printed " + part + ", only:\n" + seen);
		// This line is never reached after fail; the method needs it to return.
		return null;
	}

	/** The agent stand-in in its own process, as on a desktop. */
	@Test
	public void passwordAskedSavedAndLinkEncrypted() throws Exception {
		// The agent runs on the same Java installation as the tests.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Merging stderr into stdout lets the reader thread see every line the agent prints.
		mAgent = new ProcessBuilder(java, "-cp", "target/classes", "agent.DesktopAgent", "--bind", "127.0.0.1",
				"--password", "secret", "--name", "Office").redirectErrorStream(true).start();
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		// Reading on its own thread lets awaitLine time out instead of blocking in readLine.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(mAgent.getInputStream()))) {
				for (String line; (line = in.readLine()) != null; )
					lines.add(line);
			} catch (Exception e) {
				// The agent was destroyed.
			}
		});
		// As a daemon, the reader does not keep the JVM alive after the tests.
		reader.setDaemon(true);
		reader.start();
		// Nothing connects until the agent reports it is listening.
		awaitLine(lines, "on UDP and TCP");
		// The app waits only 250 ms for the ConnectionAckMessage: a first client warms the agent's JVM up.
		try (Socket warmUp = new Socket("127.0.0.1", PORT)) {
			warmUp.setSoTimeout(30000);
			byte[] bytes = new byte[Message.MESSAGE_LENGTH];
			new DataInputStream(warmUp.getInputStream()).readFully(bytes);
			// The agent was started with a password, so its ack asks for authentication.
			assertTrue(((ConnectionAckMessage) MessageManager.parse(bytes)).getAuthenticationRequired());
		}
		// The app only connects once the agent has seen the warm-up client leave.
		awaitLine(lines, "client left");

		MouseActivity activity = start();
		// After the wrong password the agent refuses, and the app asks again with a new dialog.
		typePassword("wrong");
		awaitLine(lines, "wrong password");
		typePassword("secret");
		activity.findViewById(R.id.buttonLeft).performClick();
		// The agent reads 48-byte AES messages once authenticated: it can only decode this encrypted.
		awaitLine(lines, "left down");

		// Exactly one key is kept: the one for Office, whose pass is SHA-1 of the UTF-8 bytes of
		// secret.
		List<KeyPass> keys = SecurityPreferenceActivity.getSecurityKeys(activity);
		assertEquals(1, keys.size());
		assertEquals("Office", keys.get(0).getKey());
		assertArrayEquals(CryptographicUtils.hashSHA1("secret".getBytes("UTF-8")), keys.get(0).getPass());
		// A new screen authenticates with the saved key without asking.
		mController.pause().stop().destroy();
		// The second screen starts only after the agent has seen the first link close.
		awaitLine(lines, "client left");
		activity = start();
		activity.findViewById(R.id.buttonRight).performClick();
		awaitLine(lines, "right down");
		// Nothing is showing, so no password dialog was needed.
		assertNull(showing());
	}

	/** Plays the agent's unencrypted part: accepts, sends the ack, reads the first message. */
	private Socket accept() throws Exception {
		// accept gives up with an exception after 10 s.
		mServer.setSoTimeout(10000);
		Socket client = mServer.accept();
		// The ack does not ask for authentication, so the app's first message is mouse input.
		client.getOutputStream().write(MessageManager.getConnectionAckMessage(PORT).getBytes());
		byte[] bytes = new byte[Message.MESSAGE_LENGTH];
		new DataInputStream(client.getInputStream()).readFully(bytes);
		assertTrue(MessageManager.parse(bytes) instanceof MouseInputMessage);
		return client;
	}

	@Test
	public void noAgentFailsWithRetryAndQuitAndDropReconnects() throws Exception {
		MouseActivity activity = start();
		// No server is bound yet, so the connection fails and a dialog appears.
		await(() -> showing() != null);
		Dialog failed = showing();
		assertEquals(activity.getString(R.string.connection_fail_title), shadowOf((AlertDialog) failed).getTitle());

		// The server is bound before the retry, so the second attempt reaches it.
		mServer = new ServerSocket(PORT, 1, InetAddress.getByName("127.0.0.1"));
		((AlertDialog) failed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mClient = accept();
		// The agent drops the link: the app connects again by itself.
		mClient.close();
		mClient = accept();

		// With both sockets closed the reconnect fails, and the failure dialog shows again.
		mClient.close();
		mServer.close();
		await(() -> showing() != null);
		((AlertDialog) showing()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button quits, so the screen finishes.
		assertTrue(activity.isFinishing());
	}
}
