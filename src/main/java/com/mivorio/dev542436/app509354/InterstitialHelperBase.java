/*
 * Static, process-wide ad state shared by every screen rather than held per instance.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;

/**
 * What waits while an interstitial ad is up: the context to resume playback with, whether to play
 * once the ad closes (playIfPaused), and the item to play (pendingItem) or a plain resume
 * (pendingPlay). InterstitialAdListener acts on it when the ad closes. Ads are never shown in this
 * build, so nothing waits here.
 */
class InterstitialHelperBase
{
	static Context appContext;
	static boolean playIfPaused;
	static boolean pendingPlay;
	static AudioItem pendingItem;

	/** The ad is gone: playback no longer waits for it. */
	static void resetAdState(Context context)
	{
		// Only playIfPaused is cleared; pendingPlay and pendingItem keep their values, and the
		// context is not read.
		playIfPaused = false;
	}
}
