package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service: user properties are accepted and sent nowhere.
 */
public class FirebaseAnalytics {

	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}

	public void setUserProperty(String name, String value) {
	}
}
