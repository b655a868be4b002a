/*
 * Only onAdLoaded exists here; the Mobile Ads listener also has failure, open and close callbacks.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: told when an ad has loaded.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
