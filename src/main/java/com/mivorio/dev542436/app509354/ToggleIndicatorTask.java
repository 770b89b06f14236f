/*
 * Flips timeCurrent between visible and invisible on each run, using showTimeNext to choose the
 * state, so repeated runs make the time blink.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class ToggleIndicatorTask implements Runnable {
	final Radio127520 radio;
	ToggleIndicatorTask(Radio127520 activity) {
		radio = activity;
	}
	@Override
	public final void run() {
    	if (radio.timeCurrent != null) {
    		if (radio.showTimeNext) {
    			radio.timeCurrent.setVisibility(View.VISIBLE);
    		} else {
    			radio.timeCurrent.setVisibility(View.INVISIBLE);
    		}
    		// The flag flips only after it is used, so runs alternate: true shows, then false
    		// hides. A null view leaves the flag unchanged.
    		radio.showTimeNext = !radio.showTimeNext;
    	}
	}
}
