/*
 * Toggles the activity's current-time view between visible and invisible on each run, so posting
 * it repeatedly makes the time blink.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class Radio127533BlinkTask implements Runnable
{
	final Radio127533 radio;
	
	Radio127533BlinkTask(Radio127533 radio)
	{
		this.radio = radio;
	}

 	@Override
    public final void run()
     {
         if (radio.currentTimeView != null)
         {
             if (radio.showTimeNext)
                 radio.currentTimeView.setVisibility(View.VISIBLE);
             else
                 radio.currentTimeView.setVisibility(View.INVISIBLE);
             // The flag flips only while the view exists, so the next run applies the opposite
             // state.
             radio.showTimeNext = !radio.showTimeNext;
         }
     }
}
