/*
 * Collects playlist fields through chained setters; build() then runs the one expensive step,
 * turning queued array entries into AudioItems and fetching remote playlists over the network as
 * it goes. Items given with withTracks come first, in order, followed by the entries in the order
 * they were added, with each remote playlist's streams spliced in where its entry stood. build()
 * brackets the work with begin() and end() from PlaylistJob and checks cancellation between
 * entries, so cancel() from another thread takes effect at the next entry or after the last one.
 * Because it may block on the network, call build off the main thread.
 */
package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a Playlist. A screen builds its playlist from its track arrays:
 * new PlaylistExpander(activity).setName(location).setTracks(...).setLoadMode(...)
 * .setPlaylistMode(...).setRepeatMode(...).setOwner(...).build().
 * A playlist manager expands a playlist: new PlaylistExpander(id, title), then the playlist's
 * tracks and texts and the track arrays, and build().
 * Each track array entry becomes one item, except a stream whose URI names a remote playlist
 * (.pls, .m3u): build fetches it over HTTP and puts the entries it lists in its place. build may
 * therefore block; it gives null when a fetch fails or when the job is cancelled.
 */
public class PlaylistExpander extends PlaylistJob {
    /** A .pls line such as "File1=http://...", "Title1=..." or "Length1=-1". */
    private static final Pattern PLS_LINE = Pattern.compile("(?i)(File|Title|Length)(\\d+)=(.*)");

    private String id = "";
    private String title = "";
    private String description = "";
    private String image = "";
    private String owner = "";
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /** Track array entries still to be turned into items: file, title, description, type. */
    private final List<String[]> entries = new ArrayList<String[]>();
    private String link = "";
    private String category = "";
    private String author = "";
    private String options = "";
    private long timestamp;
    /**
     * -1 unless withCurrentIndex sets one; build passes it through unchecked.
     */
    private int currentIndex = -1;

    /** A screen's builder; the playlist takes the screen's title. */
    public PlaylistExpander(Context context) {
        // Other contexts, or an activity without a title, leave the title empty.
        if (context instanceof Activity && ((Activity) context).getTitle() != null) {
            title = ((Activity) context).getTitle().toString();
        }
    }

    /** Expands the playlist with this id and title. */
    public PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** The playlist's id, its location, such as "Radio127499/radio_playlist_509354_542436_127499". */
    public PlaylistExpander setName(String id) {
        this.id = id;
        return this;
    }

