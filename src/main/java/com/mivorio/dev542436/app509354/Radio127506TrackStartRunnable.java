/*
 * Holds an item with its shoutcast metadata and, when run, removes dialog 3 and lets
 * radio.applyTrackInfo fill the info from both.
 */
package com.mivorio.dev542436.app509354;

final class Radio127506TrackStartRunnable implements Runnable {
    final Radio127506 radio;
    final AudioItem item;
    final ShoutcastInfo metadata;

    Radio127506TrackStartRunnable(Radio127506 radio, AudioItem item, ShoutcastInfo metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // Fills the info from the shoutcast metadata and shows dialog 2.
        radio.removeDialog(3);
        radio.applyTrackInfo(item, metadata);
        // The scroll resets to the top and the info is marked showing only after the fields are
        // filled. pendingItem and currentInfoTask are not touched here.
        radio.infoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
