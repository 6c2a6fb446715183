package com.crashlytics.android;

/**
 * Stand-in for the crash-reporting kit: it reports nothing. The app only hands an instance to
 * Fabric.with.
 */
public class Crashlytics {
}
