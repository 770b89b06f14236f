package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the activity's playlist with the one the
 * service already holds.
 */
final class Radio127502AudioConnection
    implements ServiceConnection
    {
        final Radio127502 radio;

        Radio127502AudioConnection(Radio127502 radio1)
        {
            radio = radio1;
        }

        public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            // The binder must be an AudioServiceBinder; any other binder throws ClassCastException
            // here.
            radio.audioService = (AudioService)((AudioServiceBinder)ibinder).getService();
            radio.serviceBound = true;
            Radio127502.access$3800();
            radio.updatePlaybackUi();
            if(radio.audioService != null)
            {
                if(radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                    Radio127502.access$6700(radio);
            }
            if(radio.playlist != null && radio.audioService != null)
            {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                // A missing or empty service playlist is seeded from the activity's own playlist.
                if(servicePlaylist == null || servicePlaylist.getSize() == 0)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                    radio.audioService.setListener(Radio127502.access$4600());
                } else
                if(radio.playlist.isChangedBy(servicePlaylist))
                {
                    // When the service holds a changed playlist, the service's copy wins: it
                    // replaces the activity's playlist and is handed to the list adapter.
                    radio.playlist = servicePlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setListener(Radio127502.access$4600());
                    Radio127502.access$4600();
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
                Radio127502.access$4600();
                if(radio.needsSync)
                {
                    Radio127502.access$7300(radio);
                    Radio127502.access$7400(radio);
                }
            }
        }

        /**
         * audioService keeps its last reference here; only serviceBound is cleared.
         */
        public final void onServiceDisconnected(ComponentName componentname)
        {
            radio.serviceBound = false;
        }
    }
