/*
 * Receives the bound audio service for the Radio127538 activity and stores it and the bound flag
 * on the activity. It then refreshes the playback UI and reconciles the activity's playlist with
 * the one the service holds. An empty service playlist is replaced by the activity's. An equal one
 * replaces the activity's copy and its adapter's, so both use the service's object. Disconnection
 * only clears the bound flag and leaves the audioService reference in place.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder, so any other binder type throws ClassCastException
        // here.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        if(radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startProgressTicker();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A null or empty service playlist takes the activity's playlist, with autoplay turned
            // off after the refresh. A different non-empty one is left untouched on both sides.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(false);
            } else
            if(radio.playlist.isSamePlaylist(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(false);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // needsResync redraws the list (which may start the first track) once the playlist is settled.
            if(radio.needsResync)
            {
                radio.bindListAdapter(radio.getListView());
                radio.needsResync = false;
            }
            return;
        } else
        {
            return;
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    private final Radio127538 radio;

    AudioServiceConnection(Radio127538 radio_127538)
    {
        radio = radio_127538;
    }
}
