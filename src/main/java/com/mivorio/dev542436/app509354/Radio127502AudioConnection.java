/*
 * Binds the activity to the audio service. On connect it stores the service, marks it connected,
 * refreshes the now-playing display and reconciles playlists; on disconnect it only clears the
 * connected flag. Reconciliation either hands the activity's playlist to a service that has none,
 * or adopts the service's matching playlist; in both cases autoplay is left off. A pending initial
 * select then plays item 0 and clears its flag.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127502AudioConnection
    implements ServiceConnection
    {
        final Radio127502 radio;

        Radio127502AudioConnection(Radio127502 radio)
        {
            this.radio = radio;
        }

        public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            // The binder must be a ServiceBinder; any other binder throws ClassCastException
            // here.
            radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
            radio.serviceConnected = true;
            radio.updateNowPlaying();
            if(radio.audioService != null)
            {
                // Only a paused service that is playing this playlist restarts the progress
                // indicator.
                if(radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                    radio.startProgressIndicator();
            }
            if(radio.playlist != null && radio.audioService != null)
            {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                // A null or zero-size service playlist counts as empty, so the service takes the
                // activity's playlist. A non-empty service playlist that does not match is left as
                // is, and the activity keeps its own.
                if(servicePlaylist == null || servicePlaylist.size() == 0)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                    radio.audioService.setAutoPlay(false);
                } else
                if(radio.playlist.matches(servicePlaylist))
                {
                    // When the service holds this same playlist, the service's copy wins: it
                    // replaces the activity's playlist and is handed to the list adapter.
                    radio.playlist = servicePlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
                // Checked whenever both playlist and service exist, whichever branch ran. Clearing
                // the flag after playing item 0 stops a later reconnect from selecting it again.
                if(radio.needsInitialSelect)
                {
                    radio.playItem(0);
                    radio.needsInitialSelect = false;
                }
            }
        }

        public final void onServiceDisconnected(ComponentName componentname)
        {
            // Only the flag is reset; audioService keeps its last reference.
            radio.serviceConnected = false;
        }
    }
