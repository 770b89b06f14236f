/*
 * Runnable that scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The
 * offset is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127502ScrollRunnable
    implements Runnable
    {
        final Radio127502 radio;
        final ScrollView scrollView;

        Radio127502ScrollRunnable(Radio127502 radio, ScrollView scrollview)
        {
            this.radio = radio;
            scrollView = scrollview;
        }

        public final void run()
        {
            scrollView.scrollTo(0, radio.trackInfoScrollY);
        }
    }
