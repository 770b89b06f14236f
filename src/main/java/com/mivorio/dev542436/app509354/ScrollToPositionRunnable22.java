/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with x at 0. The offset is read
 * when run executes, not when the runnable is built.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22
    implements Runnable
{

    final Radio127526 radio;
    final ScrollView scrollView;


    ScrollToPositionRunnable22(Radio127526 radio127526, ScrollView scrollview)
    {
        radio = radio127526;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
