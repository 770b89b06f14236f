/*
 * Turns audio service broadcasts into changes on a Radio127523 activity's title, time text, seek
 * bar, play/pause buttons and list. onReceive asks the activity once whether its playlist is
 * active, then dispatches on the action string. STATE_CHANGED switches over the PlaybackState
 * named in the STATE extra, POSITION_CHANGED moves the seek bar and time text,
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the track title, and TRACK_CHANGED is matched with no
 * effect. The receiver reads and writes the activity's audioService, seekBar and statusText fields
 * directly and caches the seek bar on the activity when the first position arrives.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the player controls from audio service broadcasts. Everything is ignored unless the
 * service is using this activity's playlist, so another playlist's playback leaves these controls
 * alone.
 */
public class Radio127523AudioServiceReceiver
      extends
        BroadcastReceiver
{
   /**
    * Set once in the constructor and read on every broadcast.
    */
   final Radio127523   activity;

   public Radio127523AudioServiceReceiver(final Radio127523 demo2Activity)
   {
      super();
      activity = demo2Activity;
   }

   @Override
   public void onReceive(final Context context,
                         final Intent intent)
   {
      final String action = intent.getAction();
      // Evaluated once per broadcast, before the action is examined.
      final boolean isPlaylistActive = activity.isPlaylistActive();
      if (isPlaylistActive)
      {
         if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action))
         {
            final String stateString = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
            final int playerType = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
            // The STATE extra must name a PlaybackState constant; a missing or unknown value makes
            // valueOf throw.
            final PlaybackState stateFlag = PlaybackState.valueOf(stateString);
            switch (stateFlag)
            {
               case Preparing:
               {
                  // The now-playing text comes from the service, so with no service reference the
                  // title keeps its old value.
                  if (activity.audioService != null)
                  {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  // updatePlayPauseButtons gets true for Preparing and Playing, and false for
                  // Paused and Stopped.
                  activity.updatePlayPauseButtons(true);
                  activity.stopProgressBlink();
                  // Only a seek bar that has already been found is reset here; this branch does
                  // not call findViewById.
                  if (activity.seekBar != null)
                  {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setTimeText("0:00");
               }
               break;
               case Playing:
               {
                  // Playing refreshes the display through updatePlaybackUi instead of setting the
                  // title directly.
                  activity.updatePlaybackUi();
                  activity.updatePlayPauseButtons(true);
                  activity.stopProgressBlink();
               }
               break;
               case Paused:
               {
                  activity.updatePlayPauseButtons(false);
                  // Paused is the only state that starts the blink; Preparing, Playing and Stopped
                  // each stop it, so moving from Paused to any of them ends it.
                  activity.startProgressBlink();
               }
               break;
               case Stopped:
               {
                  // The playback position is reset before the buttons and the blink change.
                  activity.resetPlaybackPosition();
                  activity.updatePlayPauseButtons(false);
                  activity.stopProgressBlink();
                  // Stopped clears the title unless it already shows the no_track text.
                  if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                  {
                     activity.setTrackTitle("");
                  }
               }
               break;
               default:
                  break;
            }

            // The list is redrawn after every state change so row indicators follow playback.
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action))
         {
            // The bar is looked up on first use and cached on the activity; if the view is
            // missing, only the time text is updated.
            if (activity.seekBar == null)
            {
               activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
            }
            if (activity.seekBar != null)
            {
               // SEEK_POSITION defaults to 0. The same raw value goes to setProgress and, through
               // TimeFormatter.format, to the time text.
               final int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(position);
               activity.setTimeText(TimeFormatter.format(position));
            }
            else
            {
               final int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
               activity.setTimeText(TimeFormatter.format(position));
            }
         }
         else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            String trackTitle = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
            // Missing or empty text shows the no_track string; a stopped player otherwise gets an
            // empty title.
            if (trackTitle == null || trackTitle.length() == 0)
            {
               trackTitle = activity.getString(R.string.no_track);
            }
            else if (activity.audioService != null)
            {
               // A stopped player shows no text unless "no track" is already shown.
               if (activity.audioService.getState() == PlaybackState.Stopped)
               {
                  if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                  {
                     trackTitle = "";
                  }
               }
            }
            activity.setTrackTitle(trackTitle);
         }
         else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action))
         {
         }
         else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action))
         {
            // A broadcast with no ERROR_MESSAGE leaves the title as it is.
            final String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
            if (errorMessage != null)
            {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
