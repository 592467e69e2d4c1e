/*
 * Plays one interstitial through its life as a game would: it installs callbacks that print what
 * the game is told, starts the module with a default unit and targeting, then requests, shows and
 * closes an ad. Under Robolectric, posted work runs only when a looper is idled, so each step is
 * followed by idling the manager's looper and then the main looper. ShadowLog.stream sends the
 * module's log lines to standard output alongside the game's lines.
 */
package io.pelradex.sdk.ads.admob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's side of one interstitial, played under Robolectric. It prints what the game hears and
 * the module's log. Run it with: mvn -B -q test -Dtest=AdMobInterstitialExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobInterstitialExample {

    @Test
    public void showOneInterstitial() {
        ShadowLog.stream = System.out;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PelradexSDK.getInstance(game).setAdCallbacks(new AdCallbacks() {
            public void AdAvailable(String adType) {
                System.out.println("game hears AdAvailable(" + adType + ")");
            }

            public void AdNotAvailable(String adType) {
                System.out.println("game hears AdNotAvailable(" + adType + ")");
            }

            public void AdStart(String adType) {
                System.out.println("game hears AdStart(" + adType + ")");
            }

            public void AdFinished(String network, String adType, String result) {
                System.out.println("game hears AdFinished(" + network + ", " + adType + ", " + result + ")");
            }
        });

        AdMobManager manager = AdMobManager.getInstance();
        AdMobInterstitial interstitial = manager.getAdMobInterstitial();
        interstitial.initialise(game, manager);
        interstitial.start(game, "example-interstitial-unit", Collections.singletonMap("level", "3"), new AdMobMediationNetworks());
        runLoopers(manager);

        // Set before the request so that the request and availability events carry id 42.
        interstitial.setConditionId(42);
        interstitial.request(game);
        runLoopers(manager);
        interstitial.show(game);
        // Under Robolectric, show() only records the started intent, so the ad activity is built
        // from that intent here, and its onCreate shows the cached ad.
        Robolectric.buildActivity(AdMobAdActivity.class, shadowOf(game).getNextStartedActivity()).create();

        System.out.println("the person closes the ad");
        // Calls the cached ad's dismiss callback directly to stand for the close; the idling that
        // follows runs the close handling.
        interstitial.getInterstitialAd().getFullScreenContentCallback().onAdDismissedFullScreenContent();
        runLoopers(manager);
    }

    private static void runLoopers(AdMobManager manager) {
        shadowOf(manager.getHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
