/*
 * Maps audio-service broadcasts onto Radio127499's views by intent action. State changes switch
 * the buttons, the seek bar and the blinking; position updates move the seek bar and the time
 * text; text and error broadcasts set the title. Most of the work goes through static helpers on
 * the activity, and the receiver reads and writes the activity's fields directly.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles audio service broadcasts. Every broadcast is ignored unless the service holds the
 * activity's playlist, so a different playlist playing elsewhere does not update this screen.
 */
public class Radio127499AudioServiceReceiver extends BroadcastReceiver
{
  final Radio127499 radio;
  
  public Radio127499AudioServiceReceiver(Radio127499 activity)
  {
    this.radio = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (this.radio.isServicePlayingPlaylist())
    {
      // Only Preparing, Stopped, Playing and Paused change the display; any other state falls to
      // default and only redraws the list.
      if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
        intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
        // The STATE extra must be the name of a PlaybackState. valueOf throws on null or on any
        // other string.
        switch (PlaybackState.valueOf(state))
        {
        // Preparing shows the service's text and starts the seek bar and the time at zero, so no
        // position from the previous track lingers.
        case Preparing:
          if (this.radio.audioService != null) {
            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
          }
          Radio127499.refreshPlayButtons(this.radio, true);
          Radio127499.stopTimeBlink(this.radio);
          if (this.radio.seekBar != null) {
            this.radio.seekBar.setProgress(0);
          }
          Radio127499.showTimeText(this.radio, "0:00");
          break;
        case Stopped:
          // Stopped resets the progress display and ends any blinking that Paused started.
          Radio127499.resetProgress(this.radio);
          Radio127499.refreshPlayButtons(this.radio, false);
          Radio127499.stopTimeBlink(this.radio);
          // The title is cleared when playback stops, unless it already shows the no_track text.
          if ((this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
            this.radio.setTrackTitle("");
          }
          break;
        case Playing:
          Radio127499.isSeekable();
          Radio127499.showsElapsedTime();
          // Playing refreshes the now-playing display from the service rather than from the
          // intent.
          this.radio.updateNowPlaying();
          Radio127499.refreshPlayButtons(this.radio, true);
          Radio127499.stopTimeBlink(this.radio);
          break;
        case Paused:
          Radio127499.refreshPlayButtons(this.radio, false);
          // While paused the time display blinks. The other states stop the blinking.
          Radio127499.startTimeBlink(this.radio);
          break;
        default:
          break;
        }
        // Redraws rows so their per-track state reflects the new playback state.
        BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action))
      {
        // The seek bar is looked up the first time it is needed and cached in the activity field
        // for later broadcasts.
        if (this.radio.seekBar == null)
          this.radio.seekBar = (SeekBar)this.radio.findViewById(R.id.seekbar);
        if (this.radio.seekBar != null)
        {
          // A missing SEEK_POSITION extra defaults to 0, which moves the bar to the start.
          int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
          this.radio.seekBar.setProgress(position);
          Radio127499.showTimeText(this.radio, Radio127499.formatTime(position));
        }
        else
        {
          // Without a seek bar, only the time text follows the position.
          Radio127499.showsElapsedTime();
          int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
          Radio127499.showTimeText(this.radio, Radio127499.formatTime(position));
        }
      }
      else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        Radio127499.showsNowPlayingText();
        String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
        // Empty text is shown as no_track. While the service is stopped, new text blanks the title
        // instead, unless the title already reads no_track.
        if ((text != null) && (text.length() != 0))
        {
          // For example, text "Song" arriving while stopped, with statusText "Old", sets the title
          // to "". If statusText equals no_track, the title shows "Song".
          if ((this.radio.audioService != null) && (this.radio.audioService.getState() == PlaybackState.Stopped)
              && (this.radio.statusText != null)
              && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
            text = "";
          }
        }
        else
        {
          text = this.radio.getString(R.string.no_track);
        }
        this.radio.setTrackTitle(text);
      }
      else if (!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action))
      {
        // Only ERROR reaches here, because the TRACK_CHANGED check only excludes that action;
        // TRACK_CHANGED and unknown actions do nothing. A null message leaves the title unchanged.
        String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
        if (message != null) {
          this.radio.setTrackTitle(message);
        }
      }
    }
  }
}
