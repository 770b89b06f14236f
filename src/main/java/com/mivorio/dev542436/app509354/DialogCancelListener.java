/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, resetting the flag set
 * before showDialog(2).
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DialogCancelListener
  implements android.content.DialogInterface.OnCancelListener
{

  @Override
public void onCancel(DialogInterface dialoginterface)
  {
    outerThis.showingTrackInfo = false;
  }

  DialogCancelListener(Radio127545 radio127545)
  {
    outerThis = radio127545;
  }

  final Radio127545 outerThis;
}
