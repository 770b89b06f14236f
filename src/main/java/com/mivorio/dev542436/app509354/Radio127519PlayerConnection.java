/*
 * Binds the activity to the player service and reconciles state on connect: it stores the service,
 * updates the player UI and compares playlists. When the service has no playlist or an empty one,
 * it takes the activity's. When the playlists match, the activity and its adapter switch to the
 * service's object. A pending needsSync flag then plays track 0 once.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127519PlayerConnection implements ServiceConnection {
    final Radio127519 radio;

    Radio127519PlayerConnection(Radio127519 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;
        radio.updatePlayerUi();

        // Paused playback of this playlist starts the time blink once on reconnect.
        if ((radio.audioService != null) && (radio.isPlayingPlaylist())
            && (radio.audioService.getState() == PlaybackState.Paused)) {
            radio.startTimeBlink();
        }

        if ((radio.playlist != null) && (radio.audioService != null)) {
            //check playlist from service
            Playlist pl = radio.audioService.getPlaylist();

            // If the service playlist is non-empty but does not match, both playlists are left
            // untouched.
            if ((pl == null) || (pl.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            } else {
                boolean matchFound = radio.playlist.matches(pl);

                if (matchFound) {
                    radio.playlist = pl;
                    radio.audioService.refresh();
                    PlaylistAdapter pa = (PlaylistAdapter) radio.getListAdapter();

                    if (pa != null) {
                        pa.setPlaylist(pl);
                    }
                }
            }


            // needsSync is cleared only after playTrack and only when the activity has a playlist,
            // so it waits for a connect that has one.
            if (radio.needsSync) {
                radio.playTrack(0);
                radio.needsSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
