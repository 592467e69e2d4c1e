/*
 * Loads one interstitial through the Google Mobile Ads SDK, either as an AdMob InterstitialAd or
 * an Ad Manager AdManagerInterstitialAd, then shows it, reporting each step through AdEvents and
 * the SDK's ad callbacks. initialise must run first: it stores the owning AdMobManager and builds
 * the load, full-screen and paid-event callbacks that every later load reuses. start then records
 * the default ad unit and targeting, enables the module and asks the manager for the first
 * request. request picks a priority config from the manager, or falls back to the default unit,
 * builds the request on the manager's handler, and loads on the UI thread unless an ad of that
 * network is already cached. show uses the same selected config to find the cached ad; a close or
 * a failed show clears the cache, resets conditionId and requests again, so the load and show
 * cycle repeats.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;
import java.util.UUID;

/**
 * Loads and shows interstitials through AdMob or Ad Manager, or hands off to Pelradex ads when the
 * selected priority config names ImproveDigital. At most one ad is cached per network. It is
 * cleared after it closes or fails to show, and then a new one is requested.
 */
public class AdMobInterstitial {

    //region Members

    private boolean isInterstitialModuleEnabled;
    /**
     * Set only by initialise and dereferenced by start, request, show and every callback, so
     * initialise has to run before any of them.
     */
    private AdMobManager adMobManager;
    /**
     * Built once in initialise and attached to each loaded ad of either network, so close, failure
     * and display are handled the same way for both.
     */
    private FullScreenContentCallback fullScreenContentCallback;
    /**
     * Attached to each loaded ad so that paid events on either network reach AdEvents.
     */
    private OnPaidEventListener interstitialPaidEventListener;
    /**
     * Passed to every Ad Manager load; its failure path delegates to interstitialAdLoadCallback.
     */
    private AdManagerInterstitialAdLoadCallback adManagerInterstitialAdLoadCallback;
    /**
     * Passed to every AdMob load and also reused as the shared failure handler for Ad Manager
     * loads.
     */
    private InterstitialAdLoadCallback interstitialAdLoadCallback;
    /**
     * Default ad unit set by start; loaded when the manager returns no priority config, and
     * reported in the display event for that case.
     */
    private String interstitialAdUnitId;
    /**
     * Replaced by a fresh random UUID on each request that gets past config selection, including
     * when a cached ad is reused; the ImproveDigital hand-off leaves it unchanged.
     */
    private String interstitialRequestId;
    /**
     * Cached AdMob ad; non-null means ready to show, and request skips a new AdMob load while it
     * is set.
     */
    private InterstitialAd interstitialAd;
    /**
     * Cached Ad Manager ad, the counterpart of interstitialAd; dismissal and show failure clear
     * both fields together.
     */
    private AdManagerInterstitialAd adManagerInterstitialAd;
    /**
     * Sent with every event; set from outside and reset to 0 after a close, a failed show, a load
     * failure with no priority config, or a show with nothing loaded.
     */
    private int conditionId;
    /**
     * Handed unchanged to both the AdMob and the Ad Manager request builders.
     */
    private Map<String, String> adMobInterstitialCustomTargeting;

    /**
     * Set true by either load callback and false when show finds nothing loaded; nothing in this
     * class reads it.
     */
    public boolean isInterstitialEnabled;

    //endregion

    //region Getters
    public AdManagerInterstitialAd getAdManagerInterstitialAd() {
        return adManagerInterstitialAd;
    }

    public int getConditionId() {
        return conditionId;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }

    public String getInterstitialRequestId() {
        return interstitialRequestId;
    }


    //endregion

    public void initialise(Context context, BaseAdManagerImplementation adManagerImplementation) {
        // The cast throws ClassCastException if the implementation is not an AdMobManager; nothing
        // here catches it.
        adMobManager = (AdMobManager) adManagerImplementation;

        interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdManager.getInstance().isFullScreenAdShowing = false;
                AdEvents.interstitialNotAvailable(context, conditionId);
                if (adMobManager.getSelectedInterstitialPriorityConfig() != null) {
                    LoggingUtil.d("Failed to load priority interstitial ad. Error: " + loadAdError.toString());
                    adMobManager.getSelectedInterstitialPriorityConfig().setHasFill(false);
                    adMobManager.requestAdMobInterstitial(context);
                } else {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                    conditionId = 0;
                }
            }

