/*
 * Lets a caller reload a screen's content without knowing its type.
 */
package com.caldelix.ucontrol.fragment;

public interface Refreshable {
	void refresh();
}
