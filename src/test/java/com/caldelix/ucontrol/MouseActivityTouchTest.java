/*
 * Tests touch input in MouseActivity and the gesture classes under it. One test drives a
 * MouseHarness activity end to end and waits for the mouse messages it sends. The others build the
 * activity, or a single gesture, with a Recorder delegate and check the exact clicks, movement
 * totals and wheel values against the preferences set. Fingers feeds touch events, and idle calls
 * space them in time so the tap, long-press and per-millisecond speed rules apply.
 */
package com.caldelix.ucontrol;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.caldelix.ucontrol.MouseHarness.idle;
import static com.caldelix.ucontrol.MouseHarness.mice;
import static com.caldelix.ucontrol.MouseHarness.pref;
import static com.caldelix.ucontrol.MouseHarness.quiet;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.Button;

import com.caldelix.ucontrol.MouseHarness.Fingers;
import com.caldelix.ucontrol.MouseHarness.Recorder;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.action.ClickerAction;
import com.caldelix.ucontrol.model.action.MouseMoveAction;
import com.caldelix.ucontrol.model.gesture.OneFingerMovementGesture;
import com.caldelix.ucontrol.model.gesture.SingleHandClickerGesture;
import com.caldelix.ucontrol.model.gesture.SwipeGesture;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MouseInputMessage;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The touchpad: MouseActivity in touch mode, and the gesture rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MouseActivityTouchTest {

	private MouseHarness mPeer;

	@After
	public void closePeer() throws IOException {
		if (mPeer != null)
			mPeer.close();
	}

	@Test
	public void touchpadMovesClicksScrollsAndLatchesButtons() throws Exception {
		// Set before the activity starts, so the left, middle and right buttons used at the end of
		// the test exist.
		pref(R.string.preference_button_layout_key, "all");
		mPeer = new MouseHarness(false);
		MouseActivity activity = mPeer.activity;
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Touches go to the activity's onTouchEvent, as touches on the touchpad would.
		Fingers fingers = new Fingers(activity::onTouchEvent);

		// The sideways drag must add up to rightward movement with no vertical part. The downward
		// drag after it must add up to downward movement with no horizontal part.
		fingers.drag(1, 60, 0);
		List<Message> got = mPeer.until(m -> mice(m).mapToInt(MouseInputMessage::getCoordinateX).sum() > 0 && quiet(m));
		assertEquals(0, mice(got).mapToInt(MouseInputMessage::getCoordinateY).sum());
		fingers.drag(2, 0, 60);
		got = mPeer.until(m -> mice(m).mapToInt(MouseInputMessage::getCoordinateY).sum() > 0);
		assertEquals(0, mice(got).mapToInt(MouseInputMessage::getCoordinateX).sum());

		// One quick tap should give a left press and then a release, a "10" in the button-1
		// states, with no vibration.
		tap(fingers);
		idle(200);
		mPeer.until(m -> states(m, MouseInputMessage::getButton1).contains("10"));
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		// Tap, then press again and hold: the left button stays down until the finger lifts.
		tap(fingers);
		fingers.touch(ACTION_DOWN, 1, 100, 100);
		// Tapping and then holding keeps the left button down; the last five messages must all
		// show it pressed.
		mPeer.until(m -> states(m, MouseInputMessage::getButton1).endsWith("11111"));
		fingers.lift(1);
		mPeer.until(m -> states(m, MouseInputMessage::getButton1).endsWith("0"));

		// A long still press clicks right and vibrates.
		fingers.touch(ACTION_DOWN, 1, 100, 100);
		// Holding still for 600 ms passes the long-press time. A right click and a 20 ms vibration
		// are expected.
		idle(600);
		fingers.touch(ACTION_UP, 1, 100, 100);
		mPeer.until(m -> states(m, MouseInputMessage::getButton3).contains("10"));
		assertEquals(20, shadowOf(vibrator).getMilliseconds());

		// The scroll strip scrolls while the finger moves down, and goes on after it lifts.
		Fingers strip = new Fingers(activity.findViewById(R.id.viewScrollArea)::dispatchTouchEvent);
		// Presses the strip and moves 60 px down. A negative wheel total is expected both during
		// the move and after the lift.
		strip.press(1, 0, 60);
		mPeer.until(m -> mice(m).mapToInt(MouseInputMessage::getWheelOffset).sum() < 0 && quiet(m));
		strip.lift(1);
		mPeer.until(m -> mice(m).mapToInt(MouseInputMessage::getWheelOffset).sum() < 0);

		// Left, middle and right click; a long press latches a button, a click frees it.
		Button right = activity.findViewById(R.id.buttonRight);
		activity.findViewById(R.id.buttonLeft).performClick();
		mPeer.until(m -> states(m, MouseInputMessage::getButton1).contains("10"));
		activity.findViewById(R.id.buttonMiddle).performClick();
		mPeer.until(m -> states(m, MouseInputMessage::getButton2).contains("10"));
		// A long click latches the right button down across messages and shows the online marker
		// as its right-hand drawable. A plain click then releases it and shows the invisible
		// marker.
		right.performLongClick();
		mPeer.until(m -> states(m, MouseInputMessage::getButton3).endsWith("11111"));
		assertEquals(android.R.drawable.presence_online, shadowOf(right.getCompoundDrawables()[2]).getCreatedFromResId());
		right.performClick();
		mPeer.until(m -> states(m, MouseInputMessage::getButton3).endsWith("0"));
		assertEquals(android.R.drawable.presence_invisible, shadowOf(right.getCompoundDrawables()[2]).getCreatedFromResId());
	}

	@Test
	public void gesturePreferencesSetSpeedAccelerationDeadZoneAndTapTimes() {
		pref(R.string.preference_move_speed_key, 100);         // 2.4
		pref(R.string.preference_move_acceleration_key, 100);  // 3.6
		pref(R.string.preference_dead_zone_key, 0);            // 5 dp
		pref(R.string.preference_tap_sensitivity_key, 100);    // taps up to 300 ms
		pref(R.string.preference_long_tap_time_key, 0);        // 250 ms, raised past two taps: 601 ms
		Recorder recorder = new Recorder();
		// Actions go straight into the Recorder, so the totals below are exact numbers rather than
		// sent messages.
		Fingers fingers = new Fingers(MouseHarness.recorded(false, recorder)::onTouchEvent);

		// The first move only sets the start, 8 leaves the 5 dp zone, the action skips 9, then (10, 5) in 10 ms.
		fingers.touch(ACTION_DOWN, 1, 0, 0);
		for (float[] at : new float[][] { { 3, 0 }, { 8, 0 }, { 9, 0 }, { 19, 5 } }) {
			idle(10);
			fingers.touch(ACTION_MOVE, 1, at[0], at[1]);
		}
		// From (9,0) to (19,5) in 10 ms. x moves 10 px at 1 px/ms: 10 × 2.4 = 24, plus 24 × 1 ×
		// 3.6 = 86.4, which makes 110.4. y moves 5 px at 0.5 px/ms: 12 + 21.6 = 33.6.
		assertEquals(24 + 24 * 1 * 3.6f, recorder.x, 1e-3f); // each axis sped up by its own speed
		assertEquals(12 + 12 * 0.5f * 3.6f, recorder.y, 1e-3f);
		// The lift comes after 310 ms, past the 300 ms tap limit, and the moves already left the
		// dead zone, so nothing is logged.
		idle(310);
		fingers.touch(ACTION_UP, 1, 19, 5);
		idle(400);
		assertEquals(Arrays.asList(), recorder.log);

		// 250 ms is inside the 300 ms tap window and under 601 ms, so it logs click 0. The 310 ms
		// pause keeps the next press from pairing with it, and 610 ms passes 601, so that press
		// logs click 2.
		longPress(fingers, 250); // still a tap, not yet a long tap
		idle(310);
		longPress(fingers, 610);
		assertEquals(Arrays.asList("click 0", "click 2"), recorder.log);

		// With long taps off, a new activity held for 1000 ms logs nothing more, since the press
		// is too long for a tap.
		pref(R.string.preference_long_tap_enabled_key, false);
		longPress(new Fingers(MouseHarness.recorded(false, recorder)::onTouchEvent), 1000);
		assertEquals(Arrays.asList("click 0", "click 2"), recorder.log);
	}

	@Test
	public void clickerMeasuresInDpAndASecondFingerCancelsTheLongPress() {
		Recorder recorder = new Recorder();
		SingleHandClickerGesture clicker = new SingleHandClickerGesture(2);
		clicker.setDelegate(new ClickerAction(() -> recorder));
		Fingers fingers = new Fingers(clicker::processGesture);
		// Each press is held 600 ms. At the test's 2 px per dp, the first moves 7.5 dp, stays in
		// the zone and logs click 2; the second moves 12.5 dp and logs nothing.
		for (float[] move : new float[][] { { 15, 0 }, { 0, 25 } }) { // 7.5 dp stays in the 10 dp zone, 12.5 dp leaves it
			fingers.touch(ACTION_DOWN, 1, 0, 0);
			fingers.touch(ACTION_MOVE, 1, move[0], move[1]);
			idle(600);
			fingers.touch(ACTION_UP, 1, 0, 0);
		}
		fingers.touch(ACTION_DOWN, 1, 0, 0);
		// The second finger coming down during the press cancels the long press, so the log keeps
		// its single entry.
		fingers.touch(Fingers.SECOND_DOWN, 2, 0, 0);
		idle(600);
		fingers.touch(ACTION_UP, 1, 0, 0);
		assertEquals(Arrays.asList("click 2"), recorder.log);
	}

	@Test
	public void aFingerLeftDownStartsItsOwnDeadZoneAndSwipesMeasureInDp() {
		Recorder recorder = new Recorder();
		OneFingerMovementGesture mover = new OneFingerMovementGesture(1);
		mover.setDelegate(new MouseMoveAction(() -> recorder, 1, 0));
		Fingers fingers = new Fingers(mover::processGesture);
		fingers.touch(ACTION_DOWN, 1, 100, 100);
		fingers.touch(Fingers.SECOND_DOWN, 2, 100, 100);
		fingers.touch(MotionEvent.ACTION_POINTER_UP, 2, 100, 100); // the first finger lifts, the one at 300 stays
		for (int x = 302; x <= 308; x += 2) { // 8 px stays in the 10 dp zone
			idle(10);
			fingers.touch(ACTION_MOVE, 1, x, 100);
		}
		// Zero x shows that the remaining finger got a new dead zone from where it was, not one
		// from the gesture's start.
		assertEquals(0, recorder.x, 0);

		// With the same 2 px per dp, the 140 px left and 40 px down are 70 and 20 dp, and this
		// slanted move must still count as a swipe.
		SwipeGesture swipe = new SwipeGesture(2);
		swipe.setDelegate(() -> recorder.log.add("swiped"));
		fingers = new Fingers(swipe::processGesture);
		fingers.touch(ACTION_DOWN, 1, 200, 100);
		fingers.touch(ACTION_MOVE, 1, 60, 140); // 70 dp left, 20 dp down: ratio 0.29
		fingers.touch(ACTION_UP, 1, 60, 140);
		assertEquals(Arrays.asList("swiped"), recorder.log);
	}

	@Test
	public void scrollStripScrollsOnlySteepDragsAndKeepsTheSpeedOnRelease() {
		Recorder recorder = new Recorder();
		Fingers strip = new Fingers(MouseHarness.recorded(false, recorder).findViewById(R.id.viewScrollArea)::dispatchTouchEvent);
		// 60 px across and 6 down is too shallow for the strip, so no wheel movement is recorded.
		strip.drag(1, 60, 6);
		assertEquals(0, recorder.wheel, 0);
		strip.press(1, 0, 60);
		// Friction stays at 0 while the finger is still down.
		assertEquals(0, recorder.friction, 0);
		// Three moves of 10 px in 10 ms: 0.075 * 10 = 0.75 steps, sped up by 0.4 * 1 px/ms.
		assertEquals(-3 * 1.05f, recorder.wheel, 1e-4f);
		strip.lift(1);
		assertEquals(0.05f, recorder.friction, 0);
		// After the lift, the wheel keeps the last move's speed: one move's −1.05 over its 10 ms
		// is −0.105 per ms.
		assertEquals(-0.105f, recorder.wheelSpeed, 1e-5f);
	}

	/**
	 * A 50 ms press, a lift and 50 ms more: short enough to count as a tap.
	 */
	private static void tap(Fingers fingers) {
		fingers.touch(ACTION_DOWN, 1, 100, 100);
		idle(50);
		fingers.touch(ACTION_UP, 1, 100, 100);
		idle(50);
	}

	/**
	 * Holds one finger still at the origin for the given time, then lifts it.
	 */
	private static void longPress(Fingers fingers, long millis) {
		fingers.touch(ACTION_DOWN, 1, 0, 0);
		idle(millis);
		fingers.touch(ACTION_UP, 1, 0, 0);
	}

	/** One button's state in each mouse message sent, "1" down and "0" up. */
	private static String states(List<Message> messages, Predicate<MouseInputMessage> button) {
		// For example, a press followed by a release gives "10". contains("10") finds a click
		// anywhere, and endsWith("11111") finds a button held through the last five messages.
		return mice(messages).map(m -> button.test(m) ? "1" : "0").collect(joining());
	}
}
