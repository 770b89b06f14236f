/*
 * Reacts to Radio127511 playlist manager broadcasts by installing the manager's playlist on the
 * activity and redrawing its list. It hands that playlist to the audio service when the service
 * held no playlist or the one being replaced. A loaded playlist is saved again and refreshes
 * playback controls, while an expanded one hides the progress spinner. A failed load starts an
 * expansion, and an ERROR broadcast whose status is ERROR_EXPANDING also hides the spinner.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio127511PlaylistManagerReceiver extends BroadcastReceiver {

	 /**
	  * The activity whose playlist, service reference and views every branch reads and writes; set
	  * once by the constructor.
	  */
	 final Radio127511 activity;

	 public Radio127511PlaylistManagerReceiver(Radio127511 activity) {
		 this.activity = activity;
	 }

	 @Override
	 public void onReceive(Context context, Intent intent) {

		 String action = intent.getAction();
		 if ("com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			 // Computed before activity.playlist is replaced, so it checks whether the service
			 // held no playlist or the old one.
			 final boolean resetPlaylist =
					 (activity.audioService != null &&
					 (activity.audioService.getPlaylist() == null ||
					 activity.audioService.getPlaylist().matches(activity.playlist)));

			 // The loaded playlist gets repeat OFF and the current playlist mode, is synced to the
			 // service, redrawn, and saved again.
			 RepeatMode repeatMode = Radio127511.defaultRepeatMode();
			 PlaylistMode playlistMode = activity.getPlaylistMode();

			 // The playlist comes from the manager's static state, not from the intent, and a null
			 // result leaves the screen unchanged.
			 Playlist newPlaylist = Radio127511_PlaylistManager.getPlaylist();
			 if (newPlaylist != null) {
				 activity.playlist = newPlaylist;
				 activity.playlist.setRepeatMode(repeatMode);
				 activity.playlist.setPlaylistMode(playlistMode);

				 Radio127511.syncWithService(activity, activity.playlist);
				 Radio127511.refreshList(activity, activity.getListView());
				 activity.savePlaylist();

				 // resetPlaylist can be true only if audioService was non-null when it was
				 // computed, so this branch always has a service to call.
				 if (resetPlaylist) {
					 activity.audioService.setPlaylist(activity.playlist);
					 activity.audioService.refresh();
				 }
				 Radio127511.isSeekable();
				 Radio127511.isRadio();
				 activity.updatePlayback();

				 // The time display blinks only when the service is paused while playing this
				 // screen's playlist.
				 if (activity.audioService != null &&
						 activity.isPlayingPlaylist() &&
						 activity.audioService.getState() == PlaybackState.Paused) {
					 Radio127511.startTimeBlink(activity);
				 }
				 Radio127511.isCacheEnabled();
			 }
		 } else if ("com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			 // A failed load falls back to expanding from resources.
			 activity.expandPlaylist();
		 } else if ("com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			 // Same check as the loaded branch, taken before the playlist is replaced; unlike that
			 // branch, an expanded playlist is neither saved nor used to refresh playback.
			 final boolean resetPlaylist =
					 (activity.audioService != null &&
					 (activity.audioService.getPlaylist() == null ||
					 activity.audioService.getPlaylist().matches(activity.playlist)));

			 RepeatMode repeatMode = Radio127511.defaultRepeatMode();
			 PlaylistMode playlistMode = activity.getPlaylistMode();

			 Playlist newPlaylist = Radio127511_PlaylistManager.getPlaylist();
			 if (newPlaylist != null) {
				 activity.playlist = newPlaylist;
				 activity.playlist.setRepeatMode(repeatMode);
				 activity.playlist.setPlaylistMode(playlistMode);

				 Radio127511.syncWithService(activity, activity.playlist);
				 Radio127511.refreshList(activity, activity.getListView());

				 if (resetPlaylist) {
					 activity.audioService.setPlaylist(activity.playlist);
					 activity.audioService.refresh();
				 }
				 Radio127511.isCacheEnabled();
			 }
			 // Runs whether or not the manager returned a playlist, so an expansion broadcast
			 // always takes the spinner down.
			 activity.hideProgress();
		 } else if (!"com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				 && "com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.broadcast.ERROR".equals(action)) {
			 // This branch runs only for ERROR, because any ERROR action also passes the negated
			 // SAVED test; a SAVED broadcast does nothing, and a missing STATUS extra is ignored.
			 String statusName = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			 if (statusName != null) {
				 // valueOf throws on an unknown name. Only ERROR_EXPANDING hides the spinner.
				 PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				 switch (status) {
				 case ERROR_EXPANDING:
					 activity.hideProgress();
					 break;
				 default:
				 }
			 }
		 }
	 }
 }
