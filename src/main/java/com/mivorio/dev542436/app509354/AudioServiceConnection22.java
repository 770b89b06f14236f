package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Called when the connection with the service is established
final class AudioServiceConnection22
        implements ServiceConnection {

    AudioServiceConnection22(Radio127517 radio) {
        this.radio = radio;
    }

    final Radio127517 radio;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.connected = true;

        Radio127517.hasTimeDisplay();

        radio.refreshPlayback();

        // While the service is paused on this playlist, the time display blinks.
        if (radio.audioService != null && radio.isPlayingHere() &&
                radio.audioService.getState() == PlaybackState.Paused) {
            Radio127517.startProgressBlink(radio);
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's. A non-empty one
            // is taken over only if it is the same playlist.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.isSamePlaylist(playlist)) {
                    // From here playlist and the adapter are both handed the service's
                    // playlist object.
                    radio.playlist = playlist;
                    radio.audioService.refresh();

                    Radio127517.hasCacheIndicators();

                    // Let the list show the service's playlist.
                    PlaylistAdapter listAdapter =
                            (PlaylistAdapter)radio.getListAdapter();

                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // The service had nothing to play, so it takes the activity's playlist.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            }

            Radio127517.hasCacheIndicators();

            // A pending sync starts the first track once the playlist is settled.
            if (radio.pendingSync) {
                Radio127517.playFirst(radio);
                Radio127517.clearPendingSync(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared here.
        radio.connected = false;
    }
}
