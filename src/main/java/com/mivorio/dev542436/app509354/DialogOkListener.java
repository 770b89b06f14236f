/*
 * Clears showingTrackInfo when a button in its dialog is clicked, whichever button index is
 * passed.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DialogOkListener
  implements android.content.DialogInterface.OnClickListener
{

  @Override
public void onClick(DialogInterface dialoginterface, int i)
  {
    outerThis.showingTrackInfo = false;
  }

  DialogOkListener(Radio127545 radio127545)
  {
    outerThis = radio127545;
  }

  final Radio127545 outerThis;
}
