/*
 * Stand-in for China Mobile's statistics SDK (no registry serves it): each report is one
 * log line under the tag MobileAgent.
 */
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

public class MobileAgent {
    private static final String TAG = "MobileAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }
}
