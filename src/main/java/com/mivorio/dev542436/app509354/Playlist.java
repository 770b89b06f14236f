/*
 * Mutable playlist state: a private copy of its tracks, never changed after construction, plus a
 * cursor (currentIndex) that advance and previous move according to the two modes. The constructor
 * turns null texts into "" and a null load mode into AUTOMATIC, so those getters never return
 * null. Identity is by id: isSamePlaylist compares ids only, while matches also checks the tracks
 * one by one, which is what lets an index carry over between two instances. The class holds no
 * locks, so callers sharing one instance across threads must order their calls themselves.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The tracks of a screen, with the current one, the order it moves in (PlaylistMode) and what it
 * does at a track's end (RepeatMode). Its id is the location the screen gives it, such as
 * "Radio127499/radio_playlist_509354_542436_127499"; the part before the last '/' is its folder,
 * which asset URIs are relative to. Playlists are built by PlaylistExpander and read back by
 * PlaylistStore.
 */
public class Playlist {
    /**
     * One generator shared by all playlists for shuffle picks.
     */
    private static final Random random = new Random();

    private final String id;
    private final String title;
    private final String description;
    private final String image;
    private final String owner;
    private final PlaylistLoadMode loadMode;
    private final List<AudioItem> tracks;
    /**
     * -1 means none; setCurrentIndex stores any value unchecked, and the index-based reads return
     * null for one out of range.
     */
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;

    Playlist(String id, String title, String description, String image, String owner,
            PlaylistLoadMode loadMode, List<AudioItem> tracks) {
        this.id = id == null ? "" : id;
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.image = image == null ? "" : image;
        this.owner = owner == null ? "" : owner;
        this.loadMode = loadMode == null ? PlaylistLoadMode.AUTOMATIC : loadMode;
        // Copied, so later changes to the caller's list do not reach the playlist.
        this.tracks = new ArrayList<AudioItem>(tracks);
    }

