/*
 * Radio127507's scroll restore; the offset is read from trackInfoScrollY when it runs.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

/** Scrolls the track info back to its saved vertical offset. */
final class RadioScrollRestorer implements Runnable {
	final Radio127507 radio;
	final ScrollView scrollView;

	RadioScrollRestorer(Radio127507 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// x is kept at 0; only the vertical offset is restored.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
