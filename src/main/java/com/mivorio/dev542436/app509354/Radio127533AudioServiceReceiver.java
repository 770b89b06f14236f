/*
 * Updates Radio127533's seek bar, time label, title and play buttons from AudioService broadcasts.
 * STATE_CHANGED sets the buttons and the time blink by state and then redraws the list.
 * POSITION_CHANGED moves the seek bar and the label, and NOW_PLAYING_TEXT_CHANGED sets the title.
 * ERROR shows its message as the title, and TRACK_CHANGED is accepted with no effect.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService state into the controls. It lives between onStart and onStop.
 */
public class Radio127533AudioServiceReceiver extends BroadcastReceiver {
  /**
   * Set once by the constructor. Every branch reads and writes this activity's fields.
   */
  final Radio127533 activity;
  public Radio127533AudioServiceReceiver(Radio127533 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Broadcasts are dropped unless the service holds this activity's playlist.
    if(!activity.isPlayingThisPlaylist()) return;
    if("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
      String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
      // PLAYER_TYPE is read, but its value is discarded.
      intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
      // valueOf throws IllegalArgumentException for an unknown name and NullPointerException when
      // the extra is missing.
      PlaybackState state = PlaybackState.valueOf(stateName);
      switch(state) {
      case Playing:
        // The results of showsSeekBar and showsTime are discarded before the views are refreshed
        // from the service.
        Radio127533.showsSeekBar();
        Radio127533.showsTime();
        activity.updatePlayerViews();
        Radio127533.showPlaying(activity, true);
        // Every state except Paused stops the time blink.
        Radio127533.stopTimeBlink(activity);
        break;
      case Preparing:
        if(activity.audioService != null) {
          // Preparing takes the title from the bound service, not from the intent.
          activity.setTrackTitle(activity.audioService.getNowPlayingText());
        }
        Radio127533.showPlaying(activity, true);
        Radio127533.stopTimeBlink(activity);
        if(activity.seekBar != null) {
          activity.seekBar.setProgress(0);
        }
        // The seek bar and the label reset to zero, so the previous track's position is not left
        // showing.
        Radio127533.showTime(activity, "0:00");
        break;
      case Paused:
        Radio127533.showPlaying(activity, false);
        Radio127533.startTimeBlink(activity);
        break;
      case Stopped:
        Radio127533.resetProgress(activity);
        Radio127533.showPlaying(activity, false);
        Radio127533.stopTimeBlink(activity);
        // The title is cleared on stop unless it already shows the no_track text.
        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
          activity.setTrackTitle("");
        }
        break;
      default:
        break;
      }
      // Rows redraw on every state change so per-track indicators follow playback.
      BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
      if(adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else if("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
      if(activity.seekBar == null) {
        // The seek bar is found lazily and cached. While the layout lacks it, the lookup repeats
        // on every position broadcast.
        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
      }
      if(activity.seekBar != null) {
        // A missing SEEK_POSITION shows as 0.
        int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
        activity.seekBar.setProgress(position);
        Radio127533.showTime(activity, Radio127533.formatTime(position));
      } else {
        Radio127533.showsTime();
        int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
        Radio127533.showTime(activity, Radio127533.formatTime(position));
      }
    } else if("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      Radio127533.showsNowPlayingText();
      // For example, null or "" becomes no_track. "Song" while Stopped, with the title showing
      // anything else, becomes empty. "Song" while Playing stays "Song".
      String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
      // Empty text becomes no_track. While stopped, new text is blanked unless the title already
      // reads no_track.
      if(text == null || text.length() == 0) {
        text = activity.getString(R.string.no_track);
      } else if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
          text = "";
        }
      }
      activity.setTrackTitle(text);
    } else if("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
    } else if("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
      // A null message leaves the title unchanged.
      String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
      if(message != null) {
        activity.setTrackTitle(message);
      }
    }
  }
}
