/*
 * Relays AudioService broadcasts to Radio127508's screen controls. The isServicePlayingPlaylist
 * check gates everything, and then the action picks a branch. STATE_CHANGED maps the PlaybackState
 * onto the title, play/pause buttons, seek bar and time display, then redraws the list rows.
 * POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title. The receiver shares state only through the activity's fields, which it reads and
 * writes directly, including the seek bar view it looks up and keeps.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Applies AudioService broadcasts to the activity's controls while it is started.
 */
public class Radio127508AudioServiceReceiver extends BroadcastReceiver {
   /**
    * Set once by the constructor; audioService, seekBar and statusText are read from it on each
    * broadcast, so values the activity sets later, such as a service bound after registration, are
    * seen.
    */
   final Radio127508 activity;

   public Radio127508AudioServiceReceiver(Radio127508 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // A null action equals none of the constants below, so such a broadcast is ignored.
      String action = intent.getAction();
      // Every broadcast is ignored unless the service plays this activity's playlist, so playback
      // of another list leaves these controls alone.
      if (activity.isServicePlayingPlaylist()) {
         if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
            final String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
            // valueOf throws for a null or unknown name, so STATE must carry a PlaybackState
            // constant name.
            PlaybackState state = PlaybackState.valueOf(stateName);
            switch (state) {
               case Preparing:
                  // audioService is null until the service connection has bound, so the title is
                  // taken from the service only once bound.
                  if (activity.audioService != null) {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  activity.updatePlayPauseButtons(true);
                  activity.showCurrentTime();
                  // seekBar can still be null here because only POSITION_CHANGED looks the view up
                  // in this class; the time text is reset either way.
                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setTimeText("0:00");
                  break;
               case Stopped:
                  activity.resetSeekBar();
                  activity.updatePlayPauseButtons(false);
                  activity.showCurrentTime();
                  // On stop the title is cleared unless it already shows the no_track placeholder.
                  if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                     activity.setTrackTitle("");
                  }
                  break;
               case Playing:
                  Radio127508.isSeekable();
                  Radio127508.showsElapsedTime();
                  activity.updateNowPlaying();
                  activity.updatePlayPauseButtons(true);
                  activity.showCurrentTime();
                  break;
               case Paused:
                  activity.updatePlayPauseButtons(false);
                  // Paused time blinks; Preparing, Playing and Stopped call showCurrentTime to end
                  // it.
                  activity.blinkCurrentTime();
                  break;
               default:
                  break;
            }
            // This is here to update the play/pause button
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // The adapter is null until the activity sets one; the cast requires whatever adapter
            // is set to extend BaseAdapter.
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
            // The view is looked up on the first position update and kept in the activity's field,
            // so later updates skip findViewById.
            if (activity.seekBar == null) {
               activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
            }
            if (activity.seekBar != null) {
               // A missing SEEK_POSITION counts as 0.
               int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(seekPosition);
               // One position drives both the bar and the formatted text, so they always agree.
               activity.setTimeText(TimeFormatter.format(seekPosition));
            } else {
               Radio127508.showsElapsedTime();
               // Without a seek bar view only the time text follows the position.
               int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
               activity.setTimeText(TimeFormatter.format(seekPosition));
            }
         }
         else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Radio127508.showsNowPlayingText();
            String nowPlaying = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
            // Empty text becomes the no_track placeholder. Other text is blanked while the service
            // is stopped, matching the Stopped case above.
            if (nowPlaying == null || nowPlaying.length() == 0) {
               nowPlaying = activity.getString(R.string.no_track);
            } else {
               // Example: with the service Stopped and a track name showing, incoming text "Song
               // A" becomes an empty title; while Playing it is shown as sent.
               if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  nowPlaying = "";
               }
            }
            activity.setTrackTitle(nowPlaying);
         }
         else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
            // Track changes need no update here.
         }
         else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
            // A missing ERROR_MESSAGE leaves the current title in place.
            String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
            if (message != null) {
               activity.setTrackTitle(message);
            }
         }
      }
   }
}
