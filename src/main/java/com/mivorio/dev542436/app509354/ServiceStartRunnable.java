/*
 * Shows loaded track info. It removes dialog 3 and hands the item and result to postTrackInfo. It
 * then prepares the dialog, sets showingTrackInfo and opens dialog 2, and finally passes the
 * item's URI to isNewHtml.
 */
package com.mivorio.dev542436.app509354;

final class ServiceStartRunnable
    implements Runnable
{

    final Radio127526 radio;
    final AudioItem item;
    final ShoutcastInfo result;

    ServiceStartRunnable(Radio127526 radio127526, AudioItem audioitem, ShoutcastInfo shoutcastinfo)
    {
        radio = radio127526;
        item = audioitem;
        result = shoutcastinfo;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio127526.postTrackInfo(radio, item, result);
        Radio127526.prepareTrackInfoDialog(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.isNewHtml(item.getUri());
    }
}
