/*
 * An immutable value: every field is final, and the constructor turns null text into "", so the
 * getters never return null. isSameAs ignores album, artist and year. The parcel form is the six
 * strings followed by the kind's enum name, and CREATOR reads them back in that order.
 */
package com.mivorio.dev542436.app509354;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track or stream of a playlist. Items travel in intents (extra.AUDIO_ITEM) and in saved
 * state, so they are Parcelable. Text fields are never null; an absent one is "".
 */
public class AudioItem implements Parcelable {
    /**
     * empty() returns this one shared instance every time.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", "", "", "", AudioSource.FILE);

    private final String uri;
    private final String title;
    private final String album;
    private final String artist;
    private final String year;
    private final String description;
    private final AudioSource trackType;

    AudioItem(String uri, String title, String album, String artist, String year, String description,
            AudioSource trackType) {
        // Turning null into "" here is what lets isSameAs call equals without null checks.
        this.uri = text(uri);
        this.title = text(title);
        this.album = text(album);
        this.artist = text(artist);
        this.year = text(year);
        this.description = text(description);
        // trackType must not be null, because writeToParcel calls name() on it.
        this.trackType = trackType;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** The item that stands for "no item": empty URI and texts. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** True when both are null or both name the same track. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        // a == b covers the case where both are null. A null a with a non-null b gives false, and
        // isSameAs returns false when b is null.
        return a == b || (a != null && a.isSameAs(b));
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }

    public String getDescription() {
        return description;
    }

    public AudioSource getTrackType() {
        return trackType;
    }

    /** An asset shipped with the app; its URI is relative to the playlist folder. */
    public boolean isAsset() {
        return trackType == AudioSource.ASSET;
    }

    /** A remote file, which the cache service can download. */
    public boolean isDownloadable() {
        // Only FILE counts as downloadable; ASSET and any other kind are not.
        return trackType == AudioSource.FILE;
    }

    /** Whether texts about the item (share, now playing) may carry its URI: not for an asset. */
    public boolean shouldShareUri() {
        return !isAsset();
    }

    /** Same URI, title, description and kind. */
    public boolean isSameAs(AudioItem other) {
        // Two items with the same uri but different titles count as different.
        return other != null && uri.equals(other.uri) && title.equals(other.title)
                && description.equals(other.description) && trackType == other.trackType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(year);
        dest.writeString(description);
        // The kind is stored by its enum name, so a name that AudioSource does not know makes
        // valueOf throw when the item is read back.
        dest.writeString(trackType.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // The arguments follow writeToParcel's order (uri, title, album, artist, year,
            // description), and the constructor applies the null-to-"" rule again.
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), AudioSource.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
