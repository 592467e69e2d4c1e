// Stand-in for the Google Mobile Ads SDK's AdManagerInterstitialAdLoadCallback: an ad service that no registry here serves.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
