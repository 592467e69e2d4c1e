/*
 * Checks the interstitial flow under Robolectric by recording the game's callbacks in heard and
 * reading analytics events back from the SDK's log tag. The manager and its interstitial are
 * singletons, so setUp empties the priority configs, restarts the module and dismisses any ad left
 * cached, then clears heard and the log, so each test starts with nothing loaded. Work posted to
 * the manager's looper or the main looper runs only inside idle(), so assertions about loads and
 * closes come after it. InterstitialAd.mediationAdapterClassName is a static field the tests set
 * to choose the mediation adapter that loaded ads report.
 */
package io.pelradex.sdk.ads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.models.ads.PriorityAdConfig;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdMobInterstitialTest {

    /**
     * Each callback the game receives, as strings such as "AdStart interstitial", in the order
     * received.
     */
    private final List<String> heard = new ArrayList<>();
    private final Map<String, String> targeting = Collections.singletonMap("level", "3");
    private AdMobManager manager;
    private AdMobInterstitial interstitial;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PelradexSDK.getInstance(activity).setAdCallbacks(new AdCallbacks() {
            public void AdAvailable(String adType) {
                heard.add("AdAvailable " + adType);
            }

            public void AdNotAvailable(String adType) {
                heard.add("AdNotAvailable " + adType);
            }

            public void AdStart(String adType) {
                heard.add("AdStart " + adType);
            }

            public void AdFinished(String network, String adType, String result) {
                heard.add("AdFinished " + network + " " + adType + " " + result);
            }
        });
        manager = AdMobManager.getInstance();
        // A fresh empty list, so priority configs set by an earlier test are not picked here.
        manager.setPriorityAdConfigs(new ArrayList<>());
        interstitial = manager.getAdMobInterstitial();
        interstitial.initialise(activity, manager);
        // The singletons outlive a test. An ad an earlier test left is closed, and the empty
        // default unit then loads nothing.
        interstitial.start(activity, "", targeting, null);
        idle();
        // The AdMob ad is checked first and the Ad Manager ad only when there is none, so at most
        // one cached ad is dismissed.
        InterstitialAd cached = interstitial.getInterstitialAd() != null ? interstitial.getInterstitialAd() : interstitial.getAdManagerInterstitialAd();
        if (cached != null) {
            cached.getFullScreenContentCallback().onAdDismissedFullScreenContent();
            idle();
        }
        heard.clear();
        ShadowLog.clear();
    }

    private void idle() {
        // Three rounds let work that one looper posts to the other, and any replies to it, finish
        // before the assertions; a single round could leave a posted step pending.
        for (int i = 0; i < 3; i++) {
            shadowOf(manager.getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LoggingUtil.TAG)) {
            // Only lines written by AdEvents.send start with "event ", and the prefix is cut off
            // so expected strings read like "interstitialAvailable conditionId=7".
            if (item.msg.startsWith("event ")) {
                events.add(item.msg.substring("event ".length()));
            }
        }
        return events;
    }

    private void startDefault() {
        interstitial.start(activity, "default-unit", targeting, null);
        idle();
        // Clears what the first load produced, so each test sees only the output of its own steps.
        heard.clear();
        ShadowLog.clear();
    }

    private void openAdActivity(String adProvider) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The ad activity picks its ad from the adProvider extra: "AdManager" selects the Ad
        // Manager ad, and any other value selects the AdMob ad.
        assertEquals("interstitial", intent.getStringExtra("adType"));
        assertEquals(adProvider, intent.getStringExtra("adProvider"));
        Robolectric.buildActivity(AdMobAdActivity.class, intent).create();
    }

    @Test
    public void startLoadsTheDefaultUnitWithTheTargeting() {
        // Set false first, to show that start switches the interstitial on.
        interstitial.isInterstitialEnabled = false;
        interstitial.setConditionId(7);
        interstitial.start(activity, "default-unit", targeting, null);
        idle();

        // With no priority configs, start makes one request for the default unit with isPriority
        // false, and the load succeeds, so the id 7 set before start appears on both events.
        assertEquals(List.of("interstitialRequested conditionId=7 adUnitId=default-unit isPriority=false",
                "interstitialAvailable conditionId=7"), events());
        assertEquals("default-unit", interstitial.getInterstitialAd().getAdUnitId());
        assertTrue(interstitial.isInterstitialEnabled);
        // Checks that every entry of the targeting map reaches the built request.
        assertEquals(targeting, manager.getAdMobAdRequest(activity, targeting).getCustomTargeting());
    }

    @Test
    public void requestReusesTheCachedAdAndIsRefusedBeforeStartOrWithoutAnActivity() {
        startDefault();
        InterstitialAd cached = interstitial.getInterstitialAd();

        // A request while an ad is cached loads nothing new: the same object stays and only an
        // availability event is logged.
        interstitial.request(activity);
        idle();
        assertSame(cached, interstitial.getInterstitialAd());
        assertEquals(List.of("interstitialAvailable conditionId=0"), events());

        // A module that was never started, and a request made with the application context instead
        // of an Activity, are each answered with AdNotAvailable; the first entry in heard comes
        // from the request above.
        new AdMobInterstitial().request(activity);
        interstitial.request(activity.getApplicationContext());
        idle();
        assertEquals(List.of("AdAvailable interstitial", "AdNotAvailable interstitial", "AdNotAvailable interstitial"), heard);
    }

    @Test
    public void showOpensAdMobAdActivityWhichShowsTheAdAndNothingElseRunsWhileItShows() {
        startDefault();
        interstitial.setConditionId(4);

        // The game hears AdStart from show itself, before the ad activity opens.
        interstitial.show(activity);
        assertEquals(List.of("AdStart interstitial"), heard);
        openAdActivity("AdMob");
        assertEquals(List.of("interstitialDidDisplay conditionId=4 adUnitId=default-unit isPriority=false"), events());

        // While the first ad is on screen, a further request and show give no callback, start no
        // activity and log no event.
        interstitial.request(activity);
        interstitial.show(activity);
        idle();
        assertEquals(List.of("AdStart interstitial"), heard);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, events().size());
    }

    @Test
    public void unityMediatedAdShowsDirectlyOnTheActivity() {
        // Loads made here report the Unity adapter. The finally restores the AdMob adapter, so
        // later tests are unaffected even if startDefault throws.
        InterstitialAd.mediationAdapterClassName = "com.google.ads.mediation.unity.UnityAdapter";
        try {
            startDefault();
        } finally {
            InterstitialAd.mediationAdapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";
        }

        // For a Unity-mediated ad, show starts no activity and sends no AdStart, yet the display
        // event is still logged.
        interstitial.show(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(heard.isEmpty());
        assertEquals(List.of("interstitialDidDisplay conditionId=0 adUnitId=default-unit isPriority=false"), events());
    }

    @Test
    public void closeAndFailureToShowReportTheCloseAndLoadTheNextAd() {
        startDefault();
        interstitial.setConditionId(5);
        InterstitialAd first = interstitial.getInterstitialAd();
        interstitial.show(activity);
        openAdActivity("AdMob");
        heard.clear();
        ShadowLog.clear();

        // Closing tells the game AdFinished with the result close and logs the close under the
        // showing id 5. A fresh default-unit load follows with the id back at 0.
        first.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        idle();
        assertEquals(List.of("AdFinished AdMob interstitial close"), heard);
        assertEquals(List.of("interstitialDidClose conditionId=5",
                "interstitialRequested conditionId=0 adUnitId=default-unit isPriority=false",
                "interstitialAvailable conditionId=0"), events());
        InterstitialAd second = interstitial.getInterstitialAd();
        assertNotSame(first, second);

        interstitial.setConditionId(9);
        // A failure to show reaches the game as a close as well, and it also resets the id from 9
        // to 0 and loads a new ad.
        second.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError(0, "Internal error", "com.google.android.gms.ads"));
        idle();
        assertEquals(List.of("AdFinished AdMob interstitial close", "AdFinished AdMob interstitial close"), heard);
        assertEquals(0, interstitial.getConditionId());
        assertNotSame(second, interstitial.getInterstitialAd());
    }

    @Test
    public void showWithNothingLoadedReportsNotAvailableAndRequestsAgain() {
        interstitial.setConditionId(6);
        // With nothing cached, show logs not available under id 6, resets the id to 0 and requests
        // again. That request also fails because setUp left the default unit empty.
        interstitial.show(activity);
        idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, interstitial.getConditionId());
        assertEquals(List.of("interstitialNotAvailable conditionId=6",
                "interstitialRequested conditionId=0 adUnitId= isPriority=false",
                "interstitialNotAvailable conditionId=0"), events());
    }

    @Test
    public void failedLoadOnTheDefaultUnitTellsTheGame() {
        interstitial.setConditionId(8);
        // A failed load on the default unit is passed to the game as AdNotAvailable, and the id is
        // reset after the failure. A failed priority load, tested below, is not passed to the
        // game.
        interstitial.request(activity);
        idle();

        assertEquals(List.of("AdNotAvailable interstitial"), heard);
        assertEquals(List.of("interstitialRequested conditionId=8 adUnitId= isPriority=false",
                "interstitialNotAvailable conditionId=8"), events());
        assertEquals(0, interstitial.getConditionId());
    }

    @Test
    public void paidEventReportsCurrencyPrecisionAndMicros() {
        startDefault();
        // Precision 3, USD and 1500000 micros reach the event unchanged; the value is not
        // converted to 1.5.
        interstitial.getInterstitialAd().getOnPaidEventListener().onPaidEvent(new AdValue(3, "USD", 1500000));

        assertEquals(List.of("interstitialDidMonetize currencyCode=USD precisionType=3 valueMicros=1500000"), events());
    }

    @Test
    public void priorityConfigsOfTheTypeAreUsedWhileImpressionsRemain() {
        PriorityAdConfig adMob = new PriorityAdConfig("interstitial", "AdMob", "admob-unit", null, null, 1);
        PriorityAdConfig adManager = new PriorityAdConfig("interstitial", "AdManager", "admanager-unit", null, null, 1);
        // The rewarded config is first in the list but is skipped for its type, and each
        // interstitial config starts with one impression.
        manager.setPriorityAdConfigs(List.of(new PriorityAdConfig("rewarded", "AdMob", "rewarded-unit", null, null, 1), adMob, adManager));
        startDefault();
        assertEquals("admob-unit", interstitial.getInterstitialAd().getAdUnitId());

        interstitial.show(activity);
        openAdActivity("AdMob");
        // The shown ad took the AdMob config's one impression, 1 to 0, so the next load takes the
        // Ad Manager config, the next in list order, and caches its ad in the separate Ad Manager
        // slot.
        assertEquals(0, adMob.getImpressions());
        interstitial.getInterstitialAd().getFullScreenContentCallback().onAdDismissedFullScreenContent();
        idle();
        assertEquals("admanager-unit", interstitial.getAdManagerInterstitialAd().getAdUnitId());

        interstitial.show(activity);
        openAdActivity("AdManager");
        assertEquals(0, adManager.getImpressions());
        interstitial.getAdManagerInterstitialAd().getFullScreenContentCallback().onAdDismissedFullScreenContent();
        idle();
        // With both configs at zero impressions, the default unit loads and the selected config is
        // cleared to null.
        assertEquals("default-unit", interstitial.getInterstitialAd().getAdUnitId());
        assertNull(manager.getSelectedInterstitialPriorityConfig());
        assertEquals(List.of("interstitialDidDisplay conditionId=0 adUnitId=admob-unit isPriority=true",
                "interstitialDidClose conditionId=0",
                "interstitialRequested conditionId=0 adUnitId=admanager-unit isPriority=true",
                "interstitialAvailable conditionId=0",
                "interstitialDidDisplay conditionId=0 adUnitId=admanager-unit isPriority=true",
                "interstitialDidClose conditionId=0",
                "interstitialRequested conditionId=0 adUnitId=default-unit isPriority=false",
                "interstitialAvailable conditionId=0"), events());
    }

    @Test
    public void failedLoadOnAPriorityConfigFallsBackAndAFillGivesTheFillBack() {
        // An empty unit id makes this Ad Manager config's load fail.
        PriorityAdConfig noFill = new PriorityAdConfig("interstitial", "AdManager", "", null, null, 5);
        manager.setPriorityAdConfigs(List.of(noFill));
        interstitial.start(activity, "default-unit", targeting, null);
        idle();

        // The failed priority load is not reported to the game. The module falls back to the
        // default unit, and that unit's successful load gives the config its fill back.
        assertTrue(heard.isEmpty());
        assertEquals("default-unit", interstitial.getInterstitialAd().getAdUnitId());
        assertTrue(noFill.hasFill());
        assertEquals(List.of("interstitialRequested conditionId=0 adUnitId= isPriority=true",
                "interstitialNotAvailable conditionId=0",
                "interstitialRequested conditionId=0 adUnitId=default-unit isPriority=false",
                "interstitialAvailable conditionId=0"), events());
    }

    @Test
    public void improveDigitalConfigIsHandedToPelradexAds() {
        // This config carries placement ids instead of an ad unit. The video placement id is what
        // Pelradex ads receives, and no event is logged for it.
        manager.setPriorityAdConfigs(List.of(new PriorityAdConfig("interstitial", "ImproveDigital", null, "video-1", "static-1", 3)));
        interstitial.start(activity, "default-unit", targeting, null);
        idle();
        assertEquals("video-1", PelradexAdsManager.getInstance().getPelradexAdsInterstitial().getInterstitialAd());
        assertTrue(events().isEmpty());

        interstitial.show(activity);
        // Showing hands off to Pelradex ads, and the game hears the start and then a close under
        // the network name ImproveDigital.
        assertEquals(List.of("AdStart interstitial", "AdFinished ImproveDigital interstitial close"), heard);

        // Pelradex ads holds no ad now: the config loses its fill and the default unit loads.
        interstitial.show(activity);
        idle();
        assertEquals(List.of("interstitialNotAvailable conditionId=0",
                "interstitialRequested conditionId=0 adUnitId=default-unit isPriority=false",
                "interstitialAvailable conditionId=0"), events());
    }

    @Test
    public void configOfAnotherNetworkIsNotAvailable() {
        // A network other than AdMob, AdManager or ImproveDigital is not loaded: the game hears
        // AdNotAvailable and no request event is logged.
        manager.setPriorityAdConfigs(List.of(new PriorityAdConfig("interstitial", "OtherNetwork", "other-unit", null, null, 2)));
        interstitial.request(activity);
        idle();

        assertEquals(List.of("AdNotAvailable interstitial"), heard);
        assertTrue(events().isEmpty());
    }
}
