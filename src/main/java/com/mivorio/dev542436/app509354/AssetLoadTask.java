/*
 * A background task over an AssetFileDescriptor: it reads the tags with MediaMetadataRetriever on
 * the worker thread and hands the result to the callback on the UI thread.
 */
package com.mivorio.dev542436.app509354;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track shipped as an asset: execute(assetFileDescriptor) tells the callback
 * the TrackInfo, or null when the file could not be read. The descriptor is closed afterwards.
 */
final class AssetLoadTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
	private final TrackInfoCallback3 callback;

	AssetLoadTask(TrackInfoCallback3 callback) {
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... files) {
		AssetFileDescriptor file = files[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The offset and length are needed because an asset's descriptor may point into the
			// whole APK, with the asset being only a slice of it.
			retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			return TrackInfo.from(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			// release and close share one try, so a failed close is ignored; the result is already
			// decided by then.
			try {
				retriever.release();
				file.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		callback.onInfoLoaded(info);
	}
}
