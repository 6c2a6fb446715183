/*
 * Declares a public class with no fields or methods.
 */
package com.caldelix.ucontrol.utils;

public class PreferenceUtils {

}
