/*
 * Replaces the waiting progress dialog with the track info dialog in a fixed order. Dialog 3 is
 * removed, the fields are filled from the item and info captured at construction, and the scroll
 * offset and flag are set before showDialog(2) is called.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 for a live stream: the progress dialog 3 is closed, the fields are filled from
 * the stream's Shoutcast info (empty info leaves the stream section out) and the scroll offset is
 * reset.
 */
final class Radio127543TrackInfoRunnable implements Runnable {
    final Radio127543 radio;
    /**
     * Captured when the runnable is made, so the dialog shows the values from that moment.
     */
    final AudioItem item;
    final ShoutcastInfo info;

    Radio127543TrackInfoRunnable(Radio127543 radio, AudioItem item, ShoutcastInfo info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, info);
        // Reset so the dialog opens at the top instead of at the last scroll offset.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
