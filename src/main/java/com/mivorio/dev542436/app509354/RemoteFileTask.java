/*
 * Runs the tag read off the calling thread and delivers the outcome through one
 * TrackInfoCallback3, which both screens implement.
 */
package com.mivorio.dev542436.app509354;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track file on a server: execute(url) tells the callback the TrackInfo, or
 * null when the file could not be read.
 */
final class RemoteFileTask extends TrackInfoTask<String, TrackInfo> {
	private final TrackInfoCallback3 callback;

	RemoteFileTask(TrackInfoCallback3 callback) {
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The empty header map sends no extra request headers. A bad URL or an unreadable file
			// throws a RuntimeException, which becomes a null result.
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			return TrackInfo.from(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				// release runs on every path; a failing release is ignored, so the result stands.
				retriever.release();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		// The result is passed on as is, null included, so the callback decides what null means.
		callback.onInfoLoaded(info);
	}
}
