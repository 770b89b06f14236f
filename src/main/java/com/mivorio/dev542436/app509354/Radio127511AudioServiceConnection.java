/*
 * Links Radio127511 to AudioService. On connect it stores the service and sets serviceBound before
 * updatePlayback and isPlayingPlaylist, which read the activity's audioService. It then restarts
 * the blink if paused, reconciles the service's playlist with the screen's and runs any pending
 * needsSync. Disconnect only clears serviceBound.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127511 to the audio service. A service without a playlist is given the screen's; a
 * service that holds another copy of this screen's playlist keeps it, and the screen shows it.
 */
final class Radio127511AudioServiceConnection implements ServiceConnection {
    final Radio127511 radio;

    Radio127511AudioServiceConnection(Radio127511 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other type fails the cast.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updatePlayback();
        // While paused on this screen's playlist the time display blinks.
        if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            Radio127511.startTimeBlink(radio);
        }

        // With no screen playlist yet, both reconciliation and the pending sync wait.
        if (radio.playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An absent or empty service list receives the screen's, with autoplay turned off.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(false);
            } else if (servicePlaylist != radio.playlist && servicePlaylist.matches(radio.playlist)) {
                // Adopting the service's own instance leaves both sides sharing one object, and
                // the adapter is switched to it.
                radio.playlist = servicePlaylist;
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // A sync put off until the service was bound runs now.
            if (radio.needsSync) {
                // playFirstTrack runs before the flag is cleared; while radio.playlist is null the
                // flag stays set for a later connect.
                Radio127511.playFirstTrack(radio);
                Radio127511.clearNeedsSync(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its reference; only the flag marks the loss.
        radio.serviceBound = false;
    }
}
