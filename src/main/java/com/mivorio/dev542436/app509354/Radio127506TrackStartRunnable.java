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
        // Fills the info from the shoutcast metadata and shows dialog 2, then sets the title from
        // the item id.
        radio.removeDialog(3);
        Radio127506.applyTrackInfo(radio, item, metadata);
        Radio127506.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio127506.setTrackTitle(radio, item.getId());
    }
}
