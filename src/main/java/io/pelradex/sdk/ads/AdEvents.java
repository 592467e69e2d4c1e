/*
 * Writes each interstitial analytics event as one debug log line under the SDK's tag, and the
 * tests read the events back from that log. Each public method names its event and passes
 * alternating keys and values to send, which joins them in the order given. The tests match these
 * lines exactly, so renaming an event or a key, or reordering the pairs, breaks their expected
 * strings.
 */
package io.pelradex.sdk.ads;

import android.content.Context;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/** The ad events. There is no analytics server here, so each event is one log line. */
public final class AdEvents {

    private AdEvents() {
    }

    public static void interstitialRequested(Context context, int conditionId, String adUnitId, boolean isPriority) {
        send("interstitialRequested", "conditionId", conditionId, "adUnitId", adUnitId, "isPriority", isPriority);
    }

    public static void interstitialAvailable(Context context, int conditionId) {
        send("interstitialAvailable", "conditionId", conditionId);
    }

    public static void interstitialNotAvailable(Context context, int conditionId) {
        send("interstitialNotAvailable", "conditionId", conditionId);
    }

    public static void interstitialDidDisplay(Context context, int conditionId, String adUnitId, boolean isPriority) {
        send("interstitialDidDisplay", "conditionId", conditionId, "adUnitId", adUnitId, "isPriority", isPriority);
    }

    public static void interstitialDidNotDisplay(Context context, int conditionId) {
        send("interstitialDidNotDisplay", "conditionId", conditionId);
    }

    public static void interstitialDidClose(Context context, int conditionId) {
        send("interstitialDidClose", "conditionId", conditionId);
    }

    public static void interstitialDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        send("interstitialDidMonetize", "currencyCode", currencyCode, "precisionType", precisionType, "valueMicros", valueMicros);
    }

    /** Writes "event name key=value ..." in the order given. */
    private static void send(String name, Object... keysAndValues) {
        StringBuilder line = new StringBuilder("event ").append(name);
        // Steps by two, so index i is a key and i + 1 is its value; every caller here passes whole
        // pairs.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Values go through StringBuilder.append(Object), so booleans print as true or false
            // and a null value as null. For example, id 7 and unit default-unit give "event
            // interstitialRequested conditionId=7 adUnitId=default-unit isPriority=false".
            line.append(' ').append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
        }
        LoggingUtil.d(line.toString());
    }
}
