package com.caldelix.ucontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.messaging.AgentInfoMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.model.messaging.MouseInputMessage;
import com.caldelix.ucontrol.model.messaging.Platforms;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** MouseActivity and an agent over a Bluetooth RFCOMM socket (Robolectric's socket, both ends here). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMessageSenderTest {

	private ActivityController<MouseActivity> mController;
	private OutputStream mToApp;
	private InputStream mFromApp;

	@After
	public void tearDown() throws Exception {
		if (mController != null)
			mController.pause().stop().destroy();
		// Closed pipes end any read or write the sender still waits in.
		if (mToApp != null)
			mToApp.close();
		if (mFromApp != null)
			mFromApp.close();
	}

	@Test
	public void connectsAnswersPingAndSendsInput() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("ControlActivity.PREFERENCE_SHOW_WELCOME_TOUCH", false).commit();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC");
		// Robolectric hands every RFCOMM socket out of one instance: this is the one the app will connect.
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		mToApp = socket.getInputStreamFeeder();
		mFromApp = socket.getOutputStreamSink();
		// Answers for the ping on connecting and the ones the loop sends every second.
		for (int i = 0; i < 5; i++)
			mToApp.write(MessageManager.getAgentInfoAckMessage((byte) 4, Platforms.WINDOWS).getBytes());

		mController = Robolectric.buildActivity(MouseActivity.class, new Intent(context, MouseActivity.class)
				.putExtra(ControlActivity.EXTRA_BLUETOOTH_DEVICE, device)).setup();
		long deadline = System.currentTimeMillis() + 10000;
		assertTrue(read(deadline) instanceof AgentInfoMessage);

		mController.get().findViewById(R.id.buttonRight).performClick();
		while (!(read(deadline) instanceof MouseInputMessage m && m.getButton3()))
			;
	}

	/** The next message the app sent; a pipe read has no time-out, so it waits for the bytes first. */
	private Message read(long deadline) throws Exception {
		while (mFromApp.available() < Message.MESSAGE_LENGTH) {
			assertTrue("nothing more from the app", System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
		byte[] bytes = new byte[Message.MESSAGE_LENGTH];
		new DataInputStream(mFromApp).readFully(bytes);
		return MessageManager.parse(bytes);
	}
}
