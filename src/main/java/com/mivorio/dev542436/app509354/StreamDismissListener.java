/*
 * Clears Radio127544's showingTrackInfo flag when any button of the dialog this listener is
 * attached to is clicked, whichever button it was.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class StreamDismissListener implements DialogInterface.OnClickListener {
    final Radio127544 radio;

    StreamDismissListener(Radio127544 radio127544) {
        this.radio = radio127544;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
