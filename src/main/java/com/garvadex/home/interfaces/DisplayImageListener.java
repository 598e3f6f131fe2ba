/*
 * Listener with two no-argument callbacks: one for a missing file, one for setting an image.
 */
package com.garvadex.home.interfaces;

public interface DisplayImageListener {
	
	public void fileNotFount();
	
	public void setImage();
}
