// Stand-in for the Google Mobile Ads SDK's AdManagerInterstitialAd: an ad service that no registry here serves.
// It loads and shows the way the InterstitialAd stand-in does.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {

    private AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest adManagerAdRequest, AdManagerInterstitialAdLoadCallback loadCallback) {
        deliver(new AdManagerInterstitialAd(adUnitId), loadCallback);
    }
}
