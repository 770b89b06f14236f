/*
 * Turns playlist-manager broadcasts into updates on a Radio127545 activity by matching the intent
 * action against five fixed strings. For the loaded and expanded results, the new list comes from
 * Radio127545_PlaylistManager's static getter rather than from the intent, so that holder must be
 * filled before the broadcast arrives. Both results give the activity the new playlist, sync it,
 * rebind the list view, and hand it to the service only when the service was on the old list or
 * had none. A not-loaded result starts expansion, and the later expanded or error broadcast ends
 * the refresh spinner.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the manager's results to the activity. A loaded or expanded playlist replaces the
 * activity's own, a missing saved copy triggers expansion, and a failed expansion hides the
 * spinner.
 */
public class Radio127545PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction; every branch reads and writes this activity's fields directly.
     */
    final Radio127545 activity;

    public Radio127545PlaylistManagerReceiver(Radio127545 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced, so it compares against the old one. It is
            // also true when the service has no playlist.
            boolean playbackInProgress = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // A loaded playlist always starts with repeat off and the activity's playlist mode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // Read from the manager's static holder. A null here leaves the activity's playlist,
            // list view, saved copy and service untouched.
            Playlist playlist = Radio127545_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // Repeat and mode are set before the sync and rebind, so the service and adapter
                // both receive the list with its final settings.
                activity.syncServicePlaylist(activity.playlist);
                activity.bindPlaylistAdapter(activity.getListView());
                activity.savePlaylist();
                if (playbackInProgress) {
                    // This is the only place the service takes the new list. A service that was
                    // playing some other playlist keeps that one.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                // Runs after the service hand-off, so the paused check sees the new list; a paused
                // service playing this list restarts the time blink.
                activity.updatePlaybackUi();
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved copy, the playlist is rebuilt from resources.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same as the loaded case but without the save, which the manager performs after
            // expanding.
            boolean playbackInProgress = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // As in the loaded branch, a null result changes nothing here, but the spinner below
            // is still hidden.
            Playlist playlist = Radio127545_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindPlaylistAdapter(activity.getListView());
                if (playbackInProgress) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra skips the switch, so the spinner stays as it was.
            String status = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Only ERROR_EXPANDING has a visible effect; valueOf throws for an unknown status
                // name.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
