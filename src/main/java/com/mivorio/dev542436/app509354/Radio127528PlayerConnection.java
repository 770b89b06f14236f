/*
 * When the audio service connects, this stores it, marks serviceConnected, refreshes the playback
 * UI and starts the time blink for a paused session on this playlist. It then reconciles
 * playlists: the activity adopts a matching non-empty service playlist, or gives its own playlist
 * to a service whose playlist is null or empty. Then usesAudioCache runs and any pending auto-play
 * starts track one. Disconnect only clears serviceConnected and keeps the service reference.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127528PlayerConnection implements ServiceConnection {
    final Radio127528 activity;

    Radio127528PlayerConnection(Radio127528 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceConnected = true;
        Radio127528.showsElapsedTime();
        // This runs before playlist reconciliation, so the UI is drawn against the activity's own
        // playlist.
        activity.updatePlaybackUi();

        // The time text blinks only when the service is paused on this activity's own playlist.
        // A paused session on another playlist is left alone.
        if (activity.audioService != null && activity.isPlayingThisPlaylist() && 
            activity.audioService.getState() == PlaybackState.Paused) {
            Radio127528.startTimeBlinking(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                // A non-empty service playlist that does not match is left alone: no adoption and
                // no refresh.
                if (activity.playlist.matches(svcPlaylist)) {
                    activity.playlist = svcPlaylist;
                    activity.audioService.refresh();
                    // On a match, usesAudioCache is called here and again after the branch.
                    Radio127528.usesAudioCache();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                // A null or empty service playlist receives the activity's playlist.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
            }
            
            Radio127528.usesAudioCache();
            
            // Auto-play runs whether or not the playlists matched, and the flag is cleared
            // afterwards so each request plays once.
            if (activity.autoPlayPending) {
                Radio127528.playFirstTrack(activity);
                Radio127528.clearAutoPlayPending(activity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
