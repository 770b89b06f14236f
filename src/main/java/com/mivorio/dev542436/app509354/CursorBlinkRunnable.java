/*
 * Each run shows or hides the activity's current-time view according to showTimeNext, then inverts
 * that flag. Successive runs therefore alternate between visible and invisible.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class CursorBlinkRunnable
    implements Runnable
{

    final Radio127526 radio;


    CursorBlinkRunnable(Radio127526 radio127526)
    {
        radio = radio127526;
    }

    // Blinks the time view by toggling its visibility on each run.
    @Override
    public final void run()
    {
        // With no time view, nothing changes, not even the flag.
        if(radio.timeCurrent != null)
        {
            if(radio.showTimeNext)
                radio.timeCurrent.setVisibility(View.VISIBLE);
            else
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            boolean flipped;
            if(!radio.showTimeNext)
                flipped = true;
            else
                flipped = false;
            radio.showTimeNext = flipped;
        }
    }
}
