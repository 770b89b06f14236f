package com.mivorio.dev542436.app509354;

final class ShowTrackInfoRunnable2 implements Runnable {
    final Radio127504 radio;
    final AudioItem item;

    ShowTrackInfoRunnable2(Radio127504 activity, AudioItem audioitem) {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        // Opens dialog 2 with only the item's title and image; every other field is blanked before
        // the display refresh.
        radio.removeDialog(3);
        Radio127504.clearTrackInfo(radio);
        Radio127504.resetInfoState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackImageUrl = item.getImageUrl();
        Radio127504.refreshDisplay(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