    /** Adds the entries of a screen's track arrays (resource ids). */
    public PlaylistExpander setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes,
            int typesRes) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
    }

    /** Adds track array entries; a type is an AudioSource name. */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // All four arrays must be at least as long as files, whose length sets the number of
        // entries.
        for (int i = 0; i < files.length; i++) {
            entries.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
        }
        return this;
    }

    /** Items the playlist starts with, before the track array entries. */
    public PlaylistExpander withTracks(List<AudioItem> items) {
        tracks.addAll(items);
        return this;
    }

    public PlaylistExpander withTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistExpander withDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander withImage(String image) {
        this.image = image;
        return this;
    }

    public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** Class name of the screen the playlist belongs to. */
    public PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public void cancel() {
        // Only marks the state; a build in progress notices at its next cancellation check.
        state = TaskState.CANCELLED;
    }

    public Playlist build() {
        // begin() decides whether this job may run; when it refuses, nothing is built.
        if (!begin()) {
            return null;
        }
        // Starts from a copy so repeated builds do not add to the withTracks items.
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        try {
            for (String[] entry : entries) {
                // Checked per entry, so a cancel during a fetch takes effect once that fetch
                // returns.
                if (isCancelled()) {
                    return null;
                }
                // Type names must be exact AudioSource constant names; Enum.valueOf throws on any
                // other.
                AudioSource type = AudioSource.valueOf(entry[3]);
                if (type == AudioSource.STREAM && Playlist.isRemotePlaylist(entry[0])) {
                    items.addAll(fetch(entry[0], entry[1], entry[2]));
                } else {
                    // Plain entries keep their file, title and description; the three middle
                    // fields stay empty.
                    items.add(new AudioItem(entry[0], entry[1], "", "", "", entry[2], type));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // One failed fetch fails the whole build, and the items already gathered are dropped.
            end(TaskState.FAILED);
            return null;
        }
        end(TaskState.FINISHED);
        // A cancel that lands after the last entry still wins, and no playlist is returned.
        if (isCancelled()) {
            return null;
        }
        Playlist playlist = new Playlist(id, title, description, image, owner, loadMode, items);
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        playlist.setDetails(link, category, author, options, timestamp);
        // The playlist gets the modes, details and current index as given, with no check against
        // the item count.
        playlist.setCurrentIndex(currentIndex);
        return playlist;
    }

    public PlaylistExpander withLink(String link) {
        this.link = link;
        return this;
    }

    public PlaylistExpander withCategory(String category) {
        this.category = category;
        return this;
    }

    public PlaylistExpander withAuthor(String author) {
        this.author = author;
        return this;
    }

    public PlaylistExpander withOptions(String options) {
        this.options = options;
        return this;
    }

    /** The time the playlist was saved, kept by the expanded one. */
    public PlaylistExpander withTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /** The current track, kept when the expansion leaves the tracks before it as they were. */
    public PlaylistExpander withCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    /**
     * Reads a remote playlist into its entries. An entry of length -1 (or none) is a live stream,
     * any other a file. An entry without a title takes the array entry's title; every entry takes
     * its description.
     */
    private static List<AudioItem> fetch(String url, String title, String description) throws IOException {
        // The whole response is read before parsing, with lines trimmed and blank ones dropped.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        List<String> lines = new ArrayList<String>();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status but 200 fails the fetch, and with it the build.
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().length() > 0) {
                    lines.add(line.trim());
                }
            }
            reader.close();
        } finally {
            // Runs after an error too, so the connection is released on every path.
            connection.disconnect();
        }

        // Entry number -> file, title, length
        TreeMap<Integer, String[]> found = new TreeMap<Integer, String[]>();
        // Only the URL's ending picks the format; everything not ending in .pls is read as M3U.
        if (url.toLowerCase(Locale.US).endsWith(".pls")) {
            for (String line : lines) {
                Matcher m = PLS_LINE.matcher(line);
                if (m.matches()) {
                    // The (?i) flag accepts any case, and group 1 is lowercased before it picks
                    // the slot, so FILE1= and File1= fill the same field.
                    Integer n = Integer.valueOf(m.group(2));
                    if (!found.containsKey(n)) {
                        found.put(n, new String[3]);
                    }
                    String key = m.group(1).toLowerCase(Locale.US);
                    // Slots are file, title and length; a repeated key for the same number
                    // overwrites the earlier value.
                    found.get(n)[key.equals("file") ? 0 : key.equals("title") ? 1 : 2] = m.group(3);
                }
            }
        } else {
            String[] pending = new String[3];
            for (String line : lines) {
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    // 8 is the length of "#EXTINF:"; "#EXTINF:-1,Jazz" gives length "-1" and title
                    // "Jazz", and with no comma the rest is the length and the title is null.
                    pending[2] = comma < 0 ? line.substring(8) : line.substring(8, comma);
                    pending[1] = comma < 0 ? null : line.substring(comma + 1);
                } else if (!line.startsWith("#")) {
                    pending[0] = line;
                    // A URI line closes the entry; its number is the count so far, so entries stay
                    // in file order and an #EXTINF applies only to the next URI.
                    found.put(found.size(), pending);
                    pending = new String[3];
                }
            }
        }

        List<AudioItem> items = new ArrayList<AudioItem>();
        for (String[] e : found.values()) {
            // Numbers seen only in Title or Length lines, with no File, yield no item.
            if (e[0] != null) {
                // Length1=-1 or no length marks a live stream; Length1=245 makes a FILE item.
                boolean live = e[2] == null || e[2].trim().equals("-1");
                items.add(new AudioItem(e[0], e[1] == null || e[1].length() == 0 ? title : e[1], "", "", "",
                        description, live ? AudioSource.STREAM : AudioSource.FILE));
            }
        }
        return items;
    }
}
