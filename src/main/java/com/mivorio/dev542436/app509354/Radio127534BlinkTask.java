/*
 * Toggles the activity's timeCurrentView between visible and invisible on each run, so posting it
 * repeatedly makes the time blink.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class Radio127534BlinkTask implements Runnable
{
	final Radio127534 radio;
	
	Radio127534BlinkTask(Radio127534 radio)
	{
		this.radio = radio;
	}

 	@Override
    public final void run()
     {
         if (radio.timeCurrentView != null)
         {
             if (radio.showTimeNext)
                 radio.timeCurrentView.setVisibility(View.VISIBLE);
             else
                 radio.timeCurrentView.setVisibility(View.INVISIBLE);
             // The flag flips only while the view exists, so the next run applies the opposite
             // state.
             radio.showTimeNext = !radio.showTimeNext;
         }
     }
}
