/*
 * Mirrors AudioService playback broadcasts onto a Radio127546 activity's play/pause buttons,
 * blinking time, seek bar, time text and track title. Each broadcast is dropped unless
 * isPlayingThisPlaylist holds, so playback of another list leaves this screen alone. A state
 * change is mapped from its name to a PlaybackState and always ends with a list redraw. Position,
 * now-playing-text and error broadcasts change only the seek bar, time and title.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio127546AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once in the constructor; all UI changes go through this activity's fields and methods.
     */
    final Radio127546 activity;

    public Radio127546AudioServiceReceiver(Radio127546 activity_)
    {
        super();
        activity = activity_;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (activity.isPlayingThisPlaylist())
        {
            if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action))
            {
                String statusName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name, and
                // then no control changes.
                PlaybackState state = PlaybackState.valueOf(statusName);
                switch (state)
                {
                    case Playing:
                        {
                            activity.updateNowPlayingUi();
                            activity.updatePlayPauseButtons(true);
                            activity.stopBlinking();
                            break;
                        }
                    // Paused is the only state that starts the blink. Every other branch stops it
                    // so the time shows steadily.
                    case Paused:
                        {
                            activity.updatePlayPauseButtons(false);
                            activity.startBlinking();
                            break;
                        }
                    // Preparing zeroes the progress and shows 0:00 ahead of the first position
                    // broadcast, and shows the now-playing text the service already has.
                    case Preparing:
                        {
                            if (activity.audioService != null)
                            {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            activity.stopBlinking();
                            // This branch uses the seek bar only if it is already cached; it does
                            // not look it up the way the position branch does.
                            if (activity.seekBar != null)
                            {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            break;
                        }
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();
                        // Stopped blanks a real title but leaves a null statusText or the no_track
                        // placeholder as it is.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                }
                // The rows are redrawn after every state so their markers follow the service.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action))
            {
                // The seek bar is looked up lazily and cached in the activity field. If the layout
                // has none, the time text is still updated below.
                if (activity.seekBar == null)
                {
                    activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                }
                if (activity.seekBar != null)
                {
                    // A missing extra gives position 0, which TimeFormatter turns into the shown
                    // time.
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to the no_track placeholder.
                if (text == null || text.length() == 0)
                {
                    text = activity.getString(R.string.no_track);
                }
                else
                {
                    // While stopped, incoming text is blanked if a real title is showing, so text
                    // that arrives after a stop does not bring the cleared title back.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to do when the track changes.
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (message != null)
                {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
