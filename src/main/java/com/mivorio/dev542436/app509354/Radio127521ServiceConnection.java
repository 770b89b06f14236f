/*
 * Handles binding to the audio service for Radio127521. On connect it stores the service, marks it
 * bound and refreshes the now-playing UI. It starts the time blink if the service is paused on
 * this playlist, then syncs playlists. The sync adopts the service's list when it matches, and
 * otherwise hands the activity's list to an empty service. A pending needsSync request then starts
 * track 0 once.
 */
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
        // The now-playing UI is refreshed before the playlist sync below, so it reflects the
        // service's state at connect time.
        radio.updateNowPlaying();

        // A paused service playing this playlist starts the time blink once on connect.
        if ((radio.audioService != null) && radio.isPlayingThisPlaylist()) {
            PlaybackState playState = radio.audioService.getState();
            if(playState == PlaybackState.Paused) {
                radio.startTimeBlink();
            }
        }

        if(radio.playlist != null) {
            if(radio.audioService != null) {
                Playlist otherList = radio.audioService.getPlaylist();
                // A null or empty service playlist counts as having nothing loaded, so the
                // activity's playlist is handed over.
                if ((otherList != null) && (otherList.size() != 0)) {
                    // When the lists match, the activity adopts the service's instance, and the
                    // adapter is switched to it so both show the same object.
                    if (radio.playlist.matches(otherList)) {
                        radio.playlist = otherList;
                        radio.audioService.refresh();

                        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(otherList);
                    }
                } else {
                    // A non-empty service list that does not match is left alone; only an empty
                    // service receives this playlist.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }


                // The flag is cleared after starting track 0, so later reconnects do not restart
                // playback.
                if(radio.needsSync) {
                    radio.playTrack(0);
                    radio.needsSync = false;
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        radio.bound = false;
    }
}
