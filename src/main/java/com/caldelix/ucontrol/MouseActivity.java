/*
 * Runs a remote mouse screen that turns touch gestures and, in pointer mode, sensor gestures into
 * actions that send pointer moves, scrolls, key presses and clicks through the inherited mSender.
 * onCreate builds the gestures and wires the on-screen mouse buttons, the keyboard input view, the
 * scroll strip, the settings button and the ad. onStart then reapplies the stored preferences to
 * gesture delegates, window behaviour, background and layout. It also decides whether a welcome
 * dialog or onResume starts the connection. Touches on the activity go to four listed gestures,
 * while the scroll strip feeds two gestures of its own. onResume and onPause start and stop the
 * sensor engine in pointer mode.
 */
package com.caldelix.ucontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.action.ClickerAction;
import com.caldelix.ucontrol.model.action.DpadAction;
import com.caldelix.ucontrol.model.action.MouseMoveAction;
import com.caldelix.ucontrol.model.action.UAction;
import com.caldelix.ucontrol.model.action.VerticalScrollAction;
import com.caldelix.ucontrol.model.gesture.ClickerGesture;
import com.caldelix.ucontrol.model.gesture.Gesture;
import com.caldelix.ucontrol.model.gesture.MovementGesture;
import com.caldelix.ucontrol.model.gesture.OneFingerMovementGesture;
import com.caldelix.ucontrol.model.gesture.PointerMovementGesture;
import com.caldelix.ucontrol.model.gesture.SingleHandClickerGesture;
import com.caldelix.ucontrol.model.gesture.SwipeGesture;
import com.caldelix.ucontrol.model.gesture.TwoFingerMovementGesture;
import com.caldelix.ucontrol.utils.InputListener;
import com.caldelix.ucontrol.utils.PointerCapabilityChecker;
import com.caldelix.ucontrol.view.InputView;
import com.caldelix.ucontrol.view.WelcomeDialog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Besides running the screen, this activity is passed as the delegate of every action it creates.
 */
public class MouseActivity extends ControlActivity implements UAction.ActionDelegate {
	
	/**
	 * Compared with the version_name string resource; when they match, no ad is requested and the
	 * "old_user" preference is stored as true instead.
	 */
	private static final String ADS_FREE_VERSION_NAME = "pro";
	
	private static final int VIBRATION_MILLIS = 20;
	
	/**
	 * Pointer and touch modes use separate keys, so turning off one mode's welcome dialog leaves
	 * the other mode's dialog still shown.
	 */
	private static final String PREFERENCE_SHOW_WELCOME_POINTER = "ControlActivity.PREFERENCE_SHOW_WELCOME_POINTER";
	private static final String PREFERENCE_SHOW_WELCOME_TOUCH = "ControlActivity.PREFERENCE_SHOW_WELCOME_TOUCH";
	
	/**
	 * The DEFAULT_ sensitivity, acceleration and dead zone values below are base values;
	 * updateGesturePreferences passes each one with its 0–100 slider value (default 50) to
	 * quadraticValue or quadraticValueFromZero.
	 */
	public static final float DEFAULT_MOUSE_SENSITIVITY = 1.2f;
	public static final float DEFAULT_MOUSE_ACCELERATION = 0.9f;
	public static final float DEFAULT_WHEEL_SENSITIVITY = 0.075f;
	public static final float DEFAULT_WHEEL_ACCELERATION = 0.4f;
	public static final float DEFAULT_GYRO_SENSITIVITY = 12.0f;
	public static final float DEFAULT_GYRO_ACCELERATION = 0.006f;
	public static final float DEFAULT_DEAD_ZONE = 10;
	public static final float DEFAULT_GYRO_DEAD_ZONE = 1;
	public static final float DEFAULT_DIRECTIONS_DEAD_ZONE = 50;
	
