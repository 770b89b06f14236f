/*
 * The write half of the pair with AudioCacheLoader: the map is flattened into a Parcel, and the
 * Parcel's raw bytes are written with MODE_PRIVATE, replacing any earlier file. The outcome string
 * becomes the last part of the broadcast action, ending in .SAVED or .ERROR, and the broadcast
 * goes only to this package with the file name attached.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache map it is handed (extra AUDIO_CACHE) to the app's private file FILENAME,
 * and broadcasts SAVED, or ERROR when the file can't be written.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev542436.app509354.extra.AUDIO_CACHE");
        String result = "SAVED";
        Parcel parcel = Parcel.obtain();
        try {
            // The map is written directly, with no class header, which matches the loader calling
            // CREATOR directly to read it back.
            map.writeToParcel(parcel, 0);
            FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                // The stream is closed in finally, so the file handle is freed even when the write
                // fails; a failed close also reports ERROR.
                out.close();
            }
        } catch (IOException e) {
            result = "ERROR";
        } finally {
            // The Parcel is recycled on every path, after any write or error.
            parcel.recycle();
        }

        Intent notifyIntent = new Intent("com.mivorio.dev542436.app509354.AudioCacheSaver.broadcast." + result);
        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notifyIntent.putExtra("com.mivorio.dev542436.app509354.extra.FILENAME", filename);
        notifyIntent.setPackage(getPackageName());
        sendBroadcast(notifyIntent);
    }
}
