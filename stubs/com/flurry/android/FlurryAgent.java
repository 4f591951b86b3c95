/*
 * Stand-in for the Flurry analytics agent. The served Flurry libraries lack the members this app
 * calls, so this plain stand-in takes them instead: it sends nothing anywhere and only writes what
 * it is given to the Android log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session started");
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session ended");
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, "event: " + eventId);
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.e(TAG, errorId + " " + errorClass + ": " + message);
	}
}
