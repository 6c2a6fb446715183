/*
 * Smooths three-axis sensor samples with a first-order low-pass filter, so the stored values
 * follow the slowly changing part of the signal. The constructor turns the sample interval and
 * cutoff into a blend factor, and each addSamples call mixes that share of the new sample into the
 * running values, which start at zero.
 */
package com.caldelix.ucontrol.model;

public class GravityFilter {

	public final static int INDEX_X = 0;
	public final static int INDEX_Y = 1;
	public final static int INDEX_Z = 2;
	
	private final static float DEFAULT_CUTOFF_FREQUENCY = 5.0f; // 5Hz
	
	private float[] mValues;
	private float mFilterConstant;
	
	public GravityFilter(float intervalSeconds) {
		this(intervalSeconds, DEFAULT_CUTOFF_FREQUENCY);
	}
	
	public GravityFilter(float intervalSeconds, float cutoffFrequency) {
		float dt = intervalSeconds;
		float RC = 1.0f / cutoffFrequency;
		// alpha = dt/(dt+RC); e.g. 0.02 s samples at 5 Hz give RC = 0.2 and alpha ≈ 0.091, so each
		// sample moves the output about 9% of the way toward it.
		mFilterConstant = dt/(dt+RC);
		
		mValues = new float[3];
	}
	
	public void addSamples(float sx, float sy, float sz) {
		final float alpha = mFilterConstant;
		
		mValues[INDEX_X] = alpha * sx + (1 - alpha) * mValues[INDEX_X];
        mValues[INDEX_Y] = alpha * sy + (1 - alpha) * mValues[INDEX_Y];
        mValues[INDEX_Z] = alpha * sz + (1 - alpha) * mValues[INDEX_Z];
	}
	
	public float[] filterSamples(float sx, float sy, float sz) {
		addSamples(sx, sy, sz);
		// Returns the internal array, so callers see its contents change on the next sample.
		return mValues;
	}
	
	public float[] getValues() {
		return mValues;
	}
	
}
