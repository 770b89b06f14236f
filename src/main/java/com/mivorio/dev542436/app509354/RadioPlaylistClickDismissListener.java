/*
 * Clears radio's showingTrackInfo when any button of the dialog it is attached to is clicked,
 * whichever button it was.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class RadioPlaylistClickDismissListener implements DialogInterface.OnClickListener {
    final Radio127512 radio;
    RadioPlaylistClickDismissListener(Radio127512 radio) {
        this.radio = radio;
    }
    public void onClick(DialogInterface dialog, int which){
        radio.showingTrackInfo = false;
    }
}
