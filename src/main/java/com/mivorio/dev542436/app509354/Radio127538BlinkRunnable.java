package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run toggles timeCurrent between visible and invisible and flips showTimeNext; a null view
 * leaves showTimeNext unchanged.
 */
final class Radio127538BlinkRunnable
    implements Runnable
{

    Radio127538BlinkRunnable(Radio127538 radio_127538)
    {
        radio = radio_127538;
    }

    public final void run()
    {
        if(radio.timeCurrent != null)
        {
            if(radio.showTimeNext)
                radio.timeCurrent.setVisibility(View.VISIBLE);
            else
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            radio.showTimeNext = !radio.showTimeNext;
        }
    }

    private final Radio127538 radio;
}
