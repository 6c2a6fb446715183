/*
 * Callback interface reporting each found host address and the search's end.
 */
package com.caldelix.ucontrol.nethost;

public interface NetHostListener {

	public void OnNetHostFound(NetHostAddress hostAddress);
	
	public void OnSearchFinished();
	
}
