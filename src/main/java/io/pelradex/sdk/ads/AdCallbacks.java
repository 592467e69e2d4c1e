package io.pelradex.sdk.ads;

/** Implemented by the game to hear about its ads. */
public interface AdCallbacks {

    void AdAvailable(String adType);

    void AdNotAvailable(String adType);

    void AdStart(String adType);

    void AdFinished(String network, String adType, String result);
}