            @Override
            public void onAdLoaded(InterstitialAd loadedInterstitialAd) {
                // The shared callbacks are attached as soon as the ad is cached, so close, failure
                // and revenue are reported whichever path later shows it.
                interstitialAd = loadedInterstitialAd;
                interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                interstitialAd.setOnPaidEventListener(interstitialPaidEventListener);
                isInterstitialEnabled = true;
                AdEvents.interstitialAvailable(context, conditionId);
                // A successful fill makes the manager reset the fill settings of the interstitial
                // priority configs, clearing setHasFill(false) marks left by earlier failures.
                adMobManager.resetPriorityAdConfigsFillSettings("interstitial");
            }
        };

        adManagerInterstitialAdLoadCallback = new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Ad Manager load failures go through the AdMob callback's failure path, so both
                // networks share one retry and not-available logic.
                interstitialAdLoadCallback.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(AdManagerInterstitialAd loadedInterstitialAd) {
                // Cached in its own field; show only looks at this field when the selected
                // config's network is "AdManager".
                adManagerInterstitialAd = loadedInterstitialAd;
                adManagerInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                adManagerInterstitialAd.setOnPaidEventListener(interstitialPaidEventListener);
                isInterstitialEnabled = true;
                AdEvents.interstitialAvailable(context, conditionId);
                adMobManager.resetPriorityAdConfigsFillSettings("interstitial");
            }
        };

        fullScreenContentCallback = new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // Events and AdFinished are sent with the current conditionId before it is reset;
                // both cached ads are cleared (only one is set per show) and a new request is
                // started through the manager.
                AdManager.getInstance().isFullScreenAdShowing = false;
                AdEvents.interstitialDidClose(context, conditionId);
                PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "interstitial", "close");
                interstitialAd = null;
                adManagerInterstitialAd = null;
                conditionId = 0;
                adMobManager.requestAdMobInterstitial(context);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show is handled exactly like a dismissal, including reporting
                // AdFinished with reason "close", so the app sees the ad end either way.
                super.onAdFailedToShowFullScreenContent(adError);
                LoggingUtil.e("Ad failed to display with error: " + adError.toString());
                AdManager.getInstance().isFullScreenAdShowing = false;
                AdEvents.interstitialDidClose(context, conditionId);
                PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "interstitial", "close");
                interstitialAd = null;
                adManagerInterstitialAd = null;
                conditionId = 0;
                adMobManager.requestAdMobInterstitial(context);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.d("Robin", "Hello?");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // With no priority config, the default unit is reported with false; otherwise the
                // config's unit is reported with true and its impressions drop by one, for example
                // from 3 to 2.
                AdManager.getInstance().isFullScreenAdShowing = true;
                if (adMobManager.getSelectedInterstitialPriorityConfig() == null) {
                    LoggingUtil.d("Default interstitial displayed");
                    AdEvents.interstitialDidDisplay(context, conditionId, interstitialAdUnitId, false);
                } else {
                    LoggingUtil.d("Priority interstitial displayed");
                    AdEvents.interstitialDidDisplay(context, conditionId, adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId(), true);
                    adMobManager.getSelectedInterstitialPriorityConfig().setImpressions(adMobManager.getSelectedInterstitialPriorityConfig().getImpressions() - 1);
                }
            }

        };

        interstitialPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // The value is in micros, millionths of the currency unit, so 1500000 micros
                // stands for 1.5 of that currency.
                AdEvents.interstitialDidMonetize(context, adValue.getCurrencyCode(), adValue.getPrecisionType(), adValue.getValueMicros());
            }
        };
    }

    /**
     * Starts one load for the network chosen by the manager's current priority config; the result
     * arrives later through the load callbacks.
     */
    public void request(Context context) {
        // The module flag is only set by start, so before start every request is answered with
        // AdNotAvailable.
        if (!isInterstitialModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            return;
        }
        // No new request is made while a full-screen ad is showing; the app gets no callback in
        // this case.
        if (AdManager.getInstance().checkAdIsShowing("interstitial")) {
            LoggingUtil.d("Requesting an interstitial while one is already showing is not allowed");
            return;
        }
        Activity activity;
        try {
            // load and runOnUiThread need an Activity; a context of another type throws
            // ClassCastException here and is reported as not available.
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException ignored) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            LoggingUtil.e("Failed to request AdMob Interstitial. Context doesn't belong to an activity.");
            return;
        }

        try {
            // Config selection and request building run on the manager's handler; the outer catch
            // only covers failures while posting the task.
            adMobManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String adUnitToSend = null;
                        AdRequest adRequest = null;
                        AdManagerAdRequest adManagerAdRequest = null;
                        String displayNetwork = "";
                        boolean isPriority = false;

                        // The selection is stored on the manager so the load failure, display and
                        // show logic all read the same config that this request chose.
                        adMobManager.setSelectedInterstitialPriorityConfig(adMobManager.getPriorityAdConfig("interstitial"));
                        if (adMobManager.getSelectedInterstitialPriorityConfig() == null) {
                            LoggingUtil.d("No priority interstitial configuration found. Using default configuration");
                            adMobManager.setSelectedInterstitialPriorityConfig(null);
                            adUnitToSend = interstitialAdUnitId;
                            adRequest = adMobManager.getAdMobAdRequest(context, adMobInterstitialCustomTargeting);
                            displayNetwork = "AdMob";
                        } else {
                            // Networks are matched by exact string. A network matching none of the
                            // three leaves displayNetwork empty, so the UI step reports not
                            // available; a null network throws and lands in the catch below.
                            if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdMob")) {
                                LoggingUtil.d("Priority interstitial configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                                adUnitToSend = adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId();
                                adRequest = adMobManager.getAdMobAdRequest(context, adMobInterstitialCustomTargeting);
                                isPriority = true;
                                displayNetwork = "AdMob";
                            } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdManager")) {
                                LoggingUtil.d("Priority interstitial configuration found for AdManager. AdUnitId: " + adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                                adUnitToSend = adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId();
                                adManagerAdRequest = adMobManager.getAdManagerAdRequest(context, adMobInterstitialCustomTargeting);
                                isPriority = true;
                                displayNetwork = "AdManager";
                            } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("ImproveDigital")) {
                                LoggingUtil.d("Priority interstitial ad configuration found for Improve Digital. Placement Ids: " + adMobManager.getSelectedInterstitialPriorityConfig().getVideoPlacementId() + "-" + adMobManager.getSelectedInterstitialPriorityConfig().getStaticPlacementId());
                                // The request is handed off to Pelradex ads here. No request id is
                                // made and no requested event is sent from this class.
                                PelradexAdsManager.getInstance().requestPelradexAdsInterstitial(context, AdProvider.IMPROVE_DIGITAL, adMobManager.getSelectedInterstitialPriorityConfig().getVideoPlacementId(), adMobManager.getSelectedInterstitialPriorityConfig().getStaticPlacementId(), true, true);
                                return;
                            }
                        }

                        interstitialRequestId = UUID.randomUUID().toString();
                        // Copied into effectively final locals because the UI Runnable below
                        // captures them.
                        String finalAdUnitToSend = adUnitToSend;
                        AdRequest finalAdRequest = adRequest;
                        AdManagerAdRequest finalAdManagerAdRequest = adManagerAdRequest;
                        String finalDisplayNetwork = displayNetwork;
                        boolean finalIsPriority = isPriority;
                        // Load calls and the cache checks run on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (finalDisplayNetwork.equals("AdMob")) {
                                    // A cached AdMob ad is reused: availability is reported again
                                    // and no load or requested event is sent.
                                    if (interstitialAd == null) {
                                        AdEvents.interstitialRequested(context, conditionId, finalAdUnitToSend, finalIsPriority);
                                        InterstitialAd.load(context, finalAdUnitToSend, finalAdRequest, interstitialAdLoadCallback);
                                    } else {
                                        LoggingUtil.d("Pelradex Interstitial already loaded. Skipping new request. Will play cached interstitial.");
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                                        AdEvents.interstitialAvailable(context, conditionId);
                                    }
                                } else if (finalDisplayNetwork.equals("AdManager")) {
                                    // Only the Ad Manager cache is checked here; a cached AdMob ad
                                    // does not stop an Ad Manager load.
                                    if (adManagerInterstitialAd == null) {
                                        AdEvents.interstitialRequested(context, conditionId, finalAdUnitToSend, finalIsPriority);
                                        AdManagerInterstitialAd.load(context, finalAdUnitToSend, finalAdManagerAdRequest, adManagerInterstitialAdLoadCallback);
                                    } else {
                                        LoggingUtil.d("Pelradex Interstitial already loaded. Skipping new request. Will play cached interstitial.");
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                                        AdEvents.interstitialAvailable(context, conditionId);
                                    }
                                } else {
                                    // Reached when the selected config's network string is not
                                    // recognised.
                                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                                }
                            }
                        });

                    } catch (NoClassDefFoundError | Exception e) {
                        // Any exception or missing class inside the posted task is reported to the
                        // app as not available.
                        e.printStackTrace();
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                        LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
                    }
                }
            });
        } catch (NoClassDefFoundError | Exception e) {
            // Only failures while posting reach here, and the app gets no AdNotAvailable callback
            // for them.
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }

    /**
     * The value stays attached to every event until one of the reset paths sets it back to 0.
     */
    public void setConditionId(int conditionId) {
        this.conditionId = conditionId;
    }

    public void setInterstitialRequestId(String interstitialRequestId) {
        this.interstitialRequestId = interstitialRequestId;
    }

    /**
     * Shows the ad cached for the network of the config selected at the last request; if none is
     * cached it reports not available and starts a new request.
     */
    public void show(Context context) {
        if (!isInterstitialModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            return;
        }
        if (AdManager.getInstance().checkAdIsShowing("interstitial")) {
            LoggingUtil.d("Showing an interstitial while one is already showing is not allowed");
            return;
        }
        Activity activity;
        try {
            activity = (Activity) context;
            // Casting null to Activity does not throw, so null is turned into an exception here to
            // share the not-available path.
            if (activity == null) {
                throw new NullPointerException();
            }
        } catch (NullPointerException | ClassCastException ignored) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            LoggingUtil.e("Failed to show AdMob Interstitial. Context doesn't belong to an activity.");
            return;
        }

        // The availability check and the show run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    boolean isAvailable = false;
                    String network = "";
                    // Availability follows the selected config, not whichever ad is cached: with
                    // "AdManager" selected, a cached AdMob ad is ignored and the not-available
                    // path runs.
                    if (adMobManager.getSelectedInterstitialPriorityConfig() == null) {
                        if (interstitialAd != null) {
                            isAvailable = true;
                            network = "AdMob";
                        }
                    } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdMob")) {
                        if (interstitialAd != null) {
                            isAvailable = true;
                            network = "AdMob";
                        }
                    } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdManager")) {
                        if (adManagerInterstitialAd != null) {
                            isAvailable = true;
                            network = "AdManager";
                        }
                    } else {
                        // ImproveDigital ads are shown by Pelradex ads. If none is loaded,
                        // isAvailable stays false and the not-available branch runs.
                        if (PelradexAdsManager.getInstance().getPelradexAdsInterstitial().getInterstitialAd() != null) {
                            // Only the ImproveDigital network is handed to Pelradex ads; any other
                            // unrecognised network falls through with isAvailable false.
                            if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("ImproveDigital")) {
                                PelradexAdsManager.getInstance().showPelradexAdsInterstitial(context);
                                return;
                            }
                        }
                    }
                    if (isAvailable) {
                        LoggingUtil.d("Opening AdMob Interstitial Activity");
                        // The flag is set before the ad opens, so a second show or request made in
                        // the meantime returns early.
                        AdManager.getInstance().isFullScreenAdShowing = true;
                        // Ads whose response names this one mediation adapter class are shown
                        // directly on the current activity; all others are shown from
                        // AdMobAdActivity.
                        if (interstitialAd != null && interstitialAd.getResponseInfo() != null && interstitialAd.getResponseInfo().getMediationAdapterClassName() != null && interstitialAd.getResponseInfo().getMediationAdapterClassName().equals("com.google.ads.mediation.unity.UnityAdapter")) {
                            interstitialAd.show(activity);
                        } else {
                            // The extras tell AdMobAdActivity the ad type and which network's
                            // cached ad to show, "AdMob" or "AdManager"; AdStart is sent only on
                            // this path.
                            PelradexSDK.getInstance(context).isShowingChildActivity = true;
                            Intent admobActivity = new Intent(context, AdMobAdActivity.class);
                            admobActivity.putExtra("adType", "interstitial");
                            admobActivity.putExtra("adProvider", network);
                            admobActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PelradexSDK.getInstance(context).getAdCallbacks().AdStart("interstitial");
                            context.startActivity(admobActivity);
                        }
                    } else {
                        LoggingUtil.d("No interstitial ad loaded. Stopping current show.");
                        // With nothing loaded, the selected config is marked as having no fill and
                        // request runs at once, so a later show may find an ad.
                        isInterstitialEnabled = false;
                        AdEvents.interstitialNotAvailable(context, conditionId);
                        conditionId = 0;
                        if (adMobManager.getSelectedInterstitialPriorityConfig() != null) {
                            adMobManager.getSelectedInterstitialPriorityConfig().setHasFill(false);
                        }
                        request(context);
                    }

                } catch (Exception e) {
                    // Any exception while showing is reported as not available and not displayed,
                    // using the current conditionId, which is not reset here.
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                    AdEvents.interstitialDidNotDisplay(context, conditionId);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Records the default unit and targeting, enables the module and starts the first load through
     * the manager; if initialise has not run, the null manager throws and the error is only
     * logged.
     */
    public void start(Context context, String interstitialAdUnitId, Map<String, String> adMobInterstitialCustomTargeting, AdMobMediationNetworks admobMediation) {
        try {
            this.interstitialAdUnitId = interstitialAdUnitId;
            isInterstitialModuleEnabled = true;
            this.adMobInterstitialCustomTargeting = adMobInterstitialCustomTargeting;

            adMobManager.requestAdMobInterstitial(context);
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }
}
