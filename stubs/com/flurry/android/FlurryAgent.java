/*
 * Stand-in for Flurry's analytics library (com.flurry.android.FlurryAgent), which is not served by
 * a public registry. It sends nothing anywhere: sessions and events only go to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession");
    }

    public static void onEvent(String eventId) {
        Log.d(TAG, eventId);
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, eventId + " " + parameters);
    }
}
