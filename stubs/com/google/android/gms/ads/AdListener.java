// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), which can't be had here:
// just the callbacks the app overrides. No ad is ever loaded or shown, so none of them is called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
