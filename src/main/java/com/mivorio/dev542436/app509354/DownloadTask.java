/*
 * Pairs a download with its downloader and source; the flag is volatile so a cancel set on one
 * thread is seen on another.
 */
package com.mivorio.dev542436.app509354;

/**
 * The download FileDownloader is running: its source uri, where progress goes, and the flag that
 * stops the transfer when set.
 */
final class DownloadTask {
    final FileDownloader downloader;
    final String spec;
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String spec) {
        this.downloader = downloader;
        this.spec = spec;
    }
}
