/*
 * Holds the activity and the scroll view to move. It reads trackInfoScrollY only when it runs, so
 * any change to that field made before the posted run executes is applied.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

/**
 * Scrolls Radio127535's track info back to its saved vertical offset once the dialog is laid out.
 */
final class Radio127535ScrollPositionRestorer implements Runnable {
	final Radio127535 radio;
	final ScrollView scrollView;

	Radio127535ScrollPositionRestorer(Radio127535 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
