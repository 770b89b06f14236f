/*
 * Handles one intent at a time on IntentService's worker thread, refusing live streams before any
 * copying. On Android 10 and later it inserts the MediaStore row first and writes the bytes
 * through the row's content URI, deleting the row if the copy fails. On earlier versions it writes
 * the file directly and then registers it by path. Either way, the new URI becomes the default
 * sound for the type, and a broadcast reports success or the error message.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track (extra AUDIO_ITEM; an asset's URI is relative to AUDIO_FOLDER) as the ringtone,
 * notification or alarm sound (extra RINGTONE_TYPE, a RingtoneManager.TYPE_* value): copies it to
 * the matching public folder on external storage as that kind of sound in the MediaStore (through
 * the MediaStore itself from Android 10 on, which writes there), and makes it the default through
 * RingtoneManager. A cached copy is used when there is one. Answers
 * with the broadcast RINGTONE_SET, or ERROR (extra ERROR_MESSAGE) for a live stream or a copy that
 * fails.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefix shared by the intent extras and broadcast actions; it ends in a dot, so NAME +
     * "ERROR" reads as SetRingtoneService.ERROR. The error message extra has its own key.
     */
    private static final String NAME = "com.mivorio.dev542436.app509354.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(NAME + "AUDIO_ITEM");
        String folder = intent.getStringExtra(NAME + "AUDIO_FOLDER");
        // A missing type defaults to the ringtone.
        int type = intent.getIntExtra(NAME + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);

        if (item.getTrackType().isLiveStream()) {
            broadcastError(getString(R.string.ringtone_error_live_stream));
            return;
        }
        try {
            String uri = item.getUri();
            // guessFileName takes the name from the URI's last segment; for example, a URI ending
            // in /song.mp3 gives song.mp3.
            String fileName = URLUtil.guessFileName(uri, null, null);
            // Example: TYPE_ALARM goes to the Alarms folder, TYPE_NOTIFICATION to Notifications,
            // and any other type, ringtone included, to Ringtones.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                            : Environment.DIRECTORY_RINGTONES;
            ContentValues values = new ContentValues();
            // An empty title falls back to the file name.
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle().length() > 0 ? item.getTitle() : fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(fileName));
            // For the three known types exactly one flag is true; any other type sets none.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri sound;
            // From Q on, RELATIVE_PATH places the file, and the MediaStore creates it on insert.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // A null insert becomes an IOException named after the file, so it ends in the
                // same error broadcast.
                if (sound == null) {
                    throw new IOException(fileName);
                }
                try {
                    copy(openTrack(item, folder), getContentResolver().openOutputStream(sound));
                } catch (IOException e) {
                    // The row inserted before the copy is deleted, so no empty sound is left
                    // behind, and the exception is passed on.
                    getContentResolver().delete(sound, null, null);
                    throw e;
                }
            } else {
                // If the folder cannot be made, FileOutputStream throws FileNotFoundException, an
                // IOException, which ends in the error broadcast.
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                dir.mkdirs();
                File file = new File(dir, fileName);
                copy(openTrack(item, folder), new FileOutputStream(file));
                // On these versions the row points at the written file through its DATA column.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (sound == null) {
                    throw new IOException(fileName);
                }
            }
            // Reached only after both the copy and the insert succeeded.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);

            Intent notifyIntent = new Intent(NAME + "RINGTONE_SET");
            notifyIntent.putExtra(NAME + "RINGTONE_TYPE", type);
            // setPackage keeps the broadcast inside this app.
            notifyIntent.setPackage(getPackageName());
            sendBroadcast(notifyIntent);
        } catch (IOException e) {
            // The message carries the exception text, for example the file name after a failed
            // insert.
            broadcastError(getString(R.string.ringtone_error_copy, e.getMessage()));
        }
    }

    /** The track's content: an asset, its cached copy, or the remote file. */
    private InputStream openTrack(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        if (item.isAsset()) {
            // Example: folder sounds and uri a.mp3 open sounds/a.mp3; a null or empty folder opens
            // the bare uri.
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        }
        // Non-assets prefer a cached copy at the path AudioCacheMap.NONE gives for the URI;
        // otherwise the URL is opened and read over the network.
        File cached = new File(AudioCacheMap.NONE.createPath(uri));
        return cached.exists() ? new FileInputStream(cached) : new URL(uri).openStream();
    }

    /**
     * Both streams are owned here and closed in finally, on success and on failure.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // Stops when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static String mimeTypeOf(String fileName) {
        // Lower-cased so upper-case extensions match too; for example song.OGG gives audio/ogg,
        // and any unknown extension gives audio/mpeg.
        String name = fileName.toLowerCase();
        if (name.endsWith(".wav")) {
            return "audio/x-wav";
        }
        if (name.endsWith(".ogg")) {
            return "audio/ogg";
        }
        return "audio/mpeg";
    }

    /**
     * Reports on the same app-only path as success, with the message under its own extra key.
     */
    private void broadcastError(String message) {
        Intent notifyIntent = new Intent(NAME + "ERROR");
        notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE", message);
        notifyIntent.setPackage(getPackageName());
        sendBroadcast(notifyIntent);
    }
}
