/*
 * Serves FileDownloader's HTTP steps. openConnection sets the timeouts and headers,
 * hasUnacceptableContentType screens the response type, and writeToFile streams the body into a
 * temporary file that is renamed once complete. All methods are static, and writeToFile
 * disconnects the connection once the body has been streamed, whether or not it succeeded.
 */
package com.mivorio.dev542436.app509354;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Map;

/**
 * The HTTP side of FileDownloader: opening the connection, checking the content type, and
 * writing the body to a file.
 */
final class DownloadHelper {

    private DownloadHelper() {
    }

    /**
     * Opens a GET connection to spec with the given Accept header (when not null) and extra
     * request headers (when not null). Returns null when the uri is not an HTTP one.
     */
    static HttpURLConnection openConnection(String spec, String acceptHeader, Map<String, String> headers,
            int connectTimeout, int readTimeout) throws IOException {
        // An unknown protocol makes the URL constructor throw MalformedURLException, an
        // IOException; a known non-HTTP protocol such as file: reaches the null return below.
        URLConnection opened = new URL(spec).openConnection();
        if (!(opened instanceof HttpURLConnection)) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) opened;
        // Both timeouts are in ms, and 0 means no timeout.
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Applied after Accept, so an Accept entry in headers replaces it.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    /** True when the response's content type (without parameters) is one of mimeTypes. */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection mimeTypes) {
        String type = connection.getContentType();
        if (type == null) {
            // A response without a content type is accepted.
            return false;
        }
        int semicolon = type.indexOf(';');
        if (semicolon >= 0) {
            type = type.substring(0, semicolon);
        }
        // "Audio/MPEG; charset=x" becomes "audio/mpeg", so mimeTypes must hold lower-case types
        // without parameters.
        return mimeTypes.contains(type.trim().toLowerCase());
    }

    /**
     * Writes the response body to outfile, reporting progress through the task's downloader.
     * The body goes to a ".part" file first and takes outfile's name only when complete, so an
     * unfinished download is never taken for a cached file. A response other than 200 throws
     * IOException; a cancelled task stops the transfer. Both leave no file.
     */
    static void writeToFile(HttpURLConnection connection, File outfile, DownloadTask task) throws IOException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // The message joins the code and the reason, e.g. 404 Not Found.
            throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
        }
        // This is -1 when the server sends no length, and it is passed on unchanged with each
        // progress report.
        long total = connection.getContentLength();
        File part = new File(outfile.getPath() + ".part");
        InputStream in = connection.getInputStream();
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                // read returns -1 at the end of the body, and 0 only for an empty buffer, which
                // this one is not.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Checked before each write, so a cancel takes effect within one 8 KB chunk;
                    // the finally blocks then close the streams and delete the part file.
                    if (task.cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Reports after every chunk, e.g. done 16384 of a total of 1000000 after two
                    // full reads.
                    task.downloader.broadcastProgress(task.spec, done, total);
                }
            } finally {
                // Closed before the rename so all bytes are on disk under the part name.
                out.close();
            }
            // renameTo returns false on failure instead of throwing.
            if (!part.renameTo(outfile)) {
                throw new IOException("Unable to write " + outfile);
            }
        } finally {
            in.close();
            connection.disconnect();
            // After a successful rename the part file no longer exists and this does nothing;
            // otherwise it removes the partial download.
            part.delete();
        }
    }
}
