/*
 * Connects the playback screen to the audio service. On connect it stores the service, marks it
 * bound and refreshes the now-playing display. It starts the ticker when the screen is playing its
 * playlist and the service is paused, then reconciles the service's playlist with the screen's. On
 * disconnect it only clears the bound flag, and the screen's fields are the state it shares with
 * the activity.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
    final Radio127504 radio;

    AudioServiceConnection5(Radio127504 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService, or either cast throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.refreshNowPlaying();
        // shouldRestore ends true only when all three checks pass in order: service non-null,
        // isPlayingPlaylist true, state Paused.
        boolean shouldRestore = radio.audioService != null;
        if (shouldRestore) {
            shouldRestore = radio.isPlayingPlaylist();
            if (shouldRestore) {
                shouldRestore = radio.audioService.getState() == PlaybackState.Paused;
            }
        }
        if (shouldRestore) {
            radio.ticker.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty or missing service playlist receives this screen's playlist and starts
            // playing. A matching one wins instead and replaces both the local playlist and the
            // adapter's.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(false);
            } else if (radio.playlist.matches(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(false);
                PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            // A pending sync is served only when both the playlist and the service exist; the flag
            // is cleared so a later reconnect does not restart track 0.
            if (radio.pendingSync) {
                radio.playTrack(0);
                radio.pendingSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
