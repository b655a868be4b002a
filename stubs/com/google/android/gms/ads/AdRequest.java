/*
 * The real Builder also takes targeting settings; this one builds an empty request.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request, which carries nothing here.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
