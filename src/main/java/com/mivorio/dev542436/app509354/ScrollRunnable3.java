/*
 * Restores the saved vertical track-info scroll position, read from the screen when the runnable
 * runs rather than when it is built.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
	final Radio127499 radio;
	final ScrollView scrollView;

	ScrollRunnable3(Radio127499 radio, ScrollView sv) {
		this.radio = radio;
		this.scrollView = sv;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
