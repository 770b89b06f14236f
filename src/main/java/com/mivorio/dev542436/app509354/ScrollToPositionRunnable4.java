/*
 * Moves the held ScrollView to x 0 and Radio127525's trackInfoScrollY. The value is taken at run
 * time, so later changes to it apply.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4
    implements Runnable
{

    final Radio127525 radio;
    final ScrollView scrollView;


    ScrollToPositionRunnable4(Radio127525 radio127525, ScrollView scrollview)
    {
        radio = radio127525;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