    /**
     * True when the screen's track arrays hold a remote playlist (a stream whose URI ends in .pls
     * or .m3u), which PlaylistExpander fetches and replaces by the streams it lists.
     */
    public static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesArrayRes);
        String[] files = res.getStringArray(filesArrayRes);
        // Walks up to the shorter array; a type that is not an AudioSource name makes Enum.valueOf
        // throw IllegalArgumentException.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioSource.valueOf(types[i]) == AudioSource.STREAM && isRemotePlaylist(files[i])) {
                return true;
            }
        }
        return false;
    }

    static boolean isRemotePlaylist(String uri) {
        // Lowercased with Locale.US, so ".PLS" and ".M3U" count too whatever the device locale;
        // "x.m3u8" does not match.
        String path = uri.toLowerCase(Locale.US);
        return path.endsWith(".pls") || path.endsWith(".m3u");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    /** Class name of the screen the playlist belongs to. */
    public String getOwner() {
        return owner;
    }

    PlaylistLoadMode getLoadMode() {
        return loadMode;
    }

    /** The id up to its last '/', or "" when it has none. */
    public String getFolder() {
        int slash = id.lastIndexOf('/');
        // For example "a/b/c" gives "a/b", and "c" gives "".
        return slash < 0 ? "" : id.substring(0, slash);
    }

    public List<AudioItem> getTracks() {
        // A new list on each call; changing it leaves the playlist alone, though the items
        // themselves are shared.
        return new ArrayList<AudioItem>(tracks);
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /** The item at index, or null when there is none. */
    public AudioItem getItem(int index) {
        // getItem, getUri and getCurrentItem share this range check, so none of them throws for a
        // bad index.
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /** URI of the item at index, or null when there is none. */
    public String getUri(int index) {
        return isValidIndex(index) ? tracks.get(index).getUri() : null;
    }

    /** -1 when no track is selected. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        // Index -1 is never current, even when nothing is selected.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** Index of the first item that is the same as item, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            // The first match wins, so duplicates after it are never returned.
            if (tracks.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first item with this URI, or -1. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            // Exact, case-sensitive comparison of URIs.
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /** The same playlist: the same id, whatever its tracks. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /**
     * The same playlist with the same tracks, so an index in one names the same track in the
     * other. A playlist loaded again or expanded anew keeps its id but may not match.
     */
    public boolean matches(Playlist other) {
        // Size is checked first, so the loop can index both lists.
        if (!isSamePlaylist(other) || other.tracks.size() != tracks.size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            // Order matters: the same tracks in another order do not match.
            if (!tracks.get(i).isSameAs(other.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The screens call this before they compare the service's playlist with theirs. Comparing
     * needs nothing prepared, so it does nothing.
     */
    public static void checkState() {
    }

    /**
     * Moves to the next track and tells whether there is one. A track that ends under ONE_TRACK
     * stays current. Under SHUFFLE another track is picked at random. In order, the end of the
     * list wraps to the first track, except for a track that ends with repeat OFF: then the
     * playlist stays where it is and there is no next track.
     */
    public boolean advance(AdvanceReason reason) {
        // With 3 tracks at index 2 and repeat OFF, an AUTOMATIC advance returns false and keeps
        // index 2, while any other reason wraps to 0.
        int size = tracks.size();
        if (size == 0) {
            return false;
        }
        // ONE_TRACK needs a valid index; from -1 it falls through and picks a track as usual.
        // Other reasons ignore ONE_TRACK and move on.
        if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        if (playlistMode == PlaylistMode.SHUFFLE) {
            // Shuffle ignores the repeat mode, so it never reports an end.
            currentIndex = randomOtherIndex();
            return true;
        }
        // From -1 this gives 0, so the first advance selects the first track.
        int next = currentIndex + 1;
        if (next >= size) {
            if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.OFF) {
                return false;
            }
            next = 0;
        }
        currentIndex = next;
        return true;
    }

    /** Moves to the previous track, from the first to the last; under SHUFFLE to a random one. */
    public boolean previous() {
        int size = tracks.size();
        if (size == 0) {
            return false;
        }
        if (playlistMode == PlaylistMode.SHUFFLE) {
            currentIndex = randomOtherIndex();
        } else {
            // Both -1 and 0 go to the last index: with 4 tracks, 0 becomes 3.
            currentIndex = currentIndex <= 0 ? size - 1 : currentIndex - 1;
        }
        return true;
    }

    private int randomOtherIndex() {
        int size = tracks.size();
        // With one track this is the only index, even if it is already current.
        if (size == 1) {
            return 0;
        }
        int index = random.nextInt(size);
        // Redraws until the index differs from the current one, which needs at least two tracks
        // (checked above) to end; from -1 the first draw is kept.
        while (index == currentIndex) {
            index = random.nextInt(size);
        }
        return index;
    }

    /**
     * Starts Stopped; the playlist only stores this value and never changes it itself.
     */
    private PlaybackState playbackState = PlaybackState.Stopped;

    /** The service's playback state when the playlist was last handed to it. */
    public PlaybackState getPlayerState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    private String link = "";
    private String category = "";
    private String author = "";
    private String options = "";
    /**
     * 0 until setDetails stores a save time.
     */
    private long timestamp;

    /** Details a playlist manager carries over when it expands or saves the playlist. */
    void setDetails(String link, String category, String author, String options, long timestamp) {
        // Nulls become "" like the constructor's texts, so the getters below never return null.
        this.link = link == null ? "" : link;
        this.category = category == null ? "" : category;
        this.author = author == null ? "" : author;
        this.options = options == null ? "" : options;
        this.timestamp = timestamp;
    }

    /** Web page of the playlist, or "". */
    public String getLink() {
        return link;
    }

    public String getCategory() {
        return category;
    }

    public String getAuthor() {
        return author;
    }

    /** The playlist's own options as its source gives them, or "". */
    public String getOptions() {
        return options;
    }

    /** When the playlist was saved, in milliseconds since the epoch; 0 for one never saved. */
    public long getTimestamp() {
        return timestamp;
    }
}
