/*
 * Applies results from the Radio127526 playlist manager to the activity. For a load or an
 * expansion, it takes the manager's playlist from a static getter. It sets the repeat and playlist
 * modes on that playlist, syncs it with the service and redraws the list. It then hands the
 * playlist to the service when the service was idle or playing the old playlist. When no saved
 * playlist loads, the activity is asked to expand one instead. Saved broadcasts are ignored, and
 * errors hide the spinner only for expansion failures.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that Radio127526_PlaylistManager has loaded or expanded, and reacts to its
 * errors.
 */
public class Radio127526PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The activity whose playlist field, list, spinner and service binding this receiver changes.
	 */
	final Radio127526	radio;

	public Radio127526PlaylistManagerReceiver(Radio127526 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	Playlist pl;
          boolean startPlaying;

          if (this.radio.audioService != null) {
              Playlist player_list = this.radio.audioService.getPlaylist();
              // Decided before the activity's playlist is replaced, so it compares against the old
              // one. It is true when the service has no playlist or holds the one this screen
              // showed. It is always false without a bound service, so the later service calls
              // cannot hit null.
              startPlaying = ((player_list == null) || player_list.matches(this.radio.playlist));
            } else {
              startPlaying = false;
            }

          // A newly loaded playlist always starts with the default repeat mode, OFF, and keeps the
          // activity's playlist mode.
          RepeatMode repeatMode = Radio127526.getDefaultRepeatMode();
          PlaylistMode playlistMode = this.radio.getPlaylistMode();

          // The result comes from the manager's static getter, not from the intent. A null result
          // leaves the activity's playlist, list and saved file untouched.
          pl = Radio127526_PlaylistManager.getLoadedPlaylist();

          if (pl != null) {
              // The reference is replaced, not merged, so neither mode survives from the old
              // playlist; that is why both are set again at once.
              this.radio.playlist = pl;
              this.radio.playlist.setRepeatMode(repeatMode);
              this.radio.playlist.setPlaylistMode(playlistMode);

              // The service sync runs before the adapter refresh, so the current index is carried
              // over before rows are drawn.
              Radio127526.syncServicePlaylist(this.radio, this.radio.playlist);
              this.radio.updateListAdapter(this.radio.getListView());
              // Only the load branch saves, and it does so after the sync and the list refresh.
              this.radio.savePlaylist();

              // Example: the service held playlist A and the activity showed A, so B is pushed and
              // refreshed. If the service held C, it keeps C untouched.
              if (startPlaying) {
                  this.radio.audioService.setPlaylist(this.radio.playlist);
                  this.radio.audioService.refresh();
                } 

              // Runs whether or not the playlist was pushed to the service.
              this.radio.updateNowPlaying();

              // This check runs after the swap and after any push, so blinking resumes only if the
              // service is now paused on this activity's playlist.
              if (this.radio.audioService != null && this.radio.isPlayingOurPlaylist()
                      && this.radio.audioService.getState() == PlaybackState.Paused) {
                  Radio127526.startTimeBlinking(this.radio);
                } 
            }
        } else if ("com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist is usable, so it is rebuilt from resources.
            this.radio.expandPlaylist();
        } else if ("com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	Playlist pl;
          boolean startPlaying;

          // Same start decision as the load branch, again taken against the playlist being
          // replaced.
          if (this.radio.audioService != null) {
              Playlist player_list = this.radio.audioService.getPlaylist();
              startPlaying = (player_list == null || player_list.matches(this.radio.playlist));
            } else {
              startPlaying = false;
            }

          RepeatMode repeatMode = Radio127526.getDefaultRepeatMode();
          PlaylistMode playlistMode = this.radio.getPlaylistMode();

          // Same steps as for a load, but with no save here: the expand request already asked the
          // manager to save after expanding.
          pl = Radio127526_PlaylistManager.getLoadedPlaylist();

          // A null result skips the swap, the sync and the push, but the spinner below still
          // hides.
          if (pl != null) {
              this.radio.playlist = pl;
              this.radio.playlist.setRepeatMode(repeatMode);
              this.radio.playlist.setPlaylistMode(playlistMode);

              Radio127526.syncServicePlaylist(this.radio, this.radio.playlist);
              this.radio.updateListAdapter(this.radio.getListView());

              if (startPlaying) {
                  this.radio.audioService.setPlaylist(this.radio.playlist);
                  this.radio.audioService.refresh();
                } 
            }

          // The spinner is hidden even when no playlist came back.
          this.radio.hideProgress();
        } else if (!"com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status extra ends handling with no change.
            String statusString = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");

            if (statusString != null) {
            	// valueOf throws for a status that is not a PlaylistStatus name. Only
            	// ERROR_EXPANDING hides the spinner.
            	PlaylistStatus errCode = PlaylistStatus.valueOf(statusString);

              switch (errCode) {
                  case ERROR_EXPANDING:
                      this.radio.hideProgress();
                      break;

                  default:
                      break;
                }
            }
        }
	}
}
