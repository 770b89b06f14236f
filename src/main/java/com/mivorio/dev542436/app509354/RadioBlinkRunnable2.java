package com.mivorio.dev542436.app509354;

import android.view.View;

final class RadioBlinkRunnable2 implements Runnable {
	final Radio127531 radio;
	
	RadioBlinkRunnable2(Radio127531 radio) {
		this.radio = radio;
	}

    @Override
    public final void run() {
    	if (radio.currentTimeView != null) {
    		if (radio.showTimeNext) 
    			radio.currentTimeView.setVisibility(View.VISIBLE);
    		else
    			radio.currentTimeView.setVisibility(View.INVISIBLE);
    		// Each run flips showTimeNext, so repeated posts make the time view blink.
    		radio.showTimeNext = !radio.showTimeNext;
    	}
    }
}
