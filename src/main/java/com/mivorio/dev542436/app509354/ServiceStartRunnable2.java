/*
 * For Radio127527, removes dialog 3 and applies the item and result. It then resets
 * trackInfoScrollY to 0, marks the info as showing, opens dialog 2 and passes the item's URI to
 * isNewHtml.
 */
package com.mivorio.dev542436.app509354;

final class ServiceStartRunnable2
    implements Runnable
{

    final Radio127527 radio;
    final AudioItem item;
    final ShoutcastInfo result;

    ServiceStartRunnable2(Radio127527 radio127527, AudioItem audioitem, ShoutcastInfo shoutcastinfo)
    {
        radio = radio127527;
        item = audioitem;
        result = shoutcastinfo;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.applyTrackInfo(item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.isNewHtml(item.getUri());
    }
}
