/*
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED share one sequence. They decide from the old playlist
 * whether the bound service should take the new one, then adopt the manager's current playlist
 * with repeat OFF and the activity's playlist mode. They sync it and rebuild the list view, then
 * hand it to the service if allowed. The loaded path also saves the playlist, refreshes
 * now-playing and starts progressHelper when paused on this playlist, while the expanded path ends
 * with hideRefreshing in every case; PLAYLIST_NOT_LOADED leads to expandPlaylist.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity: it adopts loaded or expanded playlists and
 * stops the refresh spinner.
 */
public class Radio127535PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio127535 radio;

    public Radio127535PlaylistManagerReceiver(Radio127535 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced. It is true when the service has no
            // playlist, or one with the same content as the old playlist.
            boolean wasPlaying = radio.audioService != null  &&  (radio.audioService.getPlaylist() == null  ||  radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // A null result from the manager skips everything below and leaves radio.playlist
            // unchanged.
            Playlist loaded = Radio127535_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                radio.playlist = loaded;
                // The adopted playlist gets repeat OFF and keeps the activity's current playlist
                // mode.
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // syncWithService and updateListView get the playlist only after its modes are
                // set.
                radio.syncWithService(radio.playlist);
                radio.updateListView(radio.getListView());
                // A freshly loaded playlist is saved again at once.
                radio.savePlaylist();
                // wasPlaying implies a non-null audioService, so no extra check is needed; e.g. a
                // service holding different content gives false and keeps its own list.
                if (wasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                // Runs for every adopted playlist, whether or not the service was given it.
                radio.updateNowPlaying();

                // audioService is checked again here because wasPlaying may be false only because
                // the service was null.
                if (radio.audioService != null  &&  radio.isPlayingPlaylist()
                        &&  radio.audioService.getState() == PlaybackState.Paused) {
                    // With a null progressHelper the paused state gets no time effect.
                    if (radio.progressHelper != null)
                        radio.progressHelper.start();
                }
            }
        }
        else if ("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Without a usable saved copy, the playlist is rebuilt from resources.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as the loaded branch, against the playlist still held before the swap.
            boolean wasPlaying = radio.audioService != null  &&  (radio.audioService.getPlaylist() == null  ||  radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist expanded = Radio127535_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                radio.playlist = expanded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncWithService(radio.playlist);
                radio.updateListView(radio.getListView());
                // Expanded playlists are neither saved nor followed by updateNowPlaying.
                if (wasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // Outside the null check, so the spinner stops even when the manager returned no
            // playlist.
            radio.hideRefreshing();
        }
        else if ("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once saved
        }
        else if ("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra ends handling with no change.
            String statusString = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING stops the
                // spinner; other errors leave it running.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                case ERROR_EXPANDING:
                    radio.hideRefreshing();
                    break;
                default:
                    break;
                }
            }
        }
    }
    
}
