/*
 * When a dialog is cancelled rather than answered, Radio127526's showingTrackInfo is still
 * cleared.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DismissCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio127526 radio;


    DismissCancelListener2(Radio127526 radio127526)
    {
        radio = radio127526;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        radio.showingTrackInfo = false;
    }
}
