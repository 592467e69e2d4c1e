/*
 * Holds the AdMob module's shared state in a singleton created on first use: the one interstitial,
 * a background looper thread reached through getHandler(), and the priority config picked for the
 * interstitial being loaded. That config is kept in a volatile field, so a write on one thread is
 * seen by reads on another. It also builds AdMob and Ad Manager requests carrying the game's
 * custom targeting, while choosing a config and resetting fill come from
 * BaseAdManagerImplementation.
 */
package io.pelradex.sdk.ads.admob;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.models.ads.PriorityAdConfig;

import java.util.Map;

/**
 * The AdMob module's manager: it holds the interstitial, the thread its config selection runs on,
 * and the priority config chosen for the interstitial being loaded.
 */
public class AdMobManager extends BaseAdManagerImplementation {

    private static AdMobManager instance;

    private final AdMobInterstitial adMobInterstitial = new AdMobInterstitial();
    private final Handler handler;
    private volatile PriorityAdConfig selectedInterstitialPriorityConfig;

    private AdMobManager() {
        // The thread is started before the Handler is built because HandlerThread.getLooper()
        // returns null for a thread that has not been started.
        HandlerThread handlerThread = new HandlerThread("AdMobManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a manager and each start
     * a looper thread.
     */
    public static synchronized AdMobManager getInstance() {
        if (instance == null) {
            instance = new AdMobManager();
        }
        return instance;
    }

    public AdMobInterstitial getAdMobInterstitial() {
        return adMobInterstitial;
    }

    public Handler getHandler() {
        return handler;
    }

    public PriorityAdConfig getSelectedInterstitialPriorityConfig() {
        return selectedInterstitialPriorityConfig;
    }

    public void setSelectedInterstitialPriorityConfig(PriorityAdConfig selectedInterstitialPriorityConfig) {
        this.selectedInterstitialPriorityConfig = selectedInterstitialPriorityConfig;
    }

    public void requestAdMobInterstitial(Context context) {
        adMobInterstitial.request(context);
    }

    public AdRequest getAdMobAdRequest(Context context, Map<String, String> customTargeting) {
        return withCustomTargeting(new AdRequest.Builder(), customTargeting).build();
    }

    public AdManagerAdRequest getAdManagerAdRequest(Context context, Map<String, String> customTargeting) {
        return withCustomTargeting(new AdManagerAdRequest.Builder(), customTargeting).build();
    }

    /**
     * Generic over the builder, so one loop serves both builders and the caller's build() returns
     * its own request type. An empty map gives a request with no targeting, and a null map throws
     * NullPointerException at entrySet().
     */
    private static <B extends AdRequest.Builder> B withCustomTargeting(B builder, Map<String, String> customTargeting) {
        for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
            builder.addCustomTargeting(entry.getKey(), entry.getValue());
        }
        return builder;
    }
}
