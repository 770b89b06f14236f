/*
 * Removes dialog 3 and shows a long toast with the unable-to-get-track-info string, using the
 * activity as the toast's context.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class UnableToGetInfoToastRunnable
  implements Runnable
{

  @Override
public void run()
  {
    outerThis.removeDialog(3);
    Toast toast = Toast.makeText(outerThis, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
    toast.show();
  }

  UnableToGetInfoToastRunnable(Radio127545 radio127545)
  {
    outerThis = radio127545;
  }

  final Radio127545 outerThis;
}
