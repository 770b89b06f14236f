/*
 * An IntentService, so onHandleIntent runs on a worker thread and handles one intent at a time.
 * The file holds the raw bytes of a Parcel written by AudioCacheSaver; read puts those bytes back
 * into a Parcel and lets AudioCacheMap.CREATOR rebuild the map. The result always goes out as a
 * broadcast limited to this app's package, and it carries the file name back so a receiver can
 * tell which file it concerns.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the audio cache map from the app's private file FILENAME and broadcasts LOADED with the
 * map (extra AUDIO_CACHE), or ERROR when the file can't be read. A file never saved loads as an
 * empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FILENAME");
        Intent notifyIntent = new Intent();
        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.FILENAME", filename);
        notifyIntent.setPackage(getPackageName());
        try {
            AudioCacheMap map;
            try {
                // A missing file is not an error: on first run the caller simply gets an empty
                // map.
                map = read(filename);
            } catch (FileNotFoundException e) {
                map = new AudioCacheMap();
            }
            notifyIntent.setAction("com.mivorio.dev542436.app509354.AudioCacheLoader.broadcast.LOADED");
            notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUDIO_CACHE", map);
        } catch (IOException | RuntimeException e) {
            notifyIntent.setAction("com.mivorio.dev542436.app509354.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(notifyIntent);
    }

    private AudioCacheMap read(String filename) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = openFileInput(filename);
        try {
            byte[] buffer = new byte[8192];
            // The loop stops at -1, the end of the file. A 20000-byte file is read as 8192 + 8192
            // + 3616 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] data = bytes.toByteArray();
        Parcel parcel = Parcel.obtain();
        try {
            // unmarshall leaves the read position at the end, so it must be set back to 0 before
            // CREATOR reads.
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            return AudioCacheMap.CREATOR.createFromParcel(parcel);
        } finally {
            // The Parcel goes back to its pool even when rebuilding the map throws.
            parcel.recycle();
        }
    }
}
