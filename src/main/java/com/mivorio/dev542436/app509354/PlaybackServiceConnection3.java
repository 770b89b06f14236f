/*
 * Ties the activity to the playback service. On connect it stores the service, marks it bound and
 * refreshes the now-playing display. It then reconciles the service's playlist with the activity's
 * and restores list selection when one is pending. On disconnect it only clears bound.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3
    implements ServiceConnection
{

    final Radio127526 radio;


    PlaybackServiceConnection3(Radio127526 radio127526)
    {
        radio = radio127526;
    }

    /**
     * The service and bound are set before the now-playing update, which reads them. A paused
     * session on this playlist goes to startTimeBlinking.
     */
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.bound = true;
        Radio127526.resetNowPlayingState();
        radio.updateNowPlaying();
        if(radio.audioService != null && radio.isPlayingOurPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio127526.startTimeBlinking(radio);
        // Playlist reconciliation needs both playlists; if either is missing, the method stops
        // after the display update.
        if(radio.playlist == null || radio.audioService == null)
            return;
        // There are three outcomes. An empty service playlist receives ours, a matching one is
        // adopted by the activity, and a different non-empty one is left alone on both sides.
        Playlist playlist = radio.audioService.getPlaylist();
        // A missing or empty service playlist is replaced by ours, then refreshed.
        if(playlist == null || playlist.size() == 0)
        {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
        } else
        if(radio.playlist.matches(playlist))
        {
            // Adopting the service's instance makes the activity and service hold the same
            // Playlist object, and the adapter is switched to it as well.
            radio.playlist = playlist;
            radio.audioService.refresh();
            int savedPosition = Radio127526.loadSavedPosition();
            PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
            if(playlistadapter != null)
                playlistadapter.setPlaylist(playlist);
        }
        int savedPosition = Radio127526.loadSavedPosition();
        // View and list position are restored only when pendingSelection is set; this method does
        // not clear the flag.
        if(radio.pendingSelection)
        {
            Radio127526.restorePlaylistView(radio);
            Radio127526.restoreListPosition(radio);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only bound is cleared; audioService keeps its last reference.
        radio.bound = false;
    }
}
