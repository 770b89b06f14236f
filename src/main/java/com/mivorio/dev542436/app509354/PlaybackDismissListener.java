/*
 * Clears Radio127543's showingTrackInfo flag when any button of the dialog this listener is
 * attached to is clicked; which button is ignored.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class PlaybackDismissListener implements DialogInterface.OnClickListener {
    final Radio127543 radio;

    PlaybackDismissListener(Radio127543 radio127543) {
        this.radio = radio127543;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
