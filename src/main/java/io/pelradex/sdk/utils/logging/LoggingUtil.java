/*
 * Sends SDK messages to Android's log at debug or error level under one tag, which tests filter
 * on.
 */
package io.pelradex.sdk.utils.logging;

import android.util.Log;

/** The SDK's log, under one tag. */
public final class LoggingUtil {

    public static final String TAG = "PelradexSDK";

    private LoggingUtil() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
