package io.pelradex.sdk.models.ads.admob;

/** The mediation networks the game set up for AdMob. The interstitial module takes it but reads none of it. */
public class AdMobMediationNetworks {
}
