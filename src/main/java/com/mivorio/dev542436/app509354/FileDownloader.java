package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * IntentService runs onHandleIntent for one request at a time on a worker thread, while
 * onStartCommand and onDestroy run on the main thread. A CANCEL request can therefore arrive while
 * a download is in progress.
 */
public class FileDownloader extends IntentService
{

	/**
	 * These fields are volatile because the main thread writes them and the worker thread reads
	 * them, or the other way round.
	 */
	private volatile boolean cancelled;
	private volatile String sourceUri;
	DownloadTask downloadTask;

	public FileDownloader()
	{
		super("FileDownloader");
	}

	/**
	 * Download a file.
	 *
	 * @param spec
	 *            The source URI.
	 * @param folderName
	 *            The Path or dir where the file should be written to including '/' eg: "/storage/emulated/0/Download/"
	 * @param acceptHeader
	 *            The HTTP Accept Header (OPTIONAL)
	 * @param mimeTypes
	 *            Collection of unacceptable MIME-Types (OPTIONAL)
	 *
	 */
	private File downloadFile(String spec, String folderName, String acceptHeader, Collection mimeTypes, boolean overwrite)
	{
		if (spec != null && folderName != null) {

			File outfile = new File(folderName);
			// if the target is a directory, derive the file name from the source URI
			if(outfile.isDirectory()) {
				// A null file name throws IllegalArgumentException, which is not an IOException.
				// It is not caught below and leaves this method.
				String fileName = URLUtil.guessFileName(spec, null, null);
				if(fileName == null) {
					throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
				}

				outfile = new File(outfile,fileName);
			}

			// do not download if file exists and overwrite not requested
			if(!overwrite && outfile.exists()) {
				// An existing file counts as success, so the caller will still broadcast
				// DOWNLOADED for it.
				return outfile;
			}

			HttpURLConnection connection = null;

			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiManager.WifiLock lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

			try {
				if (lock != null) {
					// Without reference counting, one release frees the lock however many times it
					// was acquired.
					lock.setReferenceCounted(false);
					try {
						// acquiring may fail, the download proceeds anyway
						lock.acquire();
					} catch (UnsupportedOperationException e) {
						e.printStackTrace();
					}
				}

				String path = outfile.getAbsolutePath();

				// Broadcast that the file is downloading
				Intent notifyIntent = new Intent();
				notifyIntent
						.setAction("com.mivorio.dev542436.app509354.FileDownloader.broadcast.DOWNLOADING");
				notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI",
						spec);
				notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.TO_PATH",
						path);
				sendBroadcast(notifyIntent);

				// begin the download
				downloadTask = new DownloadTask(this,spec);
				if (spec == null) {
					throw new IllegalArgumentException("spec cannot be null");
				}
				connection = DownloadHelper.openConnection(spec, acceptHeader, null, 30000, 60000);
				if (connection != null) {
					// A null mimeTypes accepts any content type. A rejected type is thrown as
					// FileNotFoundException, so it takes the IOException path below and sends an
					// ERROR broadcast.
					if(mimeTypes == null || !DownloadHelper.hasUnacceptableContentType(connection, mimeTypes)) {
						DownloadHelper.writeToFile(connection, outfile, downloadTask);
					} else {
						throw new FileNotFoundException("Unacceptable content-type.");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				broadcastError(spec, e.getMessage());
				return null;
			} finally {
				// The lock is released in finally so error paths free it too. isHeld guards the
				// case where acquire failed.
				if (lock != null && lock.isHeld()) {
					lock.release();
				}
			}

			return outfile;
		}
		return null;
	}

