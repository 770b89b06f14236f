package com.mivorio.dev542436.app509354;

import android.view.View;

final class AltDialogBlinkRunnable
  implements Runnable
{

  @Override
public void run()
  {
    if(outerThis.timeCurrent == null)
      return;
    // showTimeNext is the blink toggle. Each run flips visibility once and does not repost itself,
    // so the caller must repost it.
    if(outerThis.showTimeNext)
      outerThis.timeCurrent.setVisibility(View.VISIBLE);
    else
      outerThis.timeCurrent.setVisibility(View.INVISIBLE);
    outerThis.showTimeNext = !outerThis.showTimeNext;
  }

  AltDialogBlinkRunnable(Radio127546 radio127546)
  {
    outerThis = radio127546;
  }

  final Radio127546 outerThis;
}
