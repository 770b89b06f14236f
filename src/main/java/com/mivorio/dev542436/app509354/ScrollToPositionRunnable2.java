/*
 * Scrolls the given ScrollView to trackInfoScrollY, with x fixed at 0. The field is read when the
 * runnable runs, not when it is built.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2
  implements Runnable
{

  @Override
public void run()
  {
    scrollView.scrollTo(0, outerThis.trackInfoScrollY);
  }

  ScrollToPositionRunnable2(Radio127545 radio127545, ScrollView scrollview)
  {
    outerThis = radio127545;
    scrollView = scrollview;
  }

  final Radio127545 outerThis;
  final ScrollView scrollView;
}
