/*
 * Connects the activity to the audio service. On connect it stores the service, sets serviceBound,
 * updates the playback UI and reconciles playlists; on disconnect it clears serviceBound only. A
 * service with an empty playlist receives the activity's playlist. A matching service playlist
 * replaces the activity's and is given to the list adapter. In both cases autoplay follows
 * Radio127503.isDownloadEnabled(). A pending sync then plays the first track and clears its flag.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127503AudioConnection
    implements ServiceConnection
    {
        final Radio127503 radio;

        Radio127503AudioConnection(Radio127503 radio)
        {
            this.radio = radio;
        }

        public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            // The binder must be a ServiceBinder; any other binder throws ClassCastException
            // here.
            radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
            radio.serviceBound = true;
            Radio127503.isStreamPlayer();
            radio.updatePlaybackUi();
            if(radio.audioService != null)
            {
                // Only a paused service that is playing this playlist starts the time blink.
                if(radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                    Radio127503.startTimeBlink(radio);
            }
            if(radio.playlist != null && radio.audioService != null)
            {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                // A null or zero-size service playlist counts as empty. A non-empty one that does
                // not match is kept, and the activity keeps its own playlist.
                if(servicePlaylist == null || servicePlaylist.size() == 0)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                    radio.audioService.setAutoPlay(Radio127503.isDownloadEnabled());
                } else
                if(radio.playlist.matches(servicePlaylist))
                {
                    // When the service holds this same playlist, the service's copy wins: it
                    // replaces the activity's playlist and is handed to the list adapter.
                    radio.playlist = servicePlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setAutoPlay(Radio127503.isDownloadEnabled());
                    Radio127503.isDownloadEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
                Radio127503.isDownloadEnabled();
                // needsSync is checked whenever both playlist and service exist, whichever branch
                // ran; playFirstTrack runs before clearNeedsSync.
                if(radio.needsSync)
                {
                    Radio127503.playFirstTrack(radio);
                    Radio127503.clearNeedsSync(radio);
                }
            }
        }

        public final void onServiceDisconnected(ComponentName componentname)
        {
            // Only the flag is reset; audioService keeps its last reference.
            radio.serviceBound = false;
        }
    }
