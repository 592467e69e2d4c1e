package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Started by AdMobInterstitial.show() with the extras adType and adProvider. It shows the module's
 * cached ad of that provider ("AdMob" or "AdManager") on itself, then finishes.
 */
public class AdMobAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdMobInterstitial adMobInterstitial = AdMobManager.getInstance().getAdMobInterstitial();
        InterstitialAd ad = "AdManager".equals(getIntent().getStringExtra("adProvider"))
                ? adMobInterstitial.getAdManagerInterstitialAd()
                : adMobInterstitial.getInterstitialAd();
        if (ad != null) {
            ad.show(this);
        }
        finish();
    }
}
