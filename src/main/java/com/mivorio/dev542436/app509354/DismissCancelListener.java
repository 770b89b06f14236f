/*
 * Clears Radio127525's showingTrackInfo when a dialog is cancelled, for example with Back, just as
 * a button click does.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DismissCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio127525 radio;


    DismissCancelListener(Radio127525 radio127525)
    {
        radio = radio127525;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        radio.showingTrackInfo = false;
    }
}
