/*
 * Opens the info dialog from a load result. It removes the progress dialog, has setTrackInfo fill
 * the fields, resets the scroll to the top and sets showingTrackInfo before showing dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127519ShowTrackRunnable implements Runnable {
    final Radio127519 radio;
    final AudioItem item;
    final ShoutcastInfo loadResult;

    Radio127519ShowTrackRunnable(
            Radio127519 radio, AudioItem i, ShoutcastInfo sci) {
        this.radio = radio;
        item = i;
        loadResult = sci;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, loadResult);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
