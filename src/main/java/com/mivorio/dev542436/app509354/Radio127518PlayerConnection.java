/*
 * Binds the activity to the player service and syncs the two on connect: it stores the service,
 * redraws the playback UI and reconciles the playlists. A missing or empty service playlist is
 * replaced by the activity's own. A matching one is adopted by both the activity and its adapter,
 * so all three share one object. A pending reload flag then starts track 0 once.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127518PlayerConnection implements ServiceConnection {
    final Radio127518 radio;

    Radio127518PlayerConnection(Radio127518 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceConnected = true;
        radio.refreshPlaybackUi();

        // Paused playback of this playlist starts the time blink once on reconnect.
        if ((radio.audioService != null) && (radio.isPlaylistPlaying())
            && (radio.audioService.getState() == PlaybackState.Paused)) {
            radio.startTimeBlinking();
        }

        if ((radio.playlist != null) && (radio.audioService != null)) {
            //check playlist from service
            Playlist pl = radio.audioService.getPlaylist();

            // A non-empty service playlist that does not match is left as it is, and neither side
            // changes.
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


            // The flag is cleared after playTrack, and only when the activity has a playlist, so
            // it stays set until a connect finds one.
            if (radio.playlistNeedsReload) {
                radio.playTrack(0);
                radio.playlistNeedsReload = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
