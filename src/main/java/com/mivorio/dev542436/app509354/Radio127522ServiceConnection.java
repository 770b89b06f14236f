/*
 * Handles binding to the audio service for Radio127522. On connect it stores the service, marks it
 * bound and refreshes the playback UI. If the service is paused on this playlist, it calls
 * stopProgressIndicator. It then syncs playlists: the activity adopts a matching service list, and
 * hands its own list to a service holding none. A pending needsSync request starts track 0 once.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127522ServiceConnection implements ServiceConnection {
    private final Radio127522 radio;

    Radio127522ServiceConnection(Radio127522 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;
        // The UI is refreshed from the new service before playlists are compared.
        radio.updatePlaybackUi();

        // A paused service that is playing this playlist starts the progress indicator once when
        // connecting.
        if ((radio.audioService != null) && (radio.isPlayingPlaylist())) {
            PlaybackState playState = radio.audioService.getState();
            if (playState == PlaybackState.Paused) {
                radio.stopProgressIndicator();
            }
        }

        if (radio.playlist != null) {
            if (radio.audioService != null) {
                Playlist otherList = radio.audioService.getPlaylist();
                // A null or empty service list is replaced by the activity's playlist followed by
                // a refresh.
                if ((otherList != null) &&
                        (otherList.size() != 0)) {
                    // When the lists match, the activity and the adapter both switch to the
                    // service's instance, so all three share one list.
                    if (radio.playlist.matches(otherList)) {
                        radio.playlist = otherList;
                        radio.audioService.refresh();

                        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(otherList);
                    }
                } else {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }


                // needsSync is reset after the first start, so another connect will not start
                // track 0 again.
                if (radio.needsSync) {
                    radio.playTrack(0);
                    radio.needsSync = false;
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName className) {
        // Only serviceBound changes; audioService still holds the old reference.
        radio.serviceBound = false;
    }
}
