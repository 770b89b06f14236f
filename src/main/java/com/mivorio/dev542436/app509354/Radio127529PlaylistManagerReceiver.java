/*
 * Applies playlist manager outcomes to a Radio127529 screen. A loaded or expanded playlist is
 * taken from Radio127529_PlaylistManager, given repeat OFF and the screen's playlist mode, synced
 * and redrawn. It is pushed into the audio service only when the service already held the screen's
 * previous playlist or had none. A failed load starts an expansion, and an expansion or its error
 * ends the refresh progress.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity.
 */
public class Radio127529PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio127529 activity;

    public Radio127529PlaylistManagerReceiver(Radio127529 radio127529) {
        activity = radio127529;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the loaded and expanded branches can clear this; other actions never read it.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided against the activity's previous playlist, before it is replaced below. With
            // no service, or a service holding another playlist, the service is not updated.
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null
                && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                // Example: a service with no playlist keeps updateService true, while a service
                // holding another list makes it false. A null service also makes it false, which
                // keeps the setPlaylist and refresh calls below from reaching a null reference.
                updateService = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // The manager passes the playlist through a static field, not the intent.
            Playlist pl = Radio127529_PlaylistManager.getCurrentPlaylist();
            // A null playlist leaves the activity's current playlist and the list untouched.
            if (pl != null) {
                activity.playlist = pl;
                // Reset mode
                activity.playlist.setRepeatMode(repeatMode);
                // Repeat goes back to OFF, while the playlist mode keeps the activity's choice.
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist runs on every load, before and regardless of updateService.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // A loaded playlist is saved back immediately.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                // Refreshes the playback controls for the new list before the paused check below.
                activity.updatePlaybackUi();
                // isPlayingPlaylist is evaluated after the playlist swap, so it sees the newly
                // loaded list.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                    && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.blinkCurrentTime();
                }
            }
        } else if ("com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist, so it is rebuilt from the resources.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same decision as for a loaded playlist, again taken before activity.playlist is
            // replaced.
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null
                && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                updateService = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist pl = Radio127529_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // Unlike a loaded playlist, an expanded one is not saved here, and a paused time
                // does not restart blinking.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Progress is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra leaves the error without effect.
            String statusName = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on an unknown status name; only ERROR_EXPANDING ends the refresh
                // progress.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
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
