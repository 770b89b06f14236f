/*
 * A runnable, posted once the dialog is laid out, that restores the track info scroll offset. It
 * scrolls to radio.trackInfoScrollY at the left edge, not to the end of the content.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

/**
 * Scrolls Radio127539's track info back to its saved vertical offset once the dialog is laid out.
 */
final class Radio127539ScrollToBottom implements Runnable {
	final Radio127539 radio;
	final ScrollView scrollView;

	Radio127539ScrollToBottom(Radio127539 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// trackInfoScrollY is read when run, not when built, so a change made after posting still
		// applies.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
