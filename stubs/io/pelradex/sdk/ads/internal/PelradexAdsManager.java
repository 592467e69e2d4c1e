// Stand-in for Pelradex ads, the SDK's ad serving that brings ImproveDigital ads and is not part of
// this module. It keeps one ad for the placement it was asked for and "shows" it by telling the
// game that the ad started and finished.
package io.pelradex.sdk.ads.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.providers.AdProvider;

public class PelradexAdsManager {

    private static final PelradexAdsManager instance = new PelradexAdsManager();
    private final PelradexAdsInterstitial pelradexAdsInterstitial = new PelradexAdsInterstitial();

    public static PelradexAdsManager getInstance() {
        return instance;
    }

    public PelradexAdsInterstitial getPelradexAdsInterstitial() {
        return pelradexAdsInterstitial;
    }

    /** Keeps an ad for the video placement when one is given, else for the static one. */
    public void requestPelradexAdsInterstitial(Context context, AdProvider adProvider, String videoPlacementId, String staticPlacementId, boolean isPriority, boolean isMediated) {
        String placementId = videoPlacementId == null || videoPlacementId.isEmpty() ? staticPlacementId : videoPlacementId;
        pelradexAdsInterstitial.interstitialAd = placementId == null || placementId.isEmpty() ? null : placementId;
        if (pelradexAdsInterstitial.interstitialAd == null) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
        }
    }

    public void showPelradexAdsInterstitial(Context context) {
        PelradexSDK.getInstance(context).getAdCallbacks().AdStart("interstitial");
        pelradexAdsInterstitial.interstitialAd = null;
        PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("ImproveDigital", "interstitial", "close");
    }

    public static class PelradexAdsInterstitial {

        private volatile String interstitialAd;

        /** The placement id of the ad held, or null. */
        public String getInterstitialAd() {
            return interstitialAd;
        }
    }
}
