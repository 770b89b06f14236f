/*
 * Applies playlist manager results to a Radio127530 screen. A loaded or expanded playlist is
 * fetched from Radio127530_PlaylistManager, set to repeat OFF and the screen's playlist mode,
 * queued through Radio127530.updateQueue and redrawn. It is then handed to the audio service when
 * autoplay allows. A failed load triggers expansion, and either a successful expansion or an
 * ERROR_EXPANDING status hides the refresh progress.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's results to the activity.
 */
public class Radio127530PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio127530 radio;

    public Radio127530PlaylistManagerReceiver(Radio127530 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {

            // Computed before radio.playlist is replaced, so it compares against the previous
            // playlist. It is true when the service has no playlist or already holds this one.
            boolean autoplay = radio.audioService == null ? false
                    : radio.audioService.getPlaylist() == null
                            || radio.audioService.getPlaylist().isSamePlaylist(
                                    radio.playlist);

            // A loaded list always gets repeat OFF and the activity's current playlist mode.
            RepeatMode repeatMode = RepeatMode.OFF;

            // Read from the activity before the new list arrives, so the mode already chosen on
            // the screen carries over to the new list.
            PlaylistMode mode = radio.getPlaylistMode();

            // A null result skips every update below, leaving the previous playlist and list on
            // screen.
            Playlist list = Radio127530_PlaylistManager.getPlaylist();
            if (list != null) {
                radio.playlist = list;

                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);

                // If the playlist in the service is this playlist update
                // the service.
                Radio127530.updateQueue(radio, radio.playlist);

                // Redraws the list view from the newly assigned playlist.
                radio.updateList(radio.getListView());

                // Each successful load is saved back through the manager.
                radio.savePlaylist();
                if (autoplay) {
                    // Reached only when audioService was non-null, since autoplay is false
                    // otherwise.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                // Refreshes playback controls for the new list; the blink check below then runs
                // against the updated state.
                radio.updatePlaybackUi();
                // A paused service on this playlist starts the time blinking again after the UI
                // refresh.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startBlinking();
                }
            }
        }
        else if ("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so it is built by expansion instead.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {

            // Taken before radio.playlist is replaced, exactly as for a loaded playlist.
            boolean autoplay = radio.audioService == null ? false
                    : radio.audioService.getPlaylist() == null
                            || radio.audioService.getPlaylist().isSamePlaylist(
                                    radio.playlist);

            RepeatMode repeatMode = RepeatMode.OFF;

            PlaylistMode mode = radio.getPlaylistMode();

            // Same static hand-off as the loaded case; a null result again leaves the screen
            // unchanged apart from the progress.
            Playlist list = Radio127530_PlaylistManager.getPlaylist();
            if (list != null) {
                radio.playlist = list;

                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);

                // If the playlist in the service is this playlist update
                // the service.
                Radio127530.updateQueue(radio, radio.playlist);

                radio.updateList(radio.getListView());
                // Unlike the loaded case, an expanded list is neither saved nor followed by a
                // playback UI refresh or blink check.
                if (autoplay) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }

            // The refresh spinner is hidden even when the manager returned no playlist.
            radio.hideRefreshProgress();
        }
        else if ("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        }
        else if ("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            // A missing STATUS extra skips the switch entirely.
            String statusName = intent
                    .getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for a name that is not a PlaylistStatus; only ERROR_EXPANDING
                // changes the UI.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
