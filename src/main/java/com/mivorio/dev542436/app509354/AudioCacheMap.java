/*
 * Maps each source uri to a CacheItem and implements TrackInfoLoader, so cache code can query and
 * update entries by uri. The getters return defaults for an unknown uri (empty path,
 * CacheState.NONE, not cached) and never add it; every setter creates the entry on first use
 * through entry(). Only setStatus notifies the listener, and only on a real change. The parcel
 * form is a count followed by five values per entry, read back in the same order. The listener is
 * not parcelled.
 */
package com.mivorio.dev542436.app509354;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache's entries in memory, keyed by source uri. Cached files go to one directory on
 * external storage, each under a name made from its uri. The map travels as a Parcelable to the
 * saver and back from the loader.
 */
public class AudioCacheMap implements TrackInfoLoader, Parcelable {
    /** Marks "no map"; it holds no entries. */
    static final AudioCacheMap NONE = new AudioCacheMap();

    /**
     * A HashMap, so entries go into the parcel in hash order, not in insertion order.
     */
    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Get-or-create: every setter goes through here, so writing any field adds the uri to the map.
     */
    private CacheItem entry(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public String getDirectory() {
        // A fixed folder under the external storage root; nothing here checks whether that storage
        // is mounted.
        return new File(Environment.getExternalStorageDirectory(), "com.mivorio.dev542436.app509354/cache").getAbsolutePath();
    }

    /** The uri's hash keeps apart two uris that end in the same file name. */
    @Override
    public String createPath(String fromUri) {
        // guessFileName takes the name from the uri's end, and the hex hash goes in front: a uri
        // ending in show.mp3 with hash 0x1a2b gives "1a2b_show.mp3". A negative hash prints as
        // eight hex digits, so -1 gives "ffffffff".
        String name = Integer.toHexString(fromUri.hashCode()) + "_" + URLUtil.guessFileName(fromUri, null, null);
        return new File(getDirectory(), name).getAbsolutePath();
    }

    @Override
    public String getFileName(String fromUri) {
        // For an unknown uri the stored path is empty, so the name returned is empty as well.
        return new File(getFilePath(fromUri)).getName();
    }

    @Override
    public String getFilePath(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item.path : "";
    }

    @Override
    public CacheState getStatus(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item.state : CacheState.NONE;
    }

    @Override
    public boolean isCached(String fromUri) {
        CacheItem item = items.get(fromUri);
        // The flag, not the state, decides whether a uri counts as cached.
        return item != null && item.flagged;
    }

    @Override
    public boolean contains(String fromUri) {
        return items.containsKey(fromUri);
    }

    @Override
    public CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        // An unknown uri gets CacheItem.empty() rather than null, and it is not added to the map.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPath(String fromUri, String path) {
        entry(fromUri).path = path;
    }

    @Override
    public void setStatus(String fromUri, CacheState status) {
        CacheItem item = entry(fromUri);
        // Setting the same status again does nothing, so the listener hears only actual changes.
        if (item.state != status) {
            item.state = status;
            if (listener != null) {
                listener.onStatusChanged(fromUri, status);
            }
        }
    }

    @Override
    public void setFlag(String fromUri, boolean isCached) {
        entry(fromUri).flagged = isCached;
    }

    @Override
    public void setProgress(String fromUri, int progress) {
        entry(fromUri).progress = progress;
    }

    @Override
    public void setProgressAndStatus(String fromUri, int progress, CacheState status) {
        // Progress is stored before setStatus notifies, so a listener that reads the item sees the
        // new progress.
        setProgress(fromUri, progress);
        setStatus(fromUri, status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The count goes first so createFromParcel knows how many entries follow.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeString(e.getKey());
            out.writeString(item.path);
            // The state is stored by its enum name; renaming a CacheState constant makes files
            // saved earlier fail in valueOf.
            out.writeString(item.state.name());
            out.writeInt(item.flagged ? 1 : 0);
            out.writeInt(item.progress);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // The fields are read in exactly the order writeToParcel writes them, so a change to
            // one side must be made on the other too. A count of 0 or less gives an empty map.
            for (int n = in.readInt(); n > 0; n--) {
                // entry() adds the key; if a key appeared twice, its later values would overwrite
                // the earlier ones.
                CacheItem item = map.entry(in.readString());
                item.path = in.readString();
                item.state = CacheState.valueOf(in.readString());
                item.flagged = in.readInt() != 0;
                item.progress = in.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
