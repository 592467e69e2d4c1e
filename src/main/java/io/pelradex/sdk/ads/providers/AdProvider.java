package io.pelradex.sdk.ads.providers;

/** The providers whose ads Pelradex ads serves. */
public enum AdProvider {
    IMPROVE_DIGITAL
}
