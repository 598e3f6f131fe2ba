/*
 * Result callback: onFinished receives a successful result and onError an error value;
 * GetHttpAsyncTask calls exactly one of them when its task completes.
 */
package com.garvadex.home.lib;

public interface ICallback {
	public void onFinished(Object obj);

	public void onError(Object err);
}
