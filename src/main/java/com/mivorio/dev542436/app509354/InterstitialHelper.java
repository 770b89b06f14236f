/*
 * Couples an interstitial with its loading dialog and a continuation that runs the same way
 * whether the ad closes or fails to load.
 */
package com.mivorio.dev542436.app509354;

import android.app.Dialog;

import com.google.android.gms.ads.InterstitialAd;

/**
 * One interstitial ad on its way: the ad, the progress dialog shown while it loads, and what the
 * screen goes on with once the ad is closed or could not be loaded.
 */
final class InterstitialHelper
{
	InterstitialAd interstitialAd;
	private Dialog progress;
	private final Runnable then;

	InterstitialHelper(Dialog progress, Runnable then)
	{
		this.progress = progress;
		this.then = then;
	}

	void hideProgress()
	{
		if (progress != null) {
			progress.dismiss();
			// Nulled so later calls do nothing and the dialog is dismissed only once.
			progress = null;
		}
	}

	void onAdDismissed()
	{
		then.run();
	}

	void onLoadFailed()
	{
		then.run();
	}
}
