/*
 * Scrolls the given view to x 0 and the radio's trackInfoScrollY, read when the runnable runs
 * rather than when it is built.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollToBottomRunnable2 implements Runnable {
		private final Radio127501 radio;
		private final ScrollView scrollView;

		ScrollToBottomRunnable2(Radio127501 radio, ScrollView scrollView) {
			this.radio = radio;
			this.scrollView = scrollView;
		}

		@Override
		public void run() {
			scrollView.scrollTo(0, radio.trackInfoScrollY);
		}
	}
