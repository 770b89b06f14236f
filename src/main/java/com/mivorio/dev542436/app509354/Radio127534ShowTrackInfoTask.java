package com.mivorio.dev542436.app509354;

/**
 * Replaces dialog 3 with dialog 2, built from the metadata result for the item. The track title is
 * then set from the item's title.
 */
final class Radio127534ShowTrackInfoTask implements Runnable
{
	final Radio127534 radio;
	final AudioItem item;
	final ShoutcastInfo result;
	
	Radio127534ShowTrackInfoTask(Radio127534 radio, AudioItem item, ShoutcastInfo result)
	{
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

  	@Override
   public final void run()
    {
    	radio.removeDialog(3);
    	radio.storeTrackInfo(item, result);
    	radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getTitle());
    }
}
