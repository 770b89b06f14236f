/*
 * When the audio service connects, this stores it, marks the activity connected, refreshes the
 * playback UI and starts the time blink for a paused session on this playlist. It then reconciles
 * playlists: the activity adopts a matching non-empty service playlist, or hands its own playlist
 * to a service whose playlist is null or empty. A pending auto-play of track 0 runs last.
 * Disconnect only clears connected and keeps the audioService reference.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127527PlayerConnection implements ServiceConnection {
    final Radio127527 activity;

    Radio127527PlayerConnection(Radio127527 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.connected = true;
        // This runs before playlist reconciliation, so the UI is drawn against the activity's own
        // playlist.
        activity.updatePlaybackUi();

        // The time blinks only when the service is paused on this activity's own playlist. A
        // paused session on another playlist is left alone.
        if (activity.audioService != null && activity.isPlayingOurPlaylist() && 
            activity.audioService.getState() == PlaybackState.Paused) {
            activity.startTimeBlink();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                // A non-empty service playlist that does not match is left alone. The activity
                // keeps its own playlist, and the service is not refreshed.
                if (activity.playlist.matches(svcPlaylist)) {
                    // From here the activity, the service and the adapter share the service's
                    // playlist instance.
                    activity.playlist = svcPlaylist;
                    activity.audioService.refresh();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                // A null or empty service playlist is replaced by the activity's playlist.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
            }
            
            
            // Auto-play runs whether or not the playlists matched. The flag is cleared afterwards,
            // so each request plays once.
            if (activity.needsListRefresh) {
                activity.playTrack(0);
                activity.needsListRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.connected = false;
    }
}
