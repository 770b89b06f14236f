/*
 * Mirrors AudioService broadcasts into the Radio127527 screen. After the playlist check, onReceive
 * dispatches on the action. State changes set the play/pause buttons, the time blinking and the
 * list rows. Position changes drive the seek bar and the time text. Now-playing or error text
 * replaces the track title. All writes go through the screen's fields and helpers, so the screen's
 * seekBar and statusText are shared state that this receiver reads and may fill in.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the screen from AudioService broadcasts. Every event is ignored unless the service is
 * playing this screen's playlist.
 */
public class Radio127527AudioServiceReceiver  extends  BroadcastReceiver
{
	final  Radio127527  radio;
	/**
	 * Keeps the screen it was created for; every branch reads or writes that screen, so
	 * registration must use the same instance.
	 */
	public Radio127527AudioServiceReceiver(Radio127527  radio)
	{
		super();
		this.radio = radio;
	}
	@Override
	public void  onReceive(Context  context, Intent  intent)
	{
		String  action = intent.getAction();
		if (this.radio.isPlayingOurPlaylist())
		{
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action))
			{
				String  stateText = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlaybackState name.
				switch(PlaybackState.valueOf(stateText))
				{
					// Preparing shows the service's now-playing text, a zeroed seek bar and "0:00"
					// before any audio plays.
					case Preparing:
						// With no bound service the old title stays.
						if (this.radio.audioService != null) this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
						this.radio.updatePlayPauseButtons(true);
						this.radio.stopTimeBlink();
						if (this.radio.seekBar != null) this.radio.seekBar.setProgress(0);
						this.radio.setTimeText("0:00");
						break;
					// Stopped resets the position through the screen, sets the buttons to their
					// false form and stops blinking before the title rule below.
					case Stopped:
						this.radio.resetPosition();
						this.radio.updatePlayPauseButtons(false);
						this.radio.stopTimeBlink();
						// On stop, the title is cleared unless it already shows the no_track
						// placeholder.
						if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) this.radio.setTrackTitle("");
						break;
					case Playing:
						//
						// Force position info to show up now.
						//
						this.radio.updatePlaybackUi();
						this.radio.updatePlayPauseButtons(true);
						this.radio.stopTimeBlink();
						break;
					// Paused is the only state that starts the blink; Preparing, Stopped and
					// Playing all stop it.
					case Paused:
						this.radio.updatePlayPauseButtons(false);
						this.radio.startTimeBlink();
						break;
					default: break;
				}
				// The list is redrawn after every state change so the row markers follow playback.
				BaseAdapter  adapter = (BaseAdapter) this.radio.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if  ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action))
			{
				// The seek bar is found on the first position update and kept in the screen's
				// field, so later updates skip the lookup.
				if (this.radio.seekBar == null)
				{
					this.radio.seekBar = (SeekBar) this.radio.findViewById(R.id.seekbar);
				}
				if (this.radio.seekBar != null)
				{
					// The same value drives the seek bar and the time text, so both must use one
					// unit.
					int  position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					this.radio.seekBar.setProgress(position);
					this.radio.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					// Without a seek bar in the layout the time text still tracks the position; a
					// missing extra counts as 0.
					int  position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					this.radio.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// A missing extra gives null, which is treated like empty text.
				String  title = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder.
				if ((title == null) || (title.length() == 0)) title = this.radio.getString(R.string.no_track);
				else if (this.radio.audioService != null)
				{
					if (this.radio.audioService.getState() == PlaybackState.Stopped)
					{
						//
						// While stopped, stale text must not overwrite the status shown.
						//
						if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) title = "";
					}
				}
				// Example: the text is non-empty, the service is Stopped and statusText is
				// non-null and not no_track, so the title becomes "". While playing, the broadcast
				// text is shown unchanged.
				this.radio.setTrackTitle(title);
			}
			else if  ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action))
			{
				//
				// Does nothing here.
				//
			}
			else if  ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action))
			{
				// A missing message leaves the current title in place.
				String  message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				if (message != null) this.radio.setTrackTitle(message);
			}
		}
	}
}
