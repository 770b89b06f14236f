/*
 * Declares the single callback that a tag-reading task calls once it finishes.
 */
package com.mivorio.dev542436.app509354;

/**
 * Told the tags of a track file (AssetLoadTask, RemoteFileTask), on the main thread; info is null
 * when the file could not be read.
 */
interface TrackInfoCallback3 {
	void onInfoLoaded(TrackInfo info);
}
