/*
 * Reports whether the device has both a gyroscope and a gravity sensor. It probes SensorManager on
 * the first call and caches the answer in static fields for the life of the process, whatever
 * Context later calls pass.
 */
package com.caldelix.ucontrol.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

// The pointer needs both a gyroscope and a gravity sensor
public class PointerCapabilityChecker {
	
	private static boolean initialized = false;
	private static boolean pointerSupportedFlag;
	
	public static boolean isPointerSupported(Context context) {
		
		if ( !initialized ) {
			pointerSupportedFlag = false;
			// Below API 9 the gravity sensor type does not exist, so the flag stays false.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
				SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				if ( (manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) && (manager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) ) {
					pointerSupportedFlag = true;
				}
			}
			initialized = true;
		}
		
		return pointerSupportedFlag;
	}
	
}
