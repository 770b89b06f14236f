/*
 * Turns whole seconds into a clock string, using Locale.US so the digits are ASCII whatever the
 * device locale.
 */
package com.mivorio.dev542436.app509354;

import java.util.Locale;

/**
 * Formats a playback position in seconds as the screens show it: "m:ss", or "h:mm:ss" from one
 * hour on. For example 75 gives "1:15" and 3725 gives "1:02:05".
 */
final class TimeFormatter {
	private TimeFormatter() {
	}

	static String format(int seconds) {
		int hours = seconds / 3600;
		// Minutes wrap at 60 because hours take the rest: for 3725, 3725 / 60 is 62, and 62 % 60
		// leaves 2.
		int minutes = seconds / 60 % 60;
		int secs = seconds % 60;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		return String.format(Locale.US, "%d:%02d", minutes, secs);
	}
}
