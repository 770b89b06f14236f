package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127521ServiceConnection implements ServiceConnection {
    private final Radio127521 radio;

    Radio127521ServiceConnection(Radio127521 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.bound = true;
        Radio127521.access$3800();
        radio.updateNowPlaying();

        // A paused service playing this playlist triggers access$6700 once on connect.
        if ((radio.audioService != null) && radio.isPlayingThisPlaylist()) {
            PlaybackState playState = radio.audioService.getPlaybackState();
            if(playState == PlaybackState.Paused) {
                Radio127521.access$6700(radio);
            }
        }

        if(radio.playlist != null) {
            if(radio.audioService != null) {
                Playlist otherList = radio.audioService.getPlaylist();
                // A non-empty service playlist that matches ours replaces ours, so both share one
                // instance. A non-matching one is left as is; a null or empty one is overwritten
                // by ours.
                if ((otherList != null) && (otherList.size() != 0)) {
                    if (radio.playlist.matches(otherList)) {
                        radio.playlist = otherList;
                        radio.audioService.refreshPlaylist();
                        radio.audioService.setOwnerTag(Radio127521.access$4600());

                        Radio127521.access$4600();
                        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(otherList);
                    }
                } else {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setOwnerTag(Radio127521.access$4600());
                }

                Radio127521.access$4600();

                // A pending sync runs only once both a service and a playlist are present.
                if(radio.needsSync) {
                    Radio127521.access$7300(radio);
                    Radio127521.access$7400(radio);
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName className) {
        // audioService is kept; only the bound flag is cleared.
        radio.bound = false;
    }
}
