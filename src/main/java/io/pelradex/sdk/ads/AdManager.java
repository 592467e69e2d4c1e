package io.pelradex.sdk.ads;

/** Knows whether a full-screen ad is showing, so that no second one is requested or shown. */
public class AdManager {

    private static final AdManager instance = new AdManager();

    public volatile boolean isFullScreenAdShowing;

    public static AdManager getInstance() {
        return instance;
    }

    public boolean checkAdIsShowing(String adType) {
        return isFullScreenAdShowing;
    }
}
