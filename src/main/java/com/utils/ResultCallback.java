/*
 * The two outcomes a BookRequest reports; BookRequest uses status -1 for every failure.
 */
package com.utils;

/** The answer to a {@link BookRequest}, on the main thread. */
public interface ResultCallback {
	void onFailure(int status, String error);

	void onSuccess(String response);
}
