package com.mivorio.dev542436.app509354;

/**
 * Fills track info from the Shoutcast data before prepareTrackInfo and showDialog(2), then sets
 * the track title from the item's title.
 */
final class Radio127538ShowTrackRunnable implements Runnable
{

    public final void run()
    {
        radio.removeDialog(3);
        radio.applyShoutcastInfo(item, trackInfo);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getTitle());
    }

    private final ShoutcastInfo trackInfo;
    private final AudioItem item;
    private final Radio127538 radio;

    Radio127538ShowTrackRunnable(Radio127538 radio_127538, AudioItem audioitem, ShoutcastInfo shoutcastinfo)
    {
        radio = radio_127538;
        item = audioitem;
        trackInfo = shoutcastinfo;
    }
}
