/*
 * Listener interface with a single no-argument callback, callActivityMethods, for implementers to
 * define.
 */
package com.garvadex.home.interfaces;

public interface OnObtainActivityListener {

	public void callActivityMethods();
}
