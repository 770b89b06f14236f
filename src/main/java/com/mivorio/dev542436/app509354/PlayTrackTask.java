package com.mivorio.dev542436.app509354;

/**
 * Replaces the fetching dialog with track info for the item, then checks its URL against lastHtml.
 */
final class PlayTrackTask implements Runnable {
	final Radio127520 radio;
	final AudioItem item;
	final ShoutcastInfo info;
	PlayTrackTask(Radio127520 activity, AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
		radio = activity;
		item = audioItem;
		info = shoutcastInfo;
	}
	@Override
	public final void run() {
		// Dialog 3: fetching track info, dialog 2: track info
		radio.removeDialog(3);
		radio.applyTrackInfo(item, info);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.isNewHtml(item.getUri());
	}
}
