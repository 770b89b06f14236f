/*
 * Applies Radio127504_PlaylistManager results to the Radio127504 screen. On LOADED or EXPANDED it
 * first records whether the audio service has no playlist or the screen's current one. It then
 * takes the manager's current playlist, resets repeat to OFF, applies the activity's playlist
 * mode, syncs it and rebinds the list adapter. If that record was true, it also hands the playlist
 * to the service and refreshes it. LOADED additionally saves, refreshes the now-playing display
 * and restarts the ticker for a paused service. EXPANDED and an ERROR_EXPANDING status hide the
 * refresh spinner, and NOT_LOADED asks the activity to expand the playlist.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio127504PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * This reference is final, and the handlers read and replace fields on this activity,
     * including its playlist.
     */
    final Radio127504 activity;


    /**
     * Delivers results from Radio127504_PlaylistManager to the activity. Registered in onStart and
     * unregistered in onStop.
     */
    public Radio127504PlaylistManagerReceiver(Radio127504 activity) {
        super();
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Checked before activity.playlist is replaced. A service with no playlist also
            // counts.
            boolean playingPlaylist = ((activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                            (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));

            RepeatMode repeatMode;
            // Repeat is always reset to OFF on load, while the playlist mode comes from the
            // activity.
            repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The new playlist is fetched by a static call on the manager, and no intent extra is
            // read for it.
            Playlist playlist = Radio127504_PlaylistManager.getCurrentPlaylist();
            // A null playlist skips every update, and the service keeps whatever playlist it had.
            if (playlist!=null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                // Saved again after loading, so the stored copy holds the activity's modes.
                activity.savePlaylist();
                // playingPlaylist being true implies audioService is non-null. For example, no
                // service gives false, while a service with a null playlist gives true and
                // receives the new one.
                if (playingPlaylist) {
                    // Make sure changes are incorporated into the audio service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // The now-playing display is refreshed whether or not the service was synced.
                activity.refreshNowPlaying();
                if (activity.audioService != null) {
                    // A paused service needs the clock blinking again after the reload.
                    if ((activity.isPlayingPlaylist()) && (activity.audioService.getState() == PlaybackState.Paused)) {
                        // Here the ticker is restarted without checking timeCurrentView, since
                        // only the start call is made.
                        if (activity.ticker != null) {
                            activity.ticker.start();
                        }
                    }
                }
            }

        } else if ("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals
                (action)) {
            // The playlist could not be loaded. Expand it.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This is computed before the playlist field is overwritten, as for LOADED, so the
            // service is compared with the old playlist rather than the new one.
            boolean playingPlaylist = ((activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                            (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
            RepeatMode repeatMode;
            repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio127504_PlaylistManager.getCurrentPlaylist();
            if (playlist!=null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                // No save here, because the expand request already asked the manager to save
                // afterwards.
                if (playingPlaylist) {
                    // Make sure changes are incorporated into the audio service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

            }
            // The spinner is hidden unconditionally, even when the manager returned no playlist.
            activity.hideRefreshSpinner();

        } else if ("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A null STATUS extra ends handling without touching the spinner.
            String statusString = intent.getStringExtra
                    ("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            if (statusString!=null) {
                // valueOf throws if the STATUS extra is not an exact PlaylistStatus name.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                // Only ERROR_EXPANDING hides the spinner, and other statuses change nothing.
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
