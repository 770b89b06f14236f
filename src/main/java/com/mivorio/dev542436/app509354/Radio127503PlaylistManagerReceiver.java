/*
 * Handles Radio127503 playlist-manager broadcasts. LOADED and EXPANDED share one sequence. First
 * they decide whether the audio service may receive the new playlist. Then they take the manager's
 * current playlist, reapply the repeat and playlist modes, sync it and refresh the list, and push
 * it to the service if allowed. LOADED also saves and updates the playback UI, while EXPANDED
 * always hides the refresh progress. NOT_LOADED triggers expandPlaylist, and an ERROR with status
 * ERROR_EXPANDING also hides the progress.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies PlaylistManager results to the activity: it adopts the loaded or expanded playlist, or
 * falls back to expanding.
 */
public class Radio127503PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio127503 radio;

    public Radio127503PlaylistManagerReceiver(Radio127503 activity) {
        super();
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag starts true and is cleared only by the LOADED and EXPANDED checks, and no other
        // branch reads it.
        boolean synchronize = true;
        String action = intent.getAction();
        if("com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service is synced directly only when it exists and holds no playlist, or holds
            // this same playlist.
            if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                // Because && binds before ||, the test reads audioService == null || (playlist !=
                // null && not the same playlist). A service with a null playlist therefore keeps
                // synchronize true, while no service, or a service holding another playlist,
                // clears it.
                synchronize = false;
            }

            // Repeat comes from the static getRepeatMode, a class-wide value, rather than from the
            // old playlist.
            RepeatMode repeatMode = Radio127503.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // A null result from the manager leaves the old playlist, the list and the service
            // untouched.
            Playlist playlist = Radio127503_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                // The manager's playlist replaces this screen's playlist. The current repeat and
                // shuffle modes are reapplied to it.
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio127503.syncServicePlaylist(radio, radio.playlist);
                Radio127503.refreshList(radio, radio.getListView());
                // The loaded playlist is handed back and written to file again.
                radio.savePlaylist();
                // synchronize was computed against the old playlist before the assignment above.
                // When it is true, audioService is known to be non-null, so no further null check
                // is needed.
                if(synchronize) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                Radio127503.isCachingEnabled();
                Radio127503.isStreamPlayer();
                radio.updatePlaybackUi();
                // A paused playlist resumes the blinking time display after reload.
                if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                    Radio127503.startTimeBlink(radio);
                }

                Radio127503.isDownloadEnabled();
            }
        }
        else if("com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // If no saved playlist could be loaded, it is rebuilt by expansion.
            radio.expandPlaylist();
        }
        else if("com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                synchronize = false;
            }

            RepeatMode repeatMode = Radio127503.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = Radio127503_PlaylistManager.getCurrentPlaylist();
            // These are the same adoption steps as for LOADED, without saving or updating the
            // playback UI.
            if(playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio127503.syncServicePlaylist(radio, radio.playlist);
                Radio127503.refreshList(radio, radio.getListView());
                if(synchronize) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                Radio127503.isDownloadEnabled();
            }

            // The spinner is hidden whether or not a playlist came back.
            radio.hideRefreshProgress();
        }
        else if(!"com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            // A missing STATUS extra is ignored.
            if(status != null) {
                // valueOf throws IllegalArgumentException if STATUS is not a PlaylistStatus name.
                PlaylistStatus lastPlaylistStatus = PlaylistStatus.valueOf(status);
                // Only ERROR_EXPANDING is acted on, and every other status reaches the default
                // branch.
                switch(lastPlaylistStatus) {
                    case ERROR_EXPANDING: {
                        radio.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
