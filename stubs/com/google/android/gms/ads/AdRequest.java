// Stand-in for the Google Mobile Ads SDK's AdRequest: an ad service that no registry here serves.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AdRequest {

    private final Map<String, String> customTargeting;

    protected AdRequest(Builder builder) {
        customTargeting = Collections.unmodifiableMap(new HashMap<>(builder.customTargeting));
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    public static class Builder {

        private final Map<String, String> customTargeting = new HashMap<>();

        /**
         * The stub puts custom targeting here; the real SDK offers it only on
         * AdManagerAdRequest.Builder.
         */
        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
