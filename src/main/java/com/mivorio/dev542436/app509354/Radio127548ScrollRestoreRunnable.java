/*
 * Reads trackInfoScrollY when it runs, not when it is built, so the offset current at run time is
 * used.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

/** Scrolls Radio127548's track info back to where it was before the screen was recreated. */
final class Radio127548ScrollRestoreRunnable implements Runnable {
	final Radio127548 radio;
	final ScrollView scrollView;

	Radio127548ScrollRestoreRunnable(Radio127548 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Only the vertical offset is restored; x stays 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
