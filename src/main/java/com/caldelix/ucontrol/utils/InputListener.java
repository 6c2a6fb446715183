/*
 * Callback interface receiving typed characters and special keys as int codes.
 */
package com.caldelix.ucontrol.utils;

public interface InputListener {
	
	public void OnInput(char key);
	
	public void OnSpecialKey(int key);

}
