package com.caldelix.ucontrol.model.gesture;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

/**
 * Turns device rotation into movement. Gravity samples build a rotation matrix, and gyroscope
 * rates are rotated by it, but only while a finger is down.
 */
public class PointerMovementGesture extends MovementGesture {
	
	private static final float FLOAT_PI = (float)Math.PI;
	
	private static final float NANOSECONDS_PER_MILLISECOND = 1000000;
	
	/**
	 * Measured in units of summed gyroscope samples, not pixels.
	 */
	public static final float DEFAULT_DEAD_ZONE = 1;
	
	private float mDeadZone = DEFAULT_DEAD_ZONE;
	
	public float getDeadZone() {
		return mDeadZone;
	}

	public void setDeadZone(float deadZone) {
		this.mDeadZone = deadZone;
	}

	private SensorManager mSensorManager;
	private Sensor mGyroSensor;
	private Sensor mGravitySensor;
	private boolean mFingerDown;
	private float mOffsetX;
	private float mOffsetY;
	/**
	 * Sums of every offset since the finger went down. These are also reported as the total
	 * offsets.
	 */
	private float mDeadZoneCounterX;
	private float mDeadZoneCounterY;
	private float mCurrentTime;
	private long mPreviousTime;
	private float mElapsedMillis;

	/**
	 * Starts as all zeros, so every offset is 0 until the first gravity sample arrives.
	 */
	private float[] mRotationMatrix = new float[9];

	/**
	 * One shared instance whose getters read live fields. The original coordinates are always 0.
	 */
	protected MovementGestureEvent mEvent = new MovementGestureEvent() {
		
		@Override
		public float getTotalOffsetY() {
			return mDeadZoneCounterY;
		}
		
		@Override
		public float getTotalOffsetX() {
			return mDeadZoneCounterX;
		}
		
		@Override
		public float getOriginalY() {
			return 0;
		}
		
		@Override
		public float getOriginalX() {
			return 0;
		}
		
		@Override
		public float getTimeSpan() {
			return mCurrentTime;
		}
		
		@Override
		public float getOffsetY() {
			return mOffsetY;
		}
		
		@Override
		public float getOffsetX() {
			return mOffsetX;
		}
		
		@Override
		public float getElapsedMillis() {
			return mElapsedMillis;
		}
	};
	private boolean mDeadZoneFlag;

	public PointerMovementGesture(SensorManager sensorManager) {
		this.mSensorManager = sensorManager;
		this.mGyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		this.mGravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
	}

