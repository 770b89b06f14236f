/*
 * A background task that fetches and parses a stream server's Shoutcast status page.
 * doInBackground returns either a ShoutcastInfo or an Integer error code as a single Object, and
 * onPostExecute tells the two apart. The url field is written on the worker thread and read on the
 * UI thread once the task finishes.
 */
package com.mivorio.dev542436.app509354;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches a live stream's Shoutcast status: execute(streamUrl) reads /7.html at the root of the
 * stream's server and tells the listener the ShoutcastInfo, or the stream URL and an error code.
 */
final class AsyncLoader extends TrackInfoTask<String, Object> {
	/** The URL names no server, or its status page holds no Shoutcast status line. */
	static final int ERROR_NOT_SHOUTCAST = -1;
	/** The server could not be reached or stopped answering; it may work another time. */
	static final int ERROR_CONNECTION = -2;
	/** The server answered the status page with an HTTP error. */
	static final int ERROR_HTTP = -3;

	/**
	 * Ten seconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT_MS = 10000;

	private final TrackLoadListener listener;
	private String url;

	AsyncLoader(TrackLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(String... urls) {
		url = urls[0];
		URL page;
		try {
			page = new URL(new URL(url), "/7.html");
		} catch (MalformedURLException e) {
			return ERROR_NOT_SHOUTCAST;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) page.openConnection();
			// Shoutcast servers send the status page only to browsers; other clients get the stream.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Any status other than 200 counts as ERROR_HTTP.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return ERROR_HTTP;
			ShoutcastInfo info = ShoutcastInfo.parse(read(connection.getInputStream()));
			// parse returns null when the page has no status line.
			return info != null ? (Object) info : ERROR_NOT_SHOUTCAST;
		} catch (IOException e) {
			// A timeout raises SocketTimeoutException, which is an IOException, so timeouts end up
			// here as well.
			return ERROR_CONNECTION;
		} finally {
			// disconnect runs in finally, so the connection is released on every path, including
			// the error returns.
			if (connection != null)
				connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// read returns -1 at the end of the stream; the whole body is kept in memory.
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			// The body is always decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Any result that is not a ShoutcastInfo is one of the Integer codes, so the cast in the
		// else branch holds.
		if (result instanceof ShoutcastInfo)
			listener.onTrackLoaded((ShoutcastInfo) result);
		else
			listener.onError(url, (Integer) result);
	}
}
