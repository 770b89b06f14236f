package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DialogTaskCancelListener
  implements android.content.DialogInterface.OnCancelListener
{

  @Override
public void onCancel(DialogInterface dialoginterface)
  {
    // With no metadata task, cancelling does nothing. cancel(true) may interrupt the task's thread
    // before the task and item are cleared.
    if(outerThis.metadataTask != null)
    {
    	outerThis.metadataTask.cancel(true);
    	outerThis.metadataTask = null;
    	outerThis.pendingItem = null;
    	outerThis.removeDialog(3);
    }
  }

  DialogTaskCancelListener(Radio127545 radio127545)
  {
    outerThis = radio127545;
  }

  final Radio127545 outerThis;
}