	/** Number of milliseconds after which the current gesture won't be considered a click. */
	public static final int DEFAULT_CLICK_DELAY = 150;
	
	public static final int DEFAULT_CLICK_MAX_MILLIS = 150;
	
	/** Number of milliseconds after which the current gesture will be considered a long click. */
	public static final int DEFAULT_LONG_CLICK_MILLIS = 500;
	
	/** The size of a scroll bar, in dp. */
	public static final float DEFAULT_SCROLLBAR_SIZE = 22;
	
	/**
	 * Holds exactly the clicker, one-finger, two-finger and pointer gestures, in that order;
	 * onTouchEvent feeds every activity touch event to each of them.
	 */
	private ArrayList<Gesture> mGestures = new ArrayList<Gesture>();
	private ClickerGesture mClickerGesture;
	private OneFingerMovementGesture mOneFingerGesture;
	private TwoFingerMovementGesture mTwoFingerGesture;
	private PointerMovementGesture mPointerGesture;
	/**
	 * A separate instance from mOneFingerGesture, fed only by the scroll strip, so strip drags and
	 * main-area drags keep independent state and delegates.
	 */
	private OneFingerMovementGesture mScrollbarGesture;
	private SwipeGesture mSwipeGesture;
	
	/**
	 * Read once from EXTRA_POINTER_MODE in onCreate; it selects gesture delegates, screen
	 * orientation, the welcome texts and whether the sensor engine runs.
	 */
	private boolean pointerMode = false;
	
	//References to other components:
	protected Button buttonLeft;
	protected Button buttonMiddle;
	protected Button buttonRight;
    protected InputView inputView;
    protected ImageButton keyboardButton;
    protected ImageButton settingsButton;
    /**
     * Changed only by toggleKeyboard, so it reflects that method's own show and hide calls.
     */
    private boolean keyboardVisible = false;
	
	/**
	 * Kept in a field so the dismiss listener can read the dialog's never-again choice.
	 */
	private WelcomeDialog welcomeDialog;
	
	/** Intent extra which captures whether to start the activity in POINTER mode. */
	public static final String EXTRA_POINTER_MODE ="MouseActivity.EXTRA_POINTER_MODE";
	
	/**
	 * Exposes the inherited mSender to the actions that were given this activity as their
	 * delegate.
	 */
	@Override
	public MessageSender getSender() {
		return mSender;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mouse_frame);
		// Screen density is handed to the touch gestures, presumably so their thresholds scale
		// with pixel density.
		float density = getResources().getDisplayMetrics().density;
		mClickerGesture = new SingleHandClickerGesture(density);
		mOneFingerGesture = new OneFingerMovementGesture(density);
		mTwoFingerGesture = new TwoFingerMovementGesture(density);
		// The pointer gesture reads the device sensors through SensorManager; onResume and onPause
		// start and stop its engine.
		mPointerGesture = new PointerMovementGesture((SensorManager) getSystemService(Context.SENSOR_SERVICE));
		mGestures.add(mClickerGesture);
		mGestures.add(mOneFingerGesture);
		mGestures.add(mTwoFingerGesture);
		mGestures.add(mPointerGesture);
		mScrollbarGesture = new OneFingerMovementGesture(density);
		mSwipeGesture = new SwipeGesture(density);
		
		// Defaults to touch mode when the extra is absent.
		pointerMode = getIntent().getBooleanExtra(EXTRA_POINTER_MODE, false);
		
