// Stand-in for the Google Mobile Ads SDK's AdLoadCallback: an ad service that no registry here serves.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
