/*
 * A runnable that fills Radio127540's track info dialog for one item and its Shoutcast info, then
 * replaces the progress dialog 3 with dialog 2.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 for a live stream: the progress dialog 3 is closed, the fields are filled from
 * the stream's Shoutcast info (empty info leaves the stream section out) and the scroll offset is
 * reset.
 */
final class Radio127540TrackInfoRunnable implements Runnable {
    private final Radio127540 radio;
    private final AudioItem item;
    private final ShoutcastInfo info;

    Radio127540TrackInfoRunnable(Radio127540 radio, AudioItem item, ShoutcastInfo info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, info);
        // The offset is zeroed before showDialog(2), so a saved offset from an earlier item does
        // not carry over.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
