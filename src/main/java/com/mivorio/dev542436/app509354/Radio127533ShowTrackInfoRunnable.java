/*
 * Runnable that swaps Radio127533's progress dialog for the track info dialog, filled from the
 * given item and Shoutcast info.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 for a Radio127533 stream: the progress dialog 3 is closed, the fields are filled
 * from the stream's Shoutcast info (empty info leaves the stream section out) and the scroll
 * offset is reset.
 */
final class Radio127533ShowTrackInfoRunnable implements Runnable
{
	final Radio127533 radio;
	final AudioItem item;
	final ShoutcastInfo info;

	Radio127533ShowTrackInfoRunnable(Radio127533 radio, AudioItem item, ShoutcastInfo info)
	{
		this.radio = radio;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Radio127533.setTrackInfo(radio, item, info);
		Radio127533.resetTrackInfoScroll(radio);
		// Track info is marked as shown before dialog 2 is requested.
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
