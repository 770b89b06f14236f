package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Called when the connection with the service is established
final class AudioServiceConnection7
        implements ServiceConnection {

    AudioServiceConnection7(Radio127516 radio) {
        this.radio = radio;
    }

    final Radio127516 radio;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.audioServiceBound = true;

        radio.logStatus();

        radio.updatePlayerControls();

        // While the service is paused on this playlist, the time display blinks.
        if (radio.audioService != null && radio.isPlayingHere() &&
                radio.audioService.getState() == PlaybackState.Paused) {
            // Only a service that reports Paused starts the blink; other states are left alone.
            radio.startTimeBlink();
        }

        if (radio.activePlaylist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's. A non-empty one
            // is taken over only if it is the same playlist.
            if (playlist != null && playlist.size() != 0) {
                if (radio.activePlaylist.isSamePlaylist(playlist)) {
                    // From here activePlaylist and the adapter are both handed the service's
                    // playlist object.
                    radio.activePlaylist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setRepeatMode(radio.getRepeatMode());

                    radio.getRepeatMode();

                    // Let the list show the service's playlist.
                    PlaylistAdapter listAdapter =
                            (PlaylistAdapter)radio.getListAdapter();

                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // The service had nothing to play, so it takes the activity's playlist and repeat
                // mode.
                radio.audioService.setPlaylist(radio.activePlaylist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(radio.getRepeatMode());
            }

            radio.getRepeatMode();

            // A pending sync starts the first track once the playlist is settled.
            if (radio.pendingSync) {
                radio.playIndex(0);
                radio.pendingSync = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared here.
        radio.audioServiceBound = false;
    }
}
