/*
 * On connect, stores the audio service, marks the owner as bound and updates the progress display.
 * It starts the blink when the service is paused on the owner's playlist. Disconnect clears only
 * the bound flag.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127515PlayerServiceConnection implements ServiceConnection {
    final Radio127515 radio;

    Radio127515PlayerServiceConnection(Radio127515 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio127515.isLiveRadio();
        radio.updateProgress();
        if(radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio127515.startProgressBlink(radio);
        // Playlist reconciliation needs both the owner's list and the service to be present.
        if(radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A null or empty service playlist takes the owner's list, and the service is
            // refreshed.
            if(playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            } else
            if(radio.playlist.isSamePlaylist(playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                Radio127515.isCacheEnabled();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio127515.isCacheEnabled();
            // A pending list sync plays the first track and then clears the sync request, so it
            // runs only once per request.
            if(radio.needsListSync) {
                Radio127515.playFirstTrack(radio);
                Radio127515.clearListSync(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceBound = false;
    }
}
