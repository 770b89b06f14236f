/*
 * Clears Radio127525's showingTrackInfo flag whichever dialog button is pressed; the dialog and
 * button index are ignored.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DialogClickDismiss
    implements android.content.DialogInterface.OnClickListener
{

    final Radio127525 radio;


    DialogClickDismiss(Radio127525 radio127525)
    {
        radio = radio127525;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
