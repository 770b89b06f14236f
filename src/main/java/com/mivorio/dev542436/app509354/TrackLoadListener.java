/*
 * Declares the two outcomes of a Shoutcast status fetch: either a parsed status, or the failing
 * URL together with a negative error code.
 */
package com.mivorio.dev542436.app509354;

/**
 * Told the outcome of a stream's Shoutcast status fetch (AsyncLoader), on the main thread.
 */
interface TrackLoadListener {
	/**
	 * Receives whatever status the fetch produced, including ShoutcastInfo.empty() when there is
	 * none.
	 */
	void onTrackLoaded(ShoutcastInfo info);

	/**
	 * url is the stream URL the fetch was started with. errorCode is AsyncLoader.ERROR_NOT_SHOUTCAST
	 * (-1), ERROR_CONNECTION (-2) or ERROR_HTTP (-3).
	 */
	void onError(String url, int errorCode);
}
