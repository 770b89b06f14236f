/*
 * Holds one parsed Shoutcast status line as an immutable value. parse cuts the line out of the
 * page, reads six integer fields, keeps the rest as the title, and returns a new instance or null.
 * empty() hands out one shared all-zero instance for a stream with no info.
 */
package com.mivorio.dev542436.app509354;

/**
 * A station's Shoutcast status, as its status page /7.html gives it in one line:
 * CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE. The song
 * title comes last and may itself hold commas. A status of 0 means the station is offline.
 */
final class ShoutcastInfo {
	private static final ShoutcastInfo EMPTY = new ShoutcastInfo(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	private ShoutcastInfo(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/** The one "no stream info" instance; callers compare with it by reference. */
	static ShoutcastInfo empty() {
		return EMPTY;
	}

	/**
	 * Reads the status line out of a /7.html page (the text of its body, or the whole page when it
	 * has no body tag). Returns null when the page holds no such line.
	 */
	static ShoutcastInfo parse(String page) {
		String line = page;
		String lower = page.toLowerCase();
		// Only a bare "<body>" tag is found; a body tag with attributes leaves the whole page as
		// the line. The search runs on the lower-cased copy so "<BODY>" matches too, and its
		// indexes then cut the original page.
		int body = lower.indexOf("<body>");
		if (body >= 0) {
			int end = lower.indexOf("</body>", body);
			line = page.substring(body + 6, end >= 0 ? end : page.length());
		}
		// The limit of 7 keeps commas inside the title: "12,1,40,100,30,128,Song, Live" gives
		// seven fields, the last being "Song, Live". A line with fewer than seven fields, such as
		// an error page, gives null.
		String[] fields = line.trim().split(",", 7);
		if (fields.length < 7)
			return null;
		int[] numbers = new int[6];
		try {
			// If any of the first six fields is not a whole number after trimming, the parse
			// returns null rather than a partial status.
			for (int i = 0; i < 6; i++)
				numbers[i] = Integer.parseInt(fields[i].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		return new ShoutcastInfo(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4],
				numbers[5], fields[6]);
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getStatus() {
		return status;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	String getSongTitle() {
		return songTitle;
	}
}
