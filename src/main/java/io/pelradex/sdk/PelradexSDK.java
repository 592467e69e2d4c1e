package io.pelradex.sdk;

import android.content.Context;

import io.pelradex.sdk.ads.AdCallbacks;

/**
 * The SDK's single instance, as far as the ad modules use it: it holds the callbacks the game
 * handed in.
 */
public class PelradexSDK {

    private static final PelradexSDK instance = new PelradexSDK();

    private AdCallbacks adCallbacks;

    public boolean isShowingChildActivity;

    /** The context is not needed to find the instance, so a null one is accepted. */
    public static PelradexSDK getInstance(Context context) {
        return instance;
    }

    public AdCallbacks getAdCallbacks() {
        return adCallbacks;
    }

    public void setAdCallbacks(AdCallbacks adCallbacks) {
        this.adCallbacks = adCallbacks;
    }
}
