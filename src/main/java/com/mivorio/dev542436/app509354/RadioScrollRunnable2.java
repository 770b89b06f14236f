/*
 * Restores the track-info scroller to the vertical offset saved in radio.scrollY, with the
 * horizontal offset forced to 0.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class RadioScrollRunnable2 implements Runnable {

	final Radio127530 radio;
	final ScrollView scroller;
	
	RadioScrollRunnable2(Radio127530 radio, ScrollView scroller) {
		this.radio = radio;
		this.scroller = scroller;
	}

    @Override
    public final void run() {
    	this.scroller.scrollTo(0, radio.scrollY);
    }

}
