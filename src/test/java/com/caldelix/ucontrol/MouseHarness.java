package com.caldelix.ucontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.messaging.CharInputMessage;
import com.caldelix.ucontrol.model.messaging.InputMessage;
import com.caldelix.ucontrol.model.messaging.KeyInputMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.model.messaging.MouseInputMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

/**
 * MouseActivity opened over Bluetooth as a user opens it, the test playing the desktop at the
 * other end of the RFCOMM socket: it answers the pings and reads what the app sends.
 */
final class MouseHarness {

	final ActivityController<MouseActivity> controller;
	final MouseActivity activity;
	private final PipedInputStream mSink;

	MouseHarness(boolean pointerMode) throws IOException {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// Robolectric hands out one RFCOMM socket for every call, so its pipes are known before the app connects.
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		for (int i = 0; i < 20; i++) // an answer for each ping, one a second
			socket.getInputStreamFeeder().write(MessageManager.getAgentInfoAckMessage((byte) 4, (byte) 0).getBytes());
		mSink = socket.getOutputStreamSink();
		controller = Robolectric.buildActivity(MouseActivity.class, new Intent(RuntimeEnvironment.getApplication(), MouseActivity.class)
				.putExtra(ControlActivity.EXTRA_BLUETOOTH_DEVICE, device).putExtra(MouseActivity.EXTRA_POINTER_MODE, pointerMode)).setup();
		activity = controller.get();
		// Closing the welcome dialog connects.
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages the app sends from now on, read until done accepts them (at most 5 s). */
	List<Message> until(Predicate<List<Message>> done) throws Exception {
		List<Message> got = new ArrayList<>();
		byte[] bytes = new byte[Message.MESSAGE_LENGTH];
		for (int wait = 0; !done.test(got); ) {
			if (mSink.available() >= bytes.length) {
				new DataInputStream(mSink).readFully(bytes);
				got.add(MessageManager.parse(bytes.clone()));
			} else {
				assertTrue("the app sent too little: " + got.size() + " messages", ++wait < 1000);
				Thread.sleep(5);
			}
		}
		return got;
	}

	static Stream<MouseInputMessage> mice(List<Message> messages) {
		return messages.stream().filter(MouseInputMessage.class::isInstance).map(MouseInputMessage.class::cast);
	}

	/** True once the last three mouse messages move nothing: all that was done before has gone out. */
	static boolean quiet(List<Message> messages) {
		List<MouseInputMessage> mice = mice(messages).collect(Collectors.toList());
		return mice.size() >= 3 && mice.subList(mice.size() - 3, mice.size()).stream()
				.allMatch(m -> m.getCoordinateX() == 0 && m.getCoordinateY() == 0 && m.getWheelOffset() == 0);
	}

	void close() throws IOException {
		controller.pause().stop().destroy();
		mSink.close();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Stores a preference by its key's string resource; a value of null removes it. */
	static void pref(int key, Object value) {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit().remove(context.getString(key));
		if (value instanceof Integer)
			editor.putInt(context.getString(key), (Integer) value);
		else if (value instanceof Boolean)
			editor.putBoolean(context.getString(key), (Boolean) value);
		else if (value != null)
			editor.putString(context.getString(key), (String) value);
		editor.commit();
	}

	/** Touches as a finger makes them, on the main looper's clock, for one target. */
	static final class Fingers {
		static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		private final Consumer<MotionEvent> mTarget;
		private long mDownTime;
		private float mX, mY;

		Fingers(Consumer<MotionEvent> target) {
			mTarget = target;
		}

		/** Fingers at (x, y) and (x + 200, y). */
		void touch(int action, int fingers, float x, float y) {
			PointerProperties[] properties = new PointerProperties[fingers];
			PointerCoords[] coords = new PointerCoords[fingers];
			for (int i = 0; i < fingers; i++) {
				properties[i] = new PointerProperties();
				properties[i].id = i;
				properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
				coords[i] = new PointerCoords();
				coords[i].x = x + 200 * i;
				coords[i].y = y;
			}
			long now = SystemClock.uptimeMillis();
			if (action == MotionEvent.ACTION_DOWN)
				mDownTime = now;
			mX = x;
			mY = y;
			mTarget.accept(MotionEvent.obtain(mDownTime, now, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
					InputDevice.SOURCE_TOUCHSCREEN, 0));
		}

		/** Fingers down at (100, 100), then six moves by (dx, dy) in all, 10 ms apart. */
		void press(int fingers, float dx, float dy) {
			touch(MotionEvent.ACTION_DOWN, 1, 100, 100);
			if (fingers == 2)
				touch(SECOND_DOWN, 2, 100, 100);
			for (int i = 1; i <= 6; i++) {
				idle(10);
				touch(MotionEvent.ACTION_MOVE, fingers, 100 + dx * i / 6, 100 + dy * i / 6);
			}
		}

		/** Held still for 200 ms, then lifted where they stand. */
		void lift(int fingers) {
			idle(200);
			if (fingers == 2)
				touch(SECOND_UP, 2, mX, mY);
			touch(MotionEvent.ACTION_UP, 1, mX, mY);
		}

		void drag(int fingers, float dx, float dy) {
			press(fingers, dx, dy);
			lift(fingers);
		}
	}

	/** MouseActivity with no host: a Recorder takes the sender's place. */
	static MouseActivity recorded(boolean pointerMode, Recorder recorder) {
		MouseActivity activity = Robolectric.buildActivity(MouseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MouseActivity.class).putExtra(MouseActivity.EXTRA_POINTER_MODE, pointerMode)).setup().get();
		activity.mSender = recorder;
		return activity;
	}

	/** A sender that only notes what the actions ask of it. */
	static class Recorder extends MessageSender {
		float x, y, wheel, wheelSpeed, friction = -1;
		final List<String> log = new ArrayList<>();

		Recorder() {
			super(null);
		}

		@Override protected void establishConnection() {}
		@Override protected void cleanUp() {}
		@Override public void start() {}
		@Override public void addMouseOffsetX(float value) { x += value; }
		@Override public void addMouseOffsetY(float value) { y += value; }
		@Override public void addWheelOffset(float value) { wheel += value; }
		@Override public void setWheelSpeed(float speed) { wheelSpeed = speed; }
		@Override public void setWheelFriction(float value) { friction = value; }
		@Override public void performClick(int button) { log.add("click " + button); }
		@Override public void setButtonPressed(int button, boolean pressed) { log.add(button + (pressed ? " down" : " up")); }
		@Override public void typeChar(char character) { log.add("type " + character); }
		@Override public void keyPress(int keyCode) { log.add("key " + keyCode); }

		/** A key as "key CODE down|up", a character as "CHAR down|up", noted as sent: DpadAction reuses its messages. */
		@Override public void enqueueMessage(Message message) {
			InputMessage input = (InputMessage) message;
			String type = input.getInputType() == InputMessage.INPUT_TYPE_DOWN ? " down" : " up";
			log.add(input instanceof KeyInputMessage ? "key " + ((KeyInputMessage) input).getKeyCode() + type
					: (char) ((CharInputMessage) input).getCharacter() + type);
		}
	}
}
