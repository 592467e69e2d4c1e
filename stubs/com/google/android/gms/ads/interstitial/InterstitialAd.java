// Stand-in for the Google Mobile Ads SDK's InterstitialAd: an ad service that no registry here serves.
// No network is reached. load() fills any non-empty ad unit id at once and fails an empty one.
// show() reports the display and the impression. The close and the paid event come from the
// person and the network, so a test or the example plays them through the getters.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {

    /** The adapter the network names for the next fills. A test sets it to play a mediated fill. */
    public static String mediationAdapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";

    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo(mediationAdapterClassName);
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    protected InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        deliver(new InterstitialAd(adUnitId), loadCallback);
    }

    protected static <AdT extends InterstitialAd> void deliver(AdT ad, AdLoadCallback<AdT> loadCallback) {
        if (ad.getAdUnitId() == null || ad.getAdUnitId().isEmpty()) {
            loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads"));
        } else {
            loadCallback.onAdLoaded(ad);
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void show(Activity activity) {
        fullScreenContentCallback.onAdShowedFullScreenContent();
        fullScreenContentCallback.onAdImpression();
    }
}
