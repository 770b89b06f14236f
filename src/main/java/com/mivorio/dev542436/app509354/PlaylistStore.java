package com.mivorio.dev542436.app509354;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as JSON to a file in the app's files directory, stamped with the time of saving,
 * and loads it back. load throws FileNotFoundException when there is no such file, and
 * IOException when it can't be read or parsed. A manager cancels a job by setting state to
 * CANCELLED; a load that finds it so gives no playlist, and a save that finds it so writes nothing
 * and throws IOException.
 */
public class PlaylistStore extends PlaylistJob {
    /** When the playlist was saved, in milliseconds since the epoch (set by load and save). */
    public volatile long timestamp;

    private Playlist playlist;

    public PlaylistStore() {
    }

    /** A store that saves this playlist. */
    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    public void load(Context context, String filename) throws IOException {
        if (!begin()) {
            return;
        }
        try {
            InputStream in = context.openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            List<AudioItem> items = new ArrayList<AudioItem>();
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject t = tracks.getJSONObject(i);
                items.add(new AudioItem(t.getString("uri"), t.getString("title"), t.getString("album"),
                        t.getString("artist"), t.getString("year"), t.getString("description"),
                        AudioSource.valueOf(t.getString("type"))));
            }
            Playlist loaded = new Playlist(json.getString("id"), json.getString("title"),
                    json.getString("description"), json.getString("image"), json.getString("owner"),
                    PlaylistLoadMode.valueOf(json.getString("loadMode")), items);
            loaded.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
            loaded.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            loaded.setCurrentIndex(json.getInt("currentIndex"));
            timestamp = json.getLong("timestamp");
            loaded.setDetails(json.getString("link"), json.getString("category"), json.getString("author"),
                    json.getString("options"), timestamp);
            playlist = loaded;
            end(TaskState.FINISHED);
        } catch (IOException e) {
            end(TaskState.FAILED);
            throw e;
        } catch (JSONException | IllegalArgumentException e) {
            end(TaskState.FAILED);
            throw new IOException("Bad playlist file " + filename, e);
        }
    }

    /** The playlist that load read, or null when it read none. */
    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    public void save(Context context, String filename) throws IOException {
        if (!begin()) {
            throw new IOException("Save of " + filename + " cancelled");
        }
        try {
            long now = System.currentTimeMillis();
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("album", item.getAlbum()).put("artist", item.getArtist()).put("year", item.getYear())
                        .put("description", item.getDescription()).put("type", item.getTrackType().name()));
            }
            JSONObject json = new JSONObject().put("timestamp", now).put("id", playlist.getId())
                    .put("title", playlist.getTitle()).put("description", playlist.getDescription())
                    .put("image", playlist.getImage()).put("owner", playlist.getOwner())
                    .put("loadMode", playlist.getLoadMode().name())
                    .put("playlistMode", playlist.getPlaylistMode().name())
                    .put("repeatMode", playlist.getRepeatMode().name())
                    .put("currentIndex", playlist.getCurrentIndex()).put("tracks", tracks)
                    .put("link", playlist.getLink()).put("category", playlist.getCategory())
                    .put("author", playlist.getAuthor()).put("options", playlist.getOptions());
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            timestamp = now;
            end(TaskState.FINISHED);
        } catch (IOException e) {
            end(TaskState.FAILED);
            throw e;
        } catch (JSONException e) {
            end(TaskState.FAILED);
            throw new IOException("Can't write playlist " + filename, e);
        }
    }
}
