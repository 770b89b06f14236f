/*
 * Clears Radio127526's showingTrackInfo flag on any dialog button click, whatever button index is
 * passed.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DialogClickDismiss2
    implements android.content.DialogInterface.OnClickListener
{

    final Radio127526 radio;


    DialogClickDismiss2(Radio127526 radio127526)
    {
        radio = radio127526;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