        inputView = (InputView) findViewById(R.id.viewInput);
        // Characters typed in the input view go out as typeChar and special keys as keyPress; with
        // no sender yet the input is dropped, and an IOException is only printed, so that
        // keystroke is lost.
        inputView.addInputListener(new InputListener() {
			@Override
			public void OnInput(char key) {
				try {
					if (mSender != null)
						mSender.typeChar(key);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void OnSpecialKey(int keyCode) {
				if (mSender != null)
					try {
						mSender.keyPress(keyCode);
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		});
		
		View scrollArea = findViewById(R.id.viewScrollArea);
		// Returning true consumes the strip's touches, so they never reach onTouchEvent and the
		// four main gestures; the strip only scrolls and swipes.
		scrollArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				mScrollbarGesture.processGesture(e);
				mSwipeGesture.processGesture(e);
				return true;
			}
		});
		
		
		

		buttonLeft = (Button) findViewById(R.id.buttonLeft);
		buttonMiddle = (Button) findViewById(R.id.buttonMiddle);
		buttonRight = (Button) findViewById(R.id.buttonRight);
		
		// Maps the middle view to button 2, the right view to button 3 and anything else to button
		// 1. A non-null tag marks a button held down by a long click; tapping a held button
		// releases it and restores the idle icon, otherwise the tap sends a single click.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSender != null) {
					int button;
					if (v == buttonMiddle) {
						button = MessageSender.INDEX_BUTTON_2;
					} else {
						button = (v == buttonRight) ? MessageSender.INDEX_BUTTON_3 : MessageSender.INDEX_BUTTON_1;
					}
					if (v.getTag() != null) {
						mSender.setButtonPressed(button, false);
						((Button)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_invisible, 0);
						v.setTag(null);
					} else {
						mSender.performClick(button);
					}
				}
			}
		};
		
		buttonLeft.setOnClickListener(onClickListener);
		buttonMiddle.setOnClickListener(onClickListener);
		buttonRight.setOnClickListener(onClickListener);
		
		// Long click toggles a held state: if the button is held, it is released and untagged;
		// otherwise it is pressed without release, shown with the online icon and tagged.
		// Returning true consumes the long click, so the click listener does not also fire for the
		// same press.
		OnLongClickListener onLongClickListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mSender != null) {
					int button;
					if (v == buttonMiddle) {
						button = MessageSender.INDEX_BUTTON_2;
					} else {
						button = (v == buttonRight) ? MessageSender.INDEX_BUTTON_3 : MessageSender.INDEX_BUTTON_1;
					}
					if (v.getTag() != null) {
						mSender.setButtonPressed(button, false);
						((Button)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_invisible, 0);
						v.setTag(null);
					} else {
						mSender.setButtonPressed(button, true);
						((Button)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_online, 0);
						v.setTag(new Object());
					}
				}
				return true;
			}
		};
		
		buttonLeft.setOnLongClickListener(onLongClickListener);
		buttonMiddle.setOnLongClickListener(onLongClickListener);
		buttonRight.setOnLongClickListener(onLongClickListener);
		
		keyboardButton = (ImageButton) findViewById(R.id.imageButtonKeyboard);
		keyboardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleKeyboard();
			}
		});
		
		settingsButton = (ImageButton) findViewById(R.id.imageButtonSettings);
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MouseActivity.this, SettingsActivity.class);
				// Settings are told whether this device supports pointer mode.
				intent.putExtra(SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE, PointerCapabilityChecker.isPointerSupported(MouseActivity.this));
				startActivity(intent);
			}
		});
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Builds and loads an ad only when the version name differs from the ads-free name.
		if (!getResources().getString(R.string.version_name).equals(ADS_FREE_VERSION_NAME)) {
			final AdView adview = (AdView)findViewById(R.id.adView);
			final AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("YOUR_TEST_DEVICE_ID")
			.build();
			// The ad view becomes visible only after an ad has actually loaded.
			adview.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adview.setVisibility(View.VISIBLE);
				}
			});
			adview.loadAd(adRequest);
			
		} else {
			// mark the user as an old user
			Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("old_user", true);
            prefsEditor.commit();
		}
	}
	
	/**
	 * Preferences are reapplied on every start, so changes made in SettingsActivity take effect on
	 * returning to this screen. Gestures are updated before the welcome logic, which may connect.
	 */
	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Resources res = getResources();
		updateGesturePreferences(sp, res);
		updateBehaviourPreferences(sp, res);
		updateLookAndFeelPreferences(sp, res);
		updateViewPreferences(sp, res);
		
		// When the inherited mConfigurationChangeFlag is set, neither the welcome dialog nor the
		// reconnect request is made on this start.
		if (!mConfigurationChangeFlag) {
			
			final String key;
			if (pointerMode) {
				key = PREFERENCE_SHOW_WELCOME_POINTER;
			} else {
				key = PREFERENCE_SHOW_WELCOME_TOUCH;
			}
			boolean showWelcome = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, true);
			if (showWelcome) {

				int titleRes;
				if (pointerMode) {
					titleRes = R.string.welcome_pointer_title;
				} else {
					titleRes = R.string.welcome_touch_title;
				}
				int messageRes;
				if (pointerMode) {
					messageRes = R.string.welcome_pointer_message;
				} else {
					messageRes = R.string.welcome_touch_message;
				}
				welcomeDialog = new WelcomeDialog(this, titleRes, R.string.welcome_close, messageRes, R.string.welcome_check_text);
				// Dismissing the dialog stores whether to show it next time (the inverse of the
				// never-again box) and connects then, so in this branch the connection waits for
				// the user.
				welcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Editor edit = PreferenceManager.getDefaultSharedPreferences(MouseActivity.this).edit();
						edit.putBoolean(key, !welcomeDialog.getNeverAgain());
						edit.commit();

						connect();
					}
				});
				welcomeDialog.show();
			} else {
				// No welcome dialog, so connect when resumed
				mReconnectRequired = true;
			}
			
		}
		
	}
	
	/**
	 * Converts each 0–100 slider preference, default 50, into a tuned value and rebuilds every
	 * gesture delegate. Delegates are replaced on each call, so no action object survives a
	 * restart of the activity.
	 */
	private void updateGesturePreferences(SharedPreferences sp, Resources res) {
		float mouseSensitivity = quadraticValue(sp.getInt(res.getString(R.string.preference_move_speed_key), 50), DEFAULT_MOUSE_SENSITIVITY);
		float mouseAcceleration = quadraticValueFromZero(sp.getInt(res.getString(R.string.preference_move_acceleration_key), 50), DEFAULT_MOUSE_ACCELERATION);
		float wheelSensitivity = quadraticValue(sp.getInt(res.getString(R.string.preference_scroll_speed_key), 50), DEFAULT_WHEEL_SENSITIVITY);
		float wheelAcceleration = quadraticValueFromZero(sp.getInt(res.getString(R.string.preference_scroll_acceleration_key), 50), DEFAULT_WHEEL_ACCELERATION);
		float gyroSensitivity = quadraticValue(sp.getInt(res.getString(R.string.preference_gyro_speed_key), 50), DEFAULT_GYRO_SENSITIVITY);
		float gyroAcceleration = quadraticValueFromZero(sp.getInt(res.getString(R.string.preference_gyro_acceleration_key), 50), DEFAULT_GYRO_ACCELERATION);
		float deadZone = quadraticValue(sp.getInt(res.getString(R.string.preference_dead_zone_key), 50), DEFAULT_DEAD_ZONE);
		float gyroDeadZone = quadraticValue(sp.getInt(res.getString(R.string.preference_gyro_dead_zone_key), 50), DEFAULT_GYRO_DEAD_ZONE);
		float directionsDeadZone = quadraticValue(sp.getInt(res.getString(R.string.preference_directions_dead_zone_key), 50), DEFAULT_DIRECTIONS_DEAD_ZONE);
		
		boolean longClickEnabled = sp.getBoolean(res.getString(R.string.preference_long_tap_enabled_key), true);
		// Both tap times come from the same slider conversion with the click and long-click
		// defaults as bases, then are cast to whole milliseconds.
		int clickDelayMillis = (int)quadraticValue(sp.getInt(res.getString(R.string.preference_tap_sensitivity_key), 50), DEFAULT_CLICK_DELAY);
		int longClickMillis = (int)quadraticValue(sp.getInt(res.getString(R.string.preference_long_tap_time_key), 50), DEFAULT_LONG_CLICK_MILLIS);
		// fix a value that might overlap a long tap with a short tap
		if (longClickMillis <= clickDelayMillis * 2) {
			longClickMillis = clickDelayMillis * 2 + 1;
		}
		
		// The dead zone and tap timing setters exist only on SingleHandClickerGesture, which
		// onCreate assigns here; any other clicker type would get only the delegate.
		if (mClickerGesture instanceof SingleHandClickerGesture) {
			SingleHandClickerGesture singleClicker = (SingleHandClickerGesture) mClickerGesture;
			singleClicker.setDeadZone(deadZone);
			singleClicker.setLongClickEnabled(longClickEnabled);
			singleClicker.setClickMaxMillis(clickDelayMillis);
			singleClicker.setLongClickMillis(longClickMillis);
		}
		// Clicks vibrate for VIBRATION_MILLIS (20 ms) through the system vibrator.
		mClickerGesture.setDelegate(new ClickerAction(this, (Vibrator)getSystemService(Context.VIBRATOR_SERVICE), VIBRATION_MILLIS));

		mOneFingerGesture.setDeadZone(deadZone);
		// In pointer mode the one-finger action is configurable, with values[1] (mouse move) as
		// default; values[0] or any unmatched value leaves the gesture with no delegate.
		if (pointerMode) {
			String[] values = res.getStringArray(R.array.preference_one_finger_action_values);
			String action = sp.getString(res.getString(R.string.preference_one_finger_action_key), values[1]);
			if (action.equals(values[1])) {
				mOneFingerGesture.setDelegate(new MouseMoveAction(this, mouseSensitivity, mouseAcceleration));
			} else if (action.equals(values[2])) {
				mOneFingerGesture.setDelegate(new VerticalScrollAction(this, wheelSensitivity, wheelAcceleration));
			} else if (action.equals(values[3])) {
				setDpadAction(mOneFingerGesture, sp, res, directionsDeadZone);
			} else {
				mOneFingerGesture.setDelegate(null);
			}
		} else {
			// OneFinger movement sets Mouse movement unconditionally in Touch mode.
			mOneFingerGesture.setDelegate(new MouseMoveAction(this, mouseSensitivity, mouseAcceleration));
		}

		mTwoFingerGesture.setDeadZone(deadZone);
		if (pointerMode) {
			String[] values = res.getStringArray(R.array.preference_two_finger_action_values);
			// For two fingers the default is values[2], vertical scroll, rather than mouse move.
			String action = sp.getString(res.getString(R.string.preference_two_finger_action_key), values[2]);
			if (action.equals(values[1])) {
				mTwoFingerGesture.setDelegate(new MouseMoveAction(this, mouseSensitivity, mouseAcceleration));
			} else if (action.equals(values[2])) {
				mTwoFingerGesture.setDelegate(new VerticalScrollAction(this, wheelSensitivity, wheelAcceleration));
			} else if (action.equals(values[3])) {
				setDpadAction(mTwoFingerGesture, sp, res, directionsDeadZone);
			} else {
				mTwoFingerGesture.setDelegate(null);
			}
		} else {
			// TwoFinger movement sets Mouse movement unconditionally in Touch mode.
			mTwoFingerGesture.setDelegate(new MouseMoveAction(this, mouseSensitivity, mouseAcceleration));
		}
		// The sensor gesture always gets a mouse-move delegate with the gyro tuning, but it
		// produces input only while its engine runs in pointer mode.
		mPointerGesture.setDeadZone(gyroDeadZone);
		mPointerGesture.setDelegate(new MouseMoveAction(this, gyroSensitivity, gyroAcceleration));

		// The scroll strip always scrolls vertically with the wheel tuning, whatever the mode.
		mScrollbarGesture.setDelegate(new VerticalScrollAction(this, wheelSensitivity, wheelAcceleration));
	}
	
	/**
	 * Builds a stacked background: a gradient or solid base, then an optional repeating tile, then
	 * an optional gloss overlay. LayerDrawable draws in list order, so later layers cover earlier
	 * ones.
	 */
	private void updateLookAndFeelPreferences(SharedPreferences sp, Resources res) {
		ArrayList<Drawable> drawableList = new ArrayList<Drawable>(2);
		// Determine if the background is simple or gradient colors
		boolean useGradient = sp.getBoolean(res.getString(R.string.preference_use_gradient_key), true);
		if (useGradient) {
			int color1 = sp.getInt(res.getString(R.string.preference_gradient_color_1_key), 0xFF558F5F);
			int color2 = sp.getInt(res.getString(R.string.preference_gradient_color_2_key), 0xFF333734);
			String[] directionValues = res.getStringArray(R.array.preference_direction_values);
			// Default direction values[7] maps to TL_BR; an unmatched value keeps TOP_BOTTOM.
			String direction = sp.getString(res.getString(R.string.preference_direction_key), directionValues[7]);
			Orientation orientation = Orientation.TOP_BOTTOM;
			if (direction.equals(directionValues[0])) {
				orientation = Orientation.BOTTOM_TOP;
			} else if (direction.equals(directionValues[1])) {
				orientation = Orientation.TOP_BOTTOM;
			} else if (direction.equals(directionValues[2])) {
				orientation = Orientation.RIGHT_LEFT;
			} else if (direction.equals(directionValues[3])) {
				orientation = Orientation.LEFT_RIGHT;
			} else if (direction.equals(directionValues[4])) {
				orientation = Orientation.BR_TL;
			} else if (direction.equals(directionValues[5])) {
				orientation = Orientation.BL_TR;
			} else if (direction.equals(directionValues[6])) {
				orientation = Orientation.TR_BL;
			} else if (direction.equals(directionValues[7])) {
				orientation = Orientation.TL_BR;
			}
			drawableList.add(new GradientDrawable(orientation, new int[]{color1, color2}));
		} else {
			int backgroundColor = sp.getInt(res.getString(R.string.preference_backcolor_key), Color.BLACK);
			drawableList.add(new ColorDrawable(backgroundColor));
		}

		// Apply the surface scheme to the whole background.
		String[] surfaceValues = res.getStringArray(R.array.preference_surface_type_values);
		// Default surface values[5] selects the odd dark dot tile; values[0] or an unmatched value
		// adds no tile layer.
		String surface = sp.getString(res.getString(R.string.preference_surface_type_key), surfaceValues[5]);
		BitmapDrawable bDrawable = null;
		if (surface.equals(surfaceValues[1])) {
			// The cast to BitmapDrawable is needed to set the alpha and the repeat tile mode
			// below.
			bDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tile_diagonal_dark);
		} else if (surface.equals(surfaceValues[2])) {
			bDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tile_diagonal_light);
		} else if (surface.equals(surfaceValues[3])) {
			bDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tile_dot_dark);
		} else if (surface.equals(surfaceValues[4])) {
			bDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tile_dot_light);
		} else if (surface.equals(surfaceValues[5])) {
			bDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tile_dot_odd_dark);
		} else if (surface.equals(surfaceValues[6])) {
			bDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tile_dot_odd_light);
		} else if (surface.equals(surfaceValues[7])) {
			bDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tile_dot_odd_spaced_dark);
		} else if (surface.equals(surfaceValues[8])) {
			bDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tile_dot_odd_spaced_light);
		}
		if (bDrawable != null) {
			int transparency = sp.getInt(res.getString(R.string.preference_surface_transparency_key), 50);
			// Multiplying before dividing keeps integer precision: 50 % gives 255 * 50 / 100 =
			// 127, whereas 50 / 100 would be 0.
			bDrawable.setAlpha(255 * transparency / 100);// transparency is given by percentage
			bDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
			drawableList.add(bDrawable);
		}
		
		// Apply the lighting effect to the whole background.
		String[] lightingValues = res.getStringArray(R.array.preference_lighting_type_values);
		// Default lighting values[0] matches none of the branches, so no gloss layer is added.
		String lighting = sp.getString(res.getString(R.string.preference_lighting_type_key), lightingValues[0]);
		if (lighting.equals(lightingValues[1])) {
			drawableList.add(getResources().getDrawable(R.drawable.gloss_iphone));
		} else if (lighting.equals(lightingValues[2])) {
			drawableList.add(getResources().getDrawable(R.drawable.gloss_natural));
		} else if (lighting.equals(lightingValues[3])) {
			drawableList.add(getResources().getDrawable(R.drawable.gloss_diagonal_cut));
		} else if (lighting.equals(lightingValues[4])) {
			drawableList.add(getResources().getDrawable(R.drawable.gloss_straight_cut));
		}
		// Apply a stack composed of every included background depiction
		LayerDrawable layerDrawable = new LayerDrawable(drawableList.toArray(new Drawable[drawableList.size()]));
		findViewById(R.id.wholeLayout).setBackgroundDrawable(layerDrawable);
	}
	
	/**
	 * Applies the scroll strip visibility and width, the button bar visibility and which mouse
	 * buttons appear.
	 */
	private void updateViewPreferences(SharedPreferences sp, Resources res) {
		View scrollArea = findViewById(R.id.viewScrollArea);
		int visibility;
		if (sp.getBoolean(res.getString(R.string.preference_show_scrollbar_key), true)) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		scrollArea.setVisibility(visibility);
		int sizePercentage = sp.getInt(res.getString(R.string.preference_scrollbar_size_key), 50);
		// Scale the size of the view aligned with the preference value.
		float percentage = sizePercentage;
		// Quadratic scale around 1: slider 0 gives 0.5 (11 dp), 50 gives 0.25 + 0.25 + 0.5 = 1.0
		// (22 dp), 100 gives 1 + 0.5 + 0.5 = 2.0 (44 dp).
		float factor = percentage * percentage / 10000 + percentage / 200 + 0.5f;
		float dimensionDp = DEFAULT_SCROLLBAR_SIZE * factor;
		float dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionDp, getResources().getDisplayMetrics());
		scrollArea.getLayoutParams().width = (int) dimension;
		// The params object is set back on the view so the new width is applied.
		scrollArea.setLayoutParams(scrollArea.getLayoutParams());
		
		// Buttons
		if (sp.getBoolean(res.getString(R.string.preference_show_buttons_key), true)) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		findViewById(R.id.buttonsLayout).setVisibility(visibility);
		
		String[] values = res.getStringArray(R.array.preference_button_layout_values);
		// Default values[1] shows left and right; values[0] shows left only; any other value shows
		// all three. The left button's visibility is not changed here.
		String layout = sp.getString(res.getString(R.string.preference_button_layout_key), values[1]);
		if (layout.equals(values[0])) {
			// Left button only
			findViewById(R.id.buttonMiddle).setVisibility(View.GONE);
			findViewById(R.id.buttonRight).setVisibility(View.GONE);
		} else if (layout.equals(values[1])) {
			// Left + right buttons
			findViewById(R.id.buttonMiddle).setVisibility(View.GONE);
			findViewById(R.id.buttonRight).setVisibility(View.VISIBLE);
		} else {
			// Have all three buttons
			findViewById(R.id.buttonMiddle).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonRight).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Applies window options from preferences: keyboard resize or pan, keeping the screen on,
	 * fullscreen and orientation.
	 */
	private void updateBehaviourPreferences(SharedPreferences sp, Resources res) {
		//Adjust the configuration and behaviour of the activity to the preferences
		
		if (sp.getBoolean(res.getString(R.string.preference_buttons_always_visible_key), true)) {
			// Resizing the window keeps the buttons above the soft keyboard; otherwise the window
			// pans and the keyboard may cover them.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		if (sp.getBoolean(res.getString(R.string.preference_keep_screen_on_key), true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// manage fullscreen
		boolean fullscreen = sp.getBoolean(res.getString(R.string.preference_fullscreen_key), false);
		// One flag is added and the opposite one cleared, so switching fullscreen off after it was
		// on also works.
		getWindow().addFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(!fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		// Pointer mode always forces portrait and ignores the orientation preference; in touch
		// mode an unmatched value leaves the requested orientation as it was.
		if (pointerMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			String[] values = res.getStringArray(R.array.preference_orientation_values);
			String action = sp.getString(res.getString(R.string.preference_orientation_key), values[0]);
			if (action.equals(values[0])) {
				//Default
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else if (action.equals(values[1])) {
				//Sensor based
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else if (action.equals(values[2])) {
				//Landscape only
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (action.equals(values[3])) {
				//Portrait only
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	
	/**
	 * Replaces the gesture's delegate with a direction-key action whose own dead zone is the
	 * directions dead zone passed in.
	 */
	private void setDpadAction(MovementGesture gesture, SharedPreferences sp, Resources res, float deadZone) {
		String[] values = res.getStringArray(R.array.preference_directions_buttons_values);
		String action = sp.getString(res.getString(R.string.preference_directions_buttons_key), values[1]);
		// values[1] is the default and gives WASD, values[2] gives ZQSD, and any other value gives
		// the arrows.
		if (action.equals(values[1])) {
			gesture.setDelegate(new DpadAction(this, DpadAction.DIRECTION_KEYS_WASD, deadZone));
		} else if (action.equals(values[2])) {
			gesture.setDelegate(new DpadAction(this, DpadAction.DIRECTION_KEYS_ZQSD, deadZone));
		} else {
			gesture.setDelegate(new DpadAction(this, DpadAction.DIRECTION_KEYS_ARROWS, deadZone));
		}		
	}
	
	/**
	 * onStart runs before this, so a mReconnectRequired set there for the no-dialog case is
	 * handled in the same cycle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(pointerMode) {
			mPointerGesture.startEngine();
		}
		// mReconnectRequired is reset after the single connect, so a later resume connects only
		// if it is set again.
		if(mReconnectRequired) {
			connect();
		}
		// The inherited mIgnoreErrors is set in onPause and cleared here, after any connect call.
		mIgnoreErrors = false;
		mReconnectRequired=false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The sensor engine is stopped while paused and restarted by onResume only in pointer
		// mode.
		mIgnoreErrors = true;
		if(pointerMode) {
			mPointerGesture.stopEngine();
		}
	}

	/**
	 * The menu key toggles the soft keyboard and is consumed; every other key goes to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleKeyboard();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Receives only touches not consumed by a view, such as the scroll strip. Every gesture in
	 * mGestures sees each event and decides on its own whether to act, and the event is always
	 * reported as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (Gesture g : mGestures) {
			g.processGesture(e);
		}
		return true;
	}
	
	/**
	 * Shows the keyboard with SHOW_FORCED for inputView so typed characters reach its listener;
	 * the keyboard button's background shows the action the next tap will perform.
	 */
	private void toggleKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (keyboardVisible) {
			inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
			keyboardButton.setBackgroundResource(R.drawable.button_right_show_keyboard);
			keyboardVisible = false;
		} else {
			inputMethodManager.showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
			keyboardButton.setBackgroundResource(R.drawable.button_right_hide_keyboard);
			keyboardVisible = true;
		}
	}
}
