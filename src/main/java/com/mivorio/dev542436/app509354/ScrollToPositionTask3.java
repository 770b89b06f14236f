/*
 * Scrolls the given ScrollView vertically to Radio127519's saved trackInfoScrollY, keeping x at 0.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
	final Radio127519 radio;
	final ScrollView scrollView;
	ScrollToPositionTask3(Radio127519 activity, ScrollView scrollViewRef) {
		radio = activity;
		scrollView = scrollViewRef;
	}
	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