	/**
	 * Send notification that download was cancelled.
	 * @param spec The source URI for the cancelled download.
	 */
	private void broadcastCancelled(String spec)
	{
		// Broadcast that the download was cancelled
		Intent notifyIntent = new Intent();
		notifyIntent.setAction("com.mivorio.dev542436.app509354.FileDownloader.broadcast.CANCELLED");
		notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI",
				spec);
		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(notifyIntent);
	}

	/**
	 * Broadcast a network download error
	 */
	private void broadcastError(String uri, String error)
	{
		Intent notifyIntent = new Intent();
		notifyIntent.setAction("com.mivorio.dev542436.app509354.FileDownloader.broadcast.ERROR");
		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", uri);
		notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE",
				error);

		sendBroadcast(notifyIntent);
	}

    /**
     * Sends progress information for the current download
     * @param spec The source URI
     * @param done Number of bytes written
     * @param total Number of bytes total
     */
	final void broadcastProgress(String spec, long done, long total) {
		// Broadcast the download progress
		Intent notifyIntent = new Intent();
		notifyIntent.setAction("com.mivorio.dev542436.app509354.FileDownloader.broadcast.PROGRESS");
		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI",
				spec);
		notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.PROGRESS_BYTES", done);
		notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.TOTAL_BYTES", total);
		sendBroadcast(notifyIntent);
	}

	@Override
	public void onDestroy()
	{
		// Both flags are set so that a transfer still running on the worker thread can stop.
		cancelled = true;
		if(downloadTask != null) {
			downloadTask.cancelled = true;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// CANCEL requests are handled in onStartCommand, there is nothing to download
		if ("com.mivorio.dev542436.app509354.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		sourceUri = intent
				.getStringExtra("com.mivorio.dev542436.app509354.extra.FROM_URI");
		String path = intent
				.getStringExtra("com.mivorio.dev542436.app509354.extra.TO_PATH");

		String acceptHeader = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ACCEPT_HEADER");
		ArrayList unacceptable = intent.getStringArrayListExtra("com.mivorio.dev542436.app509354.extra.UNACCEPTABLE_MIME_TYPES");
		// When the extra is absent, existing files are overwritten.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev542436.app509354.extra.OVERWRITE", true);

		if (sourceUri != null && path != null) {
			File downloadFile;

			downloadFile = downloadFile(sourceUri, path, acceptHeader, unacceptable, overwrite);

			// Report a cancellation instead of the download result
			if (cancelled) {
				broadcastCancelled(sourceUri);
			} else {

				// If no errors then broadcast download results
				if (downloadFile != null) {
					boolean playOnComplete = intent.getBooleanExtra(
							"com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
					String downloadPath = downloadFile
							.getAbsolutePath();

					Intent notifyIntent = new Intent();
					notifyIntent
							.setAction("com.mivorio.dev542436.app509354.FileDownloader.broadcast.DOWNLOADED");
					notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
					notifyIntent.putExtra(
							"com.mivorio.dev542436.app509354.extra.FROM_URI",
							sourceUri);
					notifyIntent.putExtra(
							"com.mivorio.dev542436.app509354.extra.TO_PATH",
							downloadPath);
					notifyIntent
							.putExtra(
									"com.mivorio.dev542436.app509354.extra.AUTOPLAY",
									playOnComplete);
					sendBroadcast(notifyIntent);
				}

			}

		} else {
			// A missing URI or path is reported as ERROR, and the URI in it may be null.
			broadcastError(sourceUri,
					getString(R.string.error_invalid_parameters));
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				// A CANCEL without FROM_URI stops whatever is running. With a URI, only an exact,
				// non-empty match of the current sourceUri cancels it. An empty string cancels
				// nothing.
				if (action.equals("com.mivorio.dev542436.app509354.FileDownloader.action.CANCEL")) {
					// Get the cancelling URI
					String cancelUri = intent
							.getStringExtra("com.mivorio.dev542436.app509354.extra.FROM_URI");

					// If cancel request is specific to a single URI make sure
					// that URI matches the current executing task.
					if (cancelUri == null
							|| (cancelUri.length() > 0 && cancelUri
									.equals(sourceUri))) {
						cancelled = true;
						if(downloadTask != null) {
							downloadTask.cancelled = true;
						}
						broadcastCancelled(sourceUri);
						stopSelf();
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
