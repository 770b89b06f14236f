package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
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
 * the matching folder on external storage, adds it to the MediaStore as that kind of sound, and
 * makes it the default through RingtoneManager. A cached copy is used when there is one. Answers
 * with the broadcast RINGTONE_SET, or ERROR (extra ERROR_MESSAGE) for a live stream or a copy that
 * fails.
 */
public class SetRingtoneService extends IntentService {
    private static final String NAME = "com.mivorio.dev542436.app509354.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(NAME + "AUDIO_ITEM");
        String folder = intent.getStringExtra(NAME + "AUDIO_FOLDER");
        int type = intent.getIntExtra(NAME + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);

        if (item.getTrackType().isLiveStream()) {
            broadcastError(getString(R.string.ringtone_error_live_stream));
            return;
        }
        try {
            File file = copyToStorage(item, folder, type);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle().length() > 0 ? item.getTitle() : file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(file.getName()));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException(file.getName());
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);

            Intent notifyIntent = new Intent(NAME + "RINGTONE_SET");
            notifyIntent.putExtra(NAME + "RINGTONE_TYPE", type);
            notifyIntent.setPackage(getPackageName());
            sendBroadcast(notifyIntent);
        } catch (IOException e) {
            broadcastError(getString(R.string.ringtone_error_copy, e.getMessage()));
        }
    }

    /** Copies the track into the public folder for its kind of sound and returns the copy. */
    private File copyToStorage(AudioItem item, String folder, int type) throws IOException {
        String uri = item.getUri();
        File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM
                ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                        : Environment.DIRECTORY_RINGTONES);
        dir.mkdirs();
        File file = new File(dir, URLUtil.guessFileName(uri, null, null));

        InputStream in;
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        } else {
            File cached = new File(AudioCacheMap.NONE.createPath(uri));
            in = cached.exists() ? new FileInputStream(cached) : new URL(uri).openStream();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }

    private static String mimeTypeOf(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".wav")) {
            return "audio/x-wav";
        }
        if (name.endsWith(".ogg")) {
            return "audio/ogg";
        }
        return "audio/mpeg";
    }

    private void broadcastError(String message) {
        Intent notifyIntent = new Intent(NAME + "ERROR");
        notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE", message);
        notifyIntent.setPackage(getPackageName());
        sendBroadcast(notifyIntent);
    }
}
