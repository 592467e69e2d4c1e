package io.pelradex.sdk.ads;

import java.util.ArrayList;
import java.util.List;

import io.pelradex.sdk.models.ads.PriorityAdConfig;

/** What every ad network's manager shares: the priority configs the game handed in. */
public abstract class BaseAdManagerImplementation {

    private volatile List<PriorityAdConfig> priorityAdConfigs = new ArrayList<>();

    public void setPriorityAdConfigs(List<PriorityAdConfig> priorityAdConfigs) {
        this.priorityAdConfigs = priorityAdConfigs;
    }

    /** The first config of the ad type, in list order, that has fill and impressions left, else null. */
    public PriorityAdConfig getPriorityAdConfig(String adType) {
        for (PriorityAdConfig priorityAdConfig : priorityAdConfigs) {
            if (priorityAdConfig.getAdType().equals(adType) && priorityAdConfig.hasFill() && priorityAdConfig.getImpressions() > 0) {
                return priorityAdConfig;
            }
        }
        return null;
    }

    /** Gives every config of the ad type its fill back. */
    public void resetPriorityAdConfigsFillSettings(String adType) {
        for (PriorityAdConfig priorityAdConfig : priorityAdConfigs) {
            if (priorityAdConfig.getAdType().equals(adType)) {
                priorityAdConfig.setHasFill(true);
            }
        }
    }
}
