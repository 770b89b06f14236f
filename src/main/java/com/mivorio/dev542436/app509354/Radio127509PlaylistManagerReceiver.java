/*
 * Applies Radio127509_PlaylistManager broadcasts to Radio127509. LOADED and EXPANDED both take the
 * playlist from the manager's static holder and give it the default repeat mode and the screen's
 * playlist mode. Both then sync and rebind it, and hand it to the service when the service held
 * the old list or none. LOADED also saves it, refreshes the playback display and restarts the
 * pause blink. NOT_LOADED falls back to expandPlaylist, and an ERROR_EXPANDING status hides the
 * refresh progress.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's load, expand and error results to the activity.
 */
public class Radio127509PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * Set at construction; each branch reads and replaces its playlist and audioService fields
     * directly.
     */
    final Radio127509 radio;

    public Radio127509PlaylistManagerReceiver(Radio127509 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null action matches none of the branches.
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before radio.playlist is replaced, so it compares against the old list. A
            // service with no playlist counts as a match.
            boolean isServicePlayingPlaylist =
                (radio.audioService != null)
                && ((radio.audioService.getPlaylist() == null)
                  || radio.audioService.getPlaylist()
                     .isSamePlaylist(
                        radio.playlist));
            // Both modes are applied to the new playlist before syncing, so the service and the
            // list see them.
            RepeatMode repeatMode = Radio127509.getDefaultRepeatMode();
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist playlist =
               Radio127509_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
              // When the holder returns null nothing changes here; EXPANDED still hides the
              // spinner.
              radio.playlist = playlist;
              radio.playlist.setRepeatMode(repeatMode);
              radio.playlist.setPlaylistMode(mode);
              // Order matters: the service is synced first, then the list is rebound, then the
              // list is saved back to file.
              radio.syncServicePlaylist(radio.playlist);
              radio.updateListView(radio.getListView());
              radio.savePlaylist();
              // Example: if the service held the old list, it gets the new object and refreshes;
              // if it held a different playlist, it keeps it untouched.
              if (isServicePlayingPlaylist) {
                radio.audioService.setPlaylist(
                         radio.playlist);
                radio.audioService.refresh();
              }
              Radio127509.isSeekingEnabled();
              Radio127509.isTimeDisplayEnabled();
              // The playback display is refreshed only after the service has the new list.
              radio.refreshPlaybackUi();
              // This branch also runs with no service bound, so audioService is checked before
              // getState.
              if ((radio.audioService != null)
                  && radio.isServicePlayingPlaylist()
                  && (radio.audioService.getState()
                         == PlaybackState.Paused)) {
                radio.startTimeBlink();
              }
              Radio127509.isAudioCacheEnabled();
            }
        } else if ("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No cached file, so the list is rebuilt from resources.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Taken before the replacement, as in LOADED.
            boolean isServicePlayingPlaylist =
                (radio.audioService != null)
                && ((radio.audioService.getPlaylist() == null)
                  || radio.audioService.getPlaylist()
                     .isSamePlaylist(
                        radio.playlist));
            RepeatMode repeatMode = Radio127509.getDefaultRepeatMode();
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist playlist =
               Radio127509_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
              radio.playlist = playlist;
              radio.playlist.setRepeatMode(repeatMode);
              radio.playlist.setPlaylistMode(mode);
              radio.syncServicePlaylist(radio.playlist);
              // Unlike LOADED, the list is not saved and no playback display or blink refresh
              // follows.
              radio.updateListView(radio.getListView());
              if (isServicePlayingPlaylist) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
              }
              Radio127509.isAudioCacheEnabled();
            }
            // Hides the spinner even when no playlist came back.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra ignores the error.
            String message = intent.getStringExtra(
                        "com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            if (message != null) {
                // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING stops the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(message);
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
