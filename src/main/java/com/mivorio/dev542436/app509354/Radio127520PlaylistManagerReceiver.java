/*
 * Finishes playlist manager requests for a Radio127520 activity. The playlist comes from
 * Radio127520_PlaylistManager.getCurrentPlaylist, not from the intent, and replaces radio.playlist
 * only when it is non-null. Before the swap, each branch decides whether the audio service should
 * follow the new list, and after it the list is synced and redrawn. NOT_LOADED falls back to
 * expanding, EXPANDED and ERROR_EXPANDING hide the progress indicator, and SAVED is matched with
 * no effect.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists produced by the manager. LOADED and EXPANDED both adopt the manager's static
 * current playlist, reset repeat to OFF, apply the shuffle mode, sync it to the service and redraw
 * the list.
 */
public class Radio127520PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service and views are changed. It is fixed at construction.
     */
    final Radio127520 radio;

    public Radio127520PlaylistManagerReceiver(Radio127520 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before radio.playlist is replaced, so it tells whether the service had no
            // playlist or was using the old one.
            final boolean serviceUsingPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null ||
                radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            // Example for serviceUsingPlaylist: a null service gives false, a service with no
            // playlist gives true, a service holding the activity's current list gives true, and a
            // service holding another list gives false.
            PlaylistMode oldPlaylistMode = radio.getPlaylistMode();
            final PlaylistMode playlistMode = oldPlaylistMode;

            RepeatMode repeatMode = RepeatMode.OFF;

            // A null playlist from the manager skips every update in this branch, including the
            // save.
            Playlist pl = Radio127520_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                radio.playlist = pl;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // A loaded playlist is written back through savePlaylist. The expanded path relies
                // on SAVE_AFTER_EXPANDING instead.
                radio.savePlaylist();
                // When this flag is true, audioService is known to be non-null, so these calls
                // cannot dereference null.
                if (serviceUsingPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                // The now-playing display is refreshed after the service has received the new
                // list.
                radio.updateNowPlaying();
                // Restores the blinking clock if the service is paused on this playlist.
                if (radio.audioService != null && radio.isPlayingPlaylist()) {
                    boolean isPaused = radio.audioService.getState() == PlaybackState.Paused;
                    if (isPaused) {
                        radio.startTimeBlink();
                    }
                }
            }
        }
        else if ("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no playlist could be loaded, it is expanded from the resource arrays instead.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Uses the same test as the loaded branch, and it must run before radio.playlist is
            // overwritten.
            boolean serviceUsingPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null ||
                radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            PlaylistMode playlistMode = radio.getPlaylistMode();

            RepeatMode repeatMode = RepeatMode.OFF;

            Playlist pl = Radio127520_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                radio.playlist = pl;
                // The repeat and playlist modes are set first, so syncing and redrawing see them.
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);

                radio.refreshList(radio.getListView());
                if (serviceUsingPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }

            // Hides the spinner even when the manager delivered no playlist.
            radio.hideProgress();
        }
        else if ("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR_EXPANDING triggers a change, and unknown status strings are ignored.
            String playlistStatus = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            // A missing status extra is ignored.
            if (playlistStatus != null) {
                PlaylistStatus status;
                try {
                    // Example: "ERROR_EXPANDING" hides the progress indicator, while a misspelled
                    // status lands in the catch and leaves status null.
                    status = PlaylistStatus.valueOf(playlistStatus);
                }
                catch (IllegalArgumentException ex) {
                    status = null;
                }
                if (status != null) {
                    switch (status) {
                        case ERROR_EXPANDING:
                            radio.hideProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
