/*
 * One priority ad source. Its identifying fields are fixed at construction, while the impression
 * count and the fill flag change as ads are shown and loads succeed or fail. Those two are
 * volatile, so a write on one thread is seen by reads on another. getPriorityAdConfig only picks a
 * config whose type matches, whose hasFill is true and whose impressions are above zero.
 */
package io.pelradex.sdk.models.ads;

/**
 * An ad source that is used before the default ad unit while it has impressions left and fill. The
 * network is "AdMob", "AdManager", "ImproveDigital" or another name.
 */
public class PriorityAdConfig {

    private final String adType;
    private final String network;
    private final String adUnitId;
    private final String videoPlacementId;
    private final String staticPlacementId;
    private volatile int impressions;
    /**
     * Starts true, so a new config can be picked until something clears it;
     * resetPriorityAdConfigsFillSettings sets it back to true for every config of the type.
     */
    private volatile boolean hasFill = true;

    public PriorityAdConfig(String adType, String network, String adUnitId, String videoPlacementId, String staticPlacementId, int impressions) {
        this.adType = adType;
        this.network = network;
        this.adUnitId = adUnitId;
        this.videoPlacementId = videoPlacementId;
        this.staticPlacementId = staticPlacementId;
        this.impressions = impressions;
    }

    public String getAdType() {
        return adType;
    }

    public String getNetwork() {
        return network;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getVideoPlacementId() {
        return videoPlacementId;
    }

    public String getStaticPlacementId() {
        return staticPlacementId;
    }

    public int getImpressions() {
        return impressions;
    }

    /**
     * No bound is kept here. The tests expect one shown ad to take the count from 1 to 0, after
     * which getPriorityAdConfig skips the config.
     */
    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    public boolean hasFill() {
        return hasFill;
    }

    public void setHasFill(boolean hasFill) {
        this.hasFill = hasFill;
    }
}
