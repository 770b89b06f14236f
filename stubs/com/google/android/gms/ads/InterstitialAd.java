// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads), which can't be had
// here: the type only, as the app just holds and clears a reference. It never shows an ad.
package com.google.android.gms.ads;

/**
 * This stub is empty, unlike the library class, which loads and shows ads.
 */
public final class InterstitialAd {
}
