/*
 * Scrolls the given ScrollView to the saved vertical offset. trackInfoScrollY is read when run
 * rather than when built, so the latest value is used.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127537ScrollToPositionRunnable
    implements Runnable
{

    Radio127537ScrollToPositionRunnable(Radio127537 radio_127537, ScrollView scrollview)
    {
        radio = radio_127537;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    private final ScrollView scrollView;
    private final Radio127537 radio;
}
