/*
 * Applies Radio127513 playlist manager broadcasts to the activity. LOADED and EXPANDED swap in the
 * manager's current playlist, reset repeat, keep the playlist mode, and sync and redraw the list.
 * They pass the playlist to the audio service only when the service held no playlist or the one
 * being replaced. LOADED also saves the playlist and refreshes the playback controls. EXPANDED,
 * and an ERROR whose status is ERROR_EXPANDING, hide the spinner, while SAVED does nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results while the activity is started. PLAYLIST_NOT_LOADED falls back
 * to a full expansion.
 */
public class Radio127513PlaylistManagerReceiver extends BroadcastReceiver
{
    // Our containing instance.
    final Radio127513 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before radio.playlist is replaced, since it compares the service's playlist
            // with the old one.
            boolean shouldUpdateService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            // Repeat resets to OFF, while shuffle keeps the current mode.
            RepeatMode rmode = RepeatMode.OFF;
            PlaylistMode pmode = radio.getPlaylistMode();
            // The playlist is read from the manager's static state, not from the intent; a null
            // result leaves the screen unchanged.
            final Playlist loaded = Radio127513_PlaylistManager.getCurrentPlaylist();
            if(loaded != null)
            {
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(rmode);
                radio.playlist.setPlaylistMode(pmode);
                // These steps run for every non-null result, whatever shouldUpdateService says.
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                // Saves right after loading so the stored file matches what is shown.
                radio.savePlaylist();
                // shouldUpdateService implies audioService was non-null when it was computed.
                // Example: if the service holds playlist X and the screen showed X, isSamePlaylist
                // is true and the new playlist replaces X in the service; if the service plays Y,
                // it keeps Y.
                if(shouldUpdateService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.refreshPlaybackUi();
				// The blink starts only when the service is paused while playing this screen's
				// playlist.
				if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
					radio.startTimeBlink();
            }
        }
        else if("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			radio.expandPlaylist();
        else if("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same check as LOADED, taken while radio.playlist still holds the old playlist.
            boolean shouldUpdateService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode rmode = RepeatMode.OFF;
            PlaylistMode pmode = radio.getPlaylistMode();
            final Playlist expanded = Radio127513_PlaylistManager.getCurrentPlaylist();
            if(expanded != null)
            {
                radio.playlist = expanded;
                radio.playlist.setRepeatMode(rmode);
                radio.playlist.setPlaylistMode(pmode);
                radio.syncServicePlaylist(radio.playlist);
                // EXPANDED skips savePlaylist and refreshPlaybackUi, which LOADED performs.
                radio.updateList(radio.getListView());
                if(shouldUpdateService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back.
            radio.hideProgress();
        }
        else if("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // A missing STATUS extra ends handling without touching the spinner.
            final String sstatus = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            if(sstatus != null)
            {
                // STATUS must name a PlaylistStatus constant; valueOf throws otherwise. Only
                // ERROR_EXPANDING hides the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(sstatus);
                switch(status)
                {
                case ERROR_EXPANDING:
                    radio.hideProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

    /** ******************************************************************* */
    /**                                                                     */
    /**                            Constructors                             */
    /**                                                                     */
    /** ******************************************************************* */

    public Radio127513PlaylistManagerReceiver(Radio127513 radio)
    {
        // The only assignment of radio, which every branch of onReceive uses.
        super();
        this.radio = radio;
    }
}
