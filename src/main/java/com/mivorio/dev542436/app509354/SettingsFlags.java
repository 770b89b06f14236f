/*
 * Fixed answers, not stored preferences: each method returns a constant.
 */
package com.mivorio.dev542436.app509354;

/**
 * The cache settings the screens' cache sync passes read (the app has no screen for them).
 */
final class SettingsFlags {
	/**
	 * Static-only; it is never created.
	 */
	private SettingsFlags() {
	}

	/** A finished download that is still in use keeps its cached flag. */
	static boolean isKeepCached() {
		return true;
	}

	/** The sync pass leaves queued downloads to the cache service instead of starting them. */
	static boolean isDownloadEnabled() {
		return false;
	}
}
