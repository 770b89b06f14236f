/*
 * Toggles the time text's visibility once per run, with showTimeNext as the flip state. It does
 * nothing when timeText is null and does not repost itself.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class DialogBlinkRunnable
  implements Runnable
{

  @Override
public void run()
  {
    if(outerThis.timeText == null)
      return;
    if(outerThis.showTimeNext)
      outerThis.timeText.setVisibility(View.VISIBLE);
    else
      outerThis.timeText.setVisibility(View.INVISIBLE);
    outerThis.showTimeNext = !outerThis.showTimeNext;
  }

  DialogBlinkRunnable(Radio127545 radio127545)
  {
    outerThis = radio127545;
  }

  final Radio127545 outerThis;
}
