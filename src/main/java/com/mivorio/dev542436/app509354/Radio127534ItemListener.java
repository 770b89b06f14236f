package com.mivorio.dev542436.app509354;

/**
 * Receives the stream metadata result for one item and passes it on to the track-info fetch.
 */
final class Radio127534ItemListener implements TrackLoadListener
{
	final Radio127534 radio;
	final AudioItem item;
	
	Radio127534ItemListener(Radio127534 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

		@Override
		public final void onTrackLoaded(ShoutcastInfo shoutcastInfo)
		{
			radio.postTrackInfo(item, shoutcastInfo);
		}
	
		@Override
		public final void onError(String url, int errorCode)
		{
			String text = "onError: " + errorCode + " for: " + url;

			switch (errorCode)
			{
			// Only errors -3 and -1 record the failing URL; every code then shows the info
			// without stream data, as for a URL that failed before.
			case AsyncLoader.ERROR_HTTP:
			case AsyncLoader.ERROR_NOT_SHOUTCAST:
				radio.lastHtml = url;
				break;
			}
			radio.postTrackInfo(item, ShoutcastInfo.empty());

		}
    };
