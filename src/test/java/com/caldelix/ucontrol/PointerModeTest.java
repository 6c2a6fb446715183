package com.caldelix.ucontrol;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.caldelix.ucontrol.MouseHarness.idle;
import static com.caldelix.ucontrol.MouseHarness.mice;
import static com.caldelix.ucontrol.MouseHarness.pref;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.caldelix.ucontrol.MouseHarness.Fingers;
import com.caldelix.ucontrol.MouseHarness.Recorder;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.GravityFilter;
import com.caldelix.ucontrol.model.action.MouseMoveAction;
import com.caldelix.ucontrol.model.gesture.PointerMovementGesture;
import com.caldelix.ucontrol.model.messaging.KeyInputMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MouseInputMessage;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Pointer mode: MouseActivity moved by the phone's turns, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PointerModeTest {

	private MouseHarness mPeer;

	@After
	public void closePeer() throws IOException {
		if (mPeer != null)
			mPeer.close();
	}

	private static final float[] UPRIGHT = { 0, 9.8f, 0 };

	private final Sensor mGravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
	private final Sensor mGyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
	private final SensorManager mSensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	private final ShadowSensorManager mSensors = shadowOf(mSensorManager);
	private long mNanos;

	@Before
	public void addSensors() {
		mSensors.addSensor(mGravity);
		mSensors.addSensor(mGyroscope);
	}

	@Test
	public void turningThePhoneWithAFingerDownMovesTheMouseAndFingersActAsSet() throws Exception {
		pref(R.string.preference_one_finger_action_key, "direction_keys");
		pref(R.string.preference_directions_buttons_key, "arrows");
		mPeer = new MouseHarness(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mPeer.activity.getRequestedOrientation());
		Fingers fingers = new Fingers(mPeer.activity::onTouchEvent);
		gravity(UPRIGHT);
		turn(0, -2, 0, 5); // no finger down: nothing moves
		List<Message> got = mPeer.until(m -> mice(m).count() >= 5);
		assertEquals(0, mice(got).mapToInt(MouseInputMessage::getCoordinateX).sum());

		fingers.touch(ACTION_DOWN, 1, 100, 100);
		turn(0, -2, 0, 5); // turning right
		got = mPeer.until(m -> mice(m).mapToInt(MouseInputMessage::getCoordinateX).sum() > 0);
		assertEquals(0, mice(got).mapToInt(MouseInputMessage::getCoordinateY).sum());
		idle(600); // the turn keeps a still finger from clicking right
		fingers.touch(ACTION_UP, 1, 100, 100);
		got = mPeer.until(m -> mice(m).count() >= 5);
		assertEquals(0, mice(got).filter(MouseInputMessage::getButton3).count());

		fingers.press(1, 90, 0); // one finger: the right arrow, held until the finger lifts
		mPeer.until(m -> keys(m).equals("16777220 down"));
		fingers.lift(1);
		mPeer.until(m -> keys(m).equals("16777220 up"));
		fingers.drag(2, 0, 60); // two fingers scroll
		mPeer.until(m -> mice(m).mapToInt(MouseInputMessage::getWheelOffset).sum() < 0);
	}

	@Test
	public void pointerPreferencesPickEachFingerCountsAction() {
		String[][] cases = { // one finger, two fingers, direction keys -> what a drag up-left does with one | two fingers
				{ "direction_keys", null, "arrows", "key 16777217 down, key 16777219 down, key 16777217 up, key 16777219 up | scrolled" },
				{ null, "direction_keys", null, "moved | w down, a down, w up, a up" },
				{ "vertical_scroll", "mouse_move", "zqsd", "scrolled | moved" },
				{ "none", "direction_keys", "zqsd", " | z down, q down, z up, q up" } };
		for (String[] c : cases) {
			pref(R.string.preference_one_finger_action_key, c[0]);
			pref(R.string.preference_two_finger_action_key, c[1]);
			pref(R.string.preference_directions_buttons_key, c[2]);
			MouseActivity activity = MouseHarness.recorded(true, new Recorder());
			String did = "";
			for (int fingers = 1; fingers <= 2; fingers++) {
				Recorder recorder = new Recorder();
				activity.mSender = recorder;
				// 90 px: the direction keys' 50 dp dead zone is passed once, at 60 px.
				new Fingers(activity::onTouchEvent).drag(fingers, -90, -90);
				did += (fingers == 2 ? " | " : "") + String.join(", ", recorder.log)
						+ (recorder.x < 0 && recorder.y < 0 ? "moved" : "") + (recorder.wheel > 0 ? "scrolled" : "");
			}
			assertEquals(String.join(" ", c[0], c[1], c[2]), c[3], did);
		}
	}

	@Test
	public void turningLeftAboutTheUpAxisMovesLeftHoweverThePhoneIsHeld() {
		float[][] cases = { // gravity, then a turn to the left about it
				UPRIGHT, { 0, 2, 0 },
				{ 0, 0.1f, 9.8f }, { 0, 0, 2 },  // near flat, screen up
				{ 0, 0, 9.8f }, { 0, 0, 2 },     // flat, screen up
				{ 0, 0, -9.8f }, { 0, 0, -2 } }; // flat, screen down
		for (int i = 0; i < cases.length; i += 2) {
			Recorder recorder = new Recorder();
			PointerMovementGesture pointer = new PointerMovementGesture(mSensorManager);
			pointer.setDelegate(new MouseMoveAction(() -> recorder, 1, 0));
			pointer.startEngine();
			gravity(cases[i]);
			Fingers fingers = new Fingers(pointer::processGesture);
			fingers.touch(ACTION_DOWN, 1, 0, 0);
			// The first sample leaves the dead zone, the action skips the second; two more count.
			turn(cases[i + 1][0], cases[i + 1][1], cases[i + 1][2], 4);
			fingers.touch(ACTION_UP, 1, 0, 0);
			turn(cases[i + 1][0], cases[i + 1][1], cases[i + 1][2], 2);
			pointer.stopEngine();
			assertEquals("gravity " + i / 2, -4, recorder.x, 1e-3f);
			assertEquals("gravity " + i / 2, 0, recorder.y, 1e-3f);
		}
	}

	@Test
	public void gyroPreferencesSetSpeedAccelerationAndDeadZone() {
		pref(R.string.preference_gyro_speed_key, 0);          // 6
		pref(R.string.preference_gyro_dead_zone_key, 100);    // 2
		Recorder recorder = new Recorder();
		Fingers fingers = new Fingers(MouseHarness.recorded(true, recorder)::onTouchEvent);
		gravity(UPRIGHT);
		fingers.touch(ACTION_DOWN, 1, 0, 0);
		// 1.5 rad/s each 20 ms: the second sample leaves the zone, the action skips the third, the fourth
		// moves 1.5 * 6, sped up by the default 0.006 times 1.5 / 20 ms.
		turn(0, -1.5f, 0, 4);
		assertEquals(9 + 9 * 0.075f * 0.006f, recorder.x, 1e-4f);
		mNanos -= 20_000_000; // a sample with the same time as the last: no speed, no speed-up
		turn(0, -1.5f, 0, 1);
		assertEquals(18 + 9 * 0.075f * 0.006f, recorder.x, 1e-4f);
	}

	@Test
	public void gravityFilterPassesAFifthOfEachStepAtTheDefaultCutOff() {
		GravityFilter filter = new GravityFilter(0.05f); // 5 Hz: 0.05 / (0.05 + 0.2)
		filter.addSamples(10, -5, 20);
		assertArrayEquals(new float[] { 2, -1, 4 }, filter.getValues(), 1e-5f);
		assertArrayEquals(new float[] { 3.6f, -1.8f, 7.2f }, filter.filterSamples(10, -5, 20), 1e-5f);
	}

	private void gravity(float[] values) {
		mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mGravity).setValues(values.clone())
				.setTimestamp(mNanos).build(), mGravity);
	}

	/** Gyroscope samples of the given rates (rad/s), 20 ms apart. */
	private void turn(float x, float y, float z, int samples) {
		for (int i = 0; i < samples; i++) {
			mNanos += 20_000_000;
			mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mGyroscope)
					.setValues(new float[] { x, y, z }).setTimestamp(mNanos).build(), mGyroscope);
		}
	}

	/** The direction keys sent, as "code down|up". */
	private static String keys(List<Message> messages) {
		return messages.stream().filter(KeyInputMessage.class::isInstance).map(KeyInputMessage.class::cast)
				.map(k -> k.getKeyCode() + (k.getInputType() == KeyInputMessage.INPUT_TYPE_DOWN ? " down" : " up"))
				.collect(joining(", "));
	}
}
