/*
 * Sets act.showingTrackInfo to false on any button click of its dialog, ignoring which button id
 * was pressed.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127506ClickListener implements DialogInterface.OnClickListener {
    Radio127506 act;
    Radio127506ClickListener(Radio127506 act) {
        this.act = act;
    }
    @Override
    public final void onClick(DialogInterface dlg, int b) {
        act.showingTrackInfo = false;
    }
}