	/**
	 * Both listeners stay registered until stopEngine is called. Gyroscope samples are ignored
	 * while no finger is down.
	 */
	public void startEngine() {
		mSensorManager.registerListener(mGravityListener, mGravitySensor, SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(mGyroListener, mGyroSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void stopEngine() {
		mSensorManager.unregisterListener(mGravityListener);
		mSensorManager.unregisterListener(mGyroListener);
	}

	private SensorEventListener mGravityListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float [] gravityVector = event.values;

			float module = gravityVector[0] * gravityVector[0];
			module += gravityVector[1] * gravityVector[1];
			module += gravityVector[2] * gravityVector[2];
			if (module > 0)
				module = (float)Math.sqrt(module);
			else
				module = 0;

			// extract the angle to rotate around the X axis to place the gravity vector in XZ plane
			float angleAux = 0;
			// Below 0.05, the angle stays 0 rather than dividing by a near-zero length.
			if (module > 0.05f)
				// use z because we are assuming that the device needs to move on the y axis to simulate mouse movements
				angleAux = (float)Math.acos(gravityVector[2] / module);

			// The rotation axis is gravity crossed with the Z axis, so it lies in the XY plane.
			float [] normalVector = new float[3];
			normalVector[0] = gravityVector[1]; // use x because we are assuming that the device needs to move on the y axis to simulate mouse movements
			normalVector[1] = -gravityVector[0];
			normalVector[2] = 0;

			// on 0 or 180 degrees the vector that results from crossing the g with the Xe axis will be 0,0,0, so assume a 1,0,0 vector
			if (Math.abs(normalVector[0]) > 0.05f || Math.abs(normalVector[1]) > 0.05f) {
				module = (float)Math.sqrt(normalVector[0] * normalVector[0] + normalVector[1] * normalVector[1]);
				normalVector[0] = normalVector[0] / module;
				normalVector[1] = normalVector[1] / module;
			}
			else {
				// Gravity along Z gives a zero axis, so the X axis is used instead. The angle is 0
				// when gravity's Z is positive and π when it is negative.
				normalVector[0] = 1;
				normalVector[1] = 0;
				if (gravityVector[2] > 0)
					angleAux = 0;
				else
					angleAux = FLOAT_PI;
			}

			// Builds an axis-angle rotation matrix in row-major order with t = 1 - cos. For
			// example, axis (1,0,0) with angle π gives the diagonal 1, -1, -1.
			float sin = (float)Math.sin(angleAux);
			float cos = (float)Math.cos(angleAux);
			float t = 1f - cos;

			float [] rotationAux = new float[9];
			// first line
			rotationAux[0] = t * normalVector[0] * normalVector[0] + cos;
			rotationAux[1] = t * normalVector[0] * normalVector[1] - normalVector[2] * sin;
			rotationAux[2] = t * normalVector[0] * normalVector[2] + normalVector[1] * sin;
			// second line
			rotationAux[3] = t * normalVector[0] * normalVector[1] + normalVector[2] * sin;
			rotationAux[4] = t * normalVector[1] * normalVector[1] + cos;
			rotationAux[5] = t * normalVector[1] * normalVector[2] - normalVector[0] * sin;
			// third line
			rotationAux[6] = t * normalVector[0] * normalVector[2] - normalVector[1] * sin;
			rotationAux[7] = t * normalVector[1] * normalVector[2] + normalVector[0] * sin;
			rotationAux[8] = t * normalVector[2] * normalVector[2] + cos;

			// The matrix is filled into a new array before the field is replaced, so the gyroscope
			// listener always reads a complete matrix.
			mRotationMatrix = rotationAux;
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	private SensorEventListener mGyroListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			if (mFingerDown) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				// Only the first and third rows are needed. The rotated Z rate drives X and the
				// rotated X rate drives Y, both negated.
				float xNew = mRotationMatrix[0] * x  + mRotationMatrix[1] * y + mRotationMatrix[2] * z;
				float zNew = mRotationMatrix[6] * x  + mRotationMatrix[7] * y + mRotationMatrix[8] * z;
				mOffsetX = -zNew;
				mOffsetY = -xNew;
				mDeadZoneCounterX += mOffsetX;
				mDeadZoneCounterY += mOffsetY;

				mElapsedMillis = (event.timestamp - mPreviousTime) / NANOSECONDS_PER_MILLISECOND;
				mCurrentTime = mCurrentTime + mElapsedMillis;

				// Nothing is reported until either summed offset passes mDeadZone. The sample that
				// crosses the zone is not reported either.
				if (mDeadZoneFlag) {
					if (Math.abs(mDeadZoneCounterX) > mDeadZone || Math.abs(mDeadZoneCounterY) > mDeadZone) {
						mDeadZoneFlag = false;
						// This cancels a pending right tap in SingleHandClickerGesture, which
						// reads the shared flag.
						Gesture.sLongActionCancelled = true;
					}
				}
				else if (mDelegate != null) {
					mDelegate.onMovementOffset(mEvent);
				}
			}
			// Set on every sample, so the first one after a touch spans one sample period, not
			// the idle time.
			mPreviousTime = event.timestamp;
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	@Override
	public boolean processGesture(MotionEvent event) {
		// Only the first finger down and the last finger up are handled. Other pointers do not
		// affect this gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.mFingerDown = true;
			this.mDeadZoneFlag = true;
			this.mDeadZoneCounterX = 0;
			this.mDeadZoneCounterY = 0;
			this.mOffsetX = 0;
			this.mOffsetY = 0;
			this.mCurrentTime = event.getEventTime();
			if (mDelegate != null)
				mDelegate.onMovementStart(mEvent);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Offsets are zeroed so the stop event carries no motion.
			this.mOffsetX = 0;
			this.mOffsetY = 0;
			this.mFingerDown = false;
			this.mCurrentTime = event.getEventTime();
			if (mDelegate != null)
				mDelegate.onMovementStop(mEvent);
		}
		return false;
	}

}
