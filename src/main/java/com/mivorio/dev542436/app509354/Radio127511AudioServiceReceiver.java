/*
 * Relays AudioService broadcasts to Radio127511's controls, mostly through the activity's static
 * helpers that take it as an argument. The isPlayingPlaylist check gates all actions.
 * STATE_CHANGED maps the state name onto the title, play/pause buttons, time blink and progress
 * bar, then redraws the list rows. POSITION_CHANGED moves the progress bar and time text;
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title. It shares state only through the activity's
 * fields, including the progressBar view it looks up and keeps.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio127511AudioServiceReceiver extends BroadcastReceiver {

	 /**
	  * Fixed at construction; its fields are read on every broadcast.
	  */
	 final Radio127511 activity;

	 public Radio127511AudioServiceReceiver(Radio127511 activity) {
		 this.activity = activity;
	 }

	 @Override
	 public void onReceive(Context context, Intent intent) {

		 // A null action matches no branch and is ignored.
		 String action = intent.getAction();

		 // Every broadcast is ignored unless the service is playing this activity's playlist.
		 if (activity.isPlayingPlaylist()) {

			 if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				 String state = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				 intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);

				 // Enum valueOf throws on a null or unknown state name.
				 switch (PlayerState.valueOf(state)) {

				 case Preparing:

					 // audioService is null before the connection binds, so the title is left as
					 // it is until then.
					 if (activity.audioService != null) {
						 activity.setTrackTitle(activity.audioService.getNowPlayingText());
					 }
					 Radio127511.setPlayPauseButtons(activity, true);
					 Radio127511.stopTimeBlink(activity);
					 // progressBar may be null until a POSITION_CHANGED has looked it up; the time
					 // text resets regardless.
					 if (activity.progressBar != null) {
						 activity.progressBar.setProgress(0);
					 }
					 Radio127511.showTimeText(activity, "0:00");

					 break;

				 case Stopped:
					 // The progress reset comes first, and the title check below compares text,
					 // not service state.
					 Radio127511.resetProgress(activity);
					 Radio127511.setPlayPauseButtons(activity, false);
					 Radio127511.stopTimeBlink(activity);

					 // The title is blanked on stop unless it already shows no_track.
					 if (activity.statusText != null &&
							 !activity.statusText.equals(activity.getString(R.string.no_track))) {
						 activity.setTrackTitle("");
					 }

					 break;

				 case Playing:
					 Radio127511.isSeekable();
					 Radio127511.isRadio();
					 activity.updatePlayback();
					 Radio127511.setPlayPauseButtons(activity, true);
					 Radio127511.stopTimeBlink(activity);
					 break;

				 case Paused:
					 Radio127511.setPlayPauseButtons(activity, false);
					 // Paused alone starts the blink; every other named state stops it.
					 Radio127511.startTimeBlink(activity);
					 break;

				 default:
					 break;
				 }
				 // The adapter is refreshed after every state change so rows redraw with the new
				 // state.
				 BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				 // Null until a list adapter is set; the cast needs a BaseAdapter subclass.
				 if (adapter != null) {
					 adapter.notifyDataSetChanged();
				 }
			 } else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {

				 if (activity.progressBar == null) {
					 // The view is looked up once and kept in the activity's field for later
					 // updates.
					 activity.progressBar = (SeekBar) activity.findViewById(R.id.seekbar);
				 }
				 if (activity.progressBar != null) {
					 int seekPosition =
							 intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);

					 activity.progressBar.setProgress(seekPosition);
					 // Bar and text share one position, so they always agree.
					 Radio127511.showTimeText(activity, Radio127511.formatTime(seekPosition));
				 } else {
					 // The local alias names the same activity as the field.
					 Radio127511 activity = this.activity;
					 Radio127511.isRadio();
					 int seekPosition =
							 intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);

					 Radio127511.showTimeText(activity, Radio127511.formatTime(seekPosition));
				 }

			 } else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				 Radio127511 activity = this.activity;
				 Radio127511.showsNowPlaying();
				 String nowPlayingText =
						 intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");

				 // Empty text becomes no_track. While stopped, other text is blanked unless the
				 // title already shows no_track.
				 if (nowPlayingText == null || nowPlayingText.length() == 0) {
					 // Absent or empty text shows the no_track string whatever the state.
					 nowPlayingText = activity.getString(R.string.no_track);
				 } else if (this.activity.audioService != null &&
						 (this.activity.audioService.getState() == PlaybackState.Stopped) &&
						 (this.activity.statusText != null) &&
						 !this.activity.statusText.equals(
								 this.activity.getString(R.string.no_track))) {
					 // Example: stopped with "Track 1" showing, text "Track 2" gives an empty
					 // title; with no_track already showing, "Track 2" is shown.
					 nowPlayingText = "";
				 }

				 activity.setTrackTitle(nowPlayingText);
			 } else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
				 // nothing to update for a track change
			 } else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {

				 String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				 // A missing ERROR_MESSAGE leaves the title unchanged.
				 if (message != null) {
					 activity.setTrackTitle(message);
				 }
			 }
		 }
	 }
 }
