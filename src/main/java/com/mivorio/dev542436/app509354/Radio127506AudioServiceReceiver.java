/*
 * Keeps a Radio127506 screen's playback controls in step with the audio service. A broadcast is
 * handled only while the service plays this activity's playlist, and the action then picks the
 * update. State changes drive the play buttons, time blink, seek bar and title, then redraw the
 * list. Position changes move the seek bar and time text, and now-playing text and error messages
 * set the title.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// A BroadcastReceiver that listens for state-change notifications from the audio service.
public class Radio127506AudioServiceReceiver extends BroadcastReceiver {
    final Radio127506 activity;

    public Radio127506AudioServiceReceiver(Radio127506 activity) {
        this.activity = activity;
    }

    @Override
	public void onReceive(Context arg0, Intent intent) {
	    String action = intent.getAction();
		// Every broadcast is ignored unless the bound service is playing this activity's playlist,
		// so the controls never show another list's state.
		if (activity.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
		
				// PlaybackState.valueOf throws when the STATE extra is missing or is not a
				// PlaybackState name, so senders must always include a valid name.
				switch (PlaybackState.valueOf(state)) {
				// Preparing and Playing pass true to updatePlayButtons, and Stopped and Paused
				// pass false. Only Paused starts the time blink; the other three stop it.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}

					activity.updatePlayButtons(true);
					activity.stopTimeBlink();

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setTimeText("0:00");
					break;
				// Stopped resets the seek bar through resetSeekBar instead of setting its progress
				// directly.
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayButtons(false);
					activity.stopTimeBlink();
					
					// The title is cleared on stop unless it already shows the no_track
					// placeholder, so the placeholder stays visible.
					if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayButtons(true);
					activity.stopTimeBlink();
					break;
				case Paused:
					activity.updatePlayButtons(false);
					activity.startTimeBlink();
					break;
				default:
					break;
				}

				// State changes can alter which row is marked as current, so the list is redrawn
				// after every one.
				BaseAdapter ba = (BaseAdapter)activity.getListAdapter();
				if (ba != null) {
					ba.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is looked up once and cached in the activity. If the layout has no
				// R.id.seekbar it stays null, and only the time text changes.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0, so both the bar and the text go
					// back to the start.
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				
				// Missing or empty text falls back to the no_track placeholder. While stopped,
				// real text is replaced by an empty string unless the title already shows the
				// placeholder.
				if ((text == null) || (text.length() == 0)) {
					// Example: in state Stopped with statusText "Radio", incoming "Song" becomes
					// "". If statusText already equals the no_track string, "Song" is shown.
					text = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
					if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						text = "";
					}
				}
				
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED has an empty branch, so only ERROR reaches this point. A null
				// message leaves the title as it was.
				String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
