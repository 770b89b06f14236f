/*
 * Carries the three tags MediaMetadataRetriever reports for a file. Each null it returns becomes
 * an empty string, so readers need no null checks.
 */
package com.mivorio.dev542436.app509354;

import android.media.MediaMetadataRetriever;

/**
 * The tags read from a track's file: artist, album and year. A tag the file lacks reads as "".
 */
final class TrackInfo {
	private final String artist;
	private final String album;
	private final String year;

	TrackInfo(String artist, String album, String year) {
		this.artist = artist != null ? artist : "";
		this.album = album != null ? album : "";
		this.year = year != null ? year : "";
	}

	/** The tags of the file a retriever has been set to. */
	static TrackInfo from(MediaMetadataRetriever retriever) {
		// The retriever must already have its data source set; this call only reads tags and
		// neither sets nor releases the retriever.
		return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
