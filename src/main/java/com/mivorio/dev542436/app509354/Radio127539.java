/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives an AudioService
 * that does the actual playback. In onCreate the playlist is either built directly from resource
 * arrays or requested from Radio127539_PlaylistManager, which loads, expands or saves it and
 * reports back through broadcasts. onStart binds the service and registers the broadcast
 * receivers, and onStop undoes both and saves an expandable playlist. Taps, the context menu and
 * the options menu turn into intents for the service, changes to the stored mode preferences,
 * ringtone and cache requests, or the two-step track-info dialog (id 3 fetches, id 2 displays).
 * The package-private fields and static helpers are the channel through which the companion
 * receivers, callbacks and posters read and update this activity's state.
 */
package com.mivorio.dev542436.app509354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Handles its own control clicks: onCreate registers it on the play, pause and stop buttons, and
 * onClick also answers the prev, next, shuffle and repeat ids.
 */
public class Radio127539 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled;
    private static ActionBarStyler actionBarStyler;

	/**
	 * Registered in onStart only while null, and unregistered and nulled in onStop, so a non-null
	 * value means the receiver is currently registered.
	 */
	private Radio127539PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled with interruption and cleared in onStop whenever it is set.
	 */
	private TrackInfoTask refreshTask;

	/**
	 * Content view of dialog 2, inflated in onCreateDialog; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
    /**
     * Scroll offset of the track-info view, saved under TrackInfoScrollY and read back in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings feed dialog 2; onPrepareDialog hides the heading, divider and text of
     * any section whose string is null or empty. All of them survive recreation through the
     * instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. The context menu sets it before showDialog(3), and it
     * is saved as GettingTrackInfo so that a recreated activity knows a fetch was under way.
     */
    AudioItem gettingItem;
    /**
     * Running fetch for the track-info dialog; applyTrackInfo clears it and onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Last value compared by isNewTrackHtml, kept in the instance bundle as LastBad7Html;
     * volatile, so a write made on one thread is seen by reads on others.
     */
    volatile String lastBad7Html;
	/**
	 * True when the resource arrays call for expansion by the playlist manager. It decides whether
	 * the playlist is loaded, whether onStop saves it and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, the next updateList that sees both a playlist and a service starts track 0 if the
	 * service is idle or busy with another playlist, then clears the flag.
	 */
	boolean pendingListSync;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * ListView state captured in onSaveInstanceState, read back in onRestoreInstanceState, and
	 * applied once in onResume before being cleared.
	 */
	private Parcelable listState;

	/**
	 * Refresh action item; it stays null until onCreateOptionsMenu keeps the item, and
	 * showProgress and hideProgress act on it only when it is set.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a spinner request made before the refresh item existed; onCreateOptionsMenu replays
	 * it and the flag is saved across recreation.
	 */
	private boolean progressPending;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;

	boolean showingTrackInfo;

    /**
     * Added to list positions to turn them into playlist indexes in the click and context-menu
     * handlers.
     */
    private int listOffset;

    /**
     * Holds -1 until onCreate resolves it through ActionBarHelper; it is then reused for styling
     * and share titles.
     */
    int themeId;

	/**
	 * This activity's own playlist, which may or may not be the one the service holds;
	 * isPlayingThis compares the two with isSamePlaylist.
	 */
	Playlist playlist;

	TrackInfoLoader trackInfoLoader;

	/**
	 * Looked up lazily by resetProgress and dropped in onStop so the next use finds it again.
	 */
	SeekBar seekBar;

	/**
	 * Looked up lazily by setTimeText; the tick and blink helpers use it only once it has been
	 * found.
	 */
	TextView timeView;

	/**
	 * Looked up lazily by setTrackTitle. playTrack and onStop null it, and refreshPlaybackUi sets
	 * the title only while it is null.
	 */
	private TextView titleView;

	/**
	 * Its drawables are released in onDestroy.
	 */
	private ImageView backgroundImage;

	/**
	 * The three control buttons are looked up once in onCreate and reused; updatePlayPause fills
	 * them in again if they are missing.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * Last text written to the title view, kept even when the view is missing so it can be saved
	 * as StatusText and restored.
	 */
	String statusText;

	/**
	 * Service set through the connection objects and nulled in onDestroy; every use in this class
	 * null-checks it or goes through isPlayingThis.
	 */
	AudioService audioService;

	private Radio127539AudioServiceReceiver audioServiceReceiver;

	boolean ringtoneBound;

	/**
	 * When null, the cache actions in the context menu send intents to AudioCacheService instead
	 * of calling it directly.
	 */
	AudioCacheService audioCacheService;

	private Radio127539SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Refreshed in onStart from PodcastPreferences.getDefaultPlayMode.
	 */
	private PlayerType playerType;

	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast toast;

	/**
	 * serviceBound and binding together keep onStart from binding twice: binding is set before
	 * bindService, and onStop clears both after unbinding.
	 */
	boolean serviceBound;

	private boolean binding;

	/**
	 * These four flags gate the ringtone, notification, alarm and share entries, both when the
	 * context menu is built and when an entry is handled.
	 */
	private boolean ringtoneEnabled;

	private boolean notificationEnabled;

	private boolean alarmEnabled;

	private boolean shareEnabled;

	private boolean showShare;

	boolean showTimeNext;

	/**
	 * Created in the constructor; track-info results and errors are posted through it.
	 */
	private final Handler handler;

	/**
	 * Holds -1 until onCreate reads the display rotation.
	 */
	private int rotation;

	private ServiceConnection serviceConnection;

	private ServiceConnection ringtoneConnection;

    /**
     * Started and stopped through startTimeBlink and stopTimeBlink; its callback gets this
     * activity.
     */
    ProgressIndicator progressIndicator;

	/**
	 * Posted on the time view with a 1000 ms delay by refreshPlaybackUi while the service is
	 * playing.
	 */
	Runnable positionTicker;

	static {
        // Set once when the class is loaded; the styler is shared by every instance and is used in
        // onCreate for the home icon style.
        debugEnabled = true;
        actionBarStyler = new ActionBarStyler();
    }

	/**
	 * Sets the defaults the lifecycle methods depend on: -1 marks the theme and rotation as not
	 * yet read, and sharing is the only context action enabled.
	 */
	public Radio127539() {
		super();
		this.themeId = -1;
		this.playerType = PlayerType.STREAM;
		this.toast = null;
		this.serviceBound = false;
		this.binding = false;
		this.ringtoneEnabled = false;
		this.notificationEnabled = false;
		this.alarmEnabled = false;
		this.shareEnabled = true;
		this.showShare = false;
		this.showTimeNext = false;
		this.handler = new Handler();
		this.rotation = -1;
		this.serviceConnection = new PlayerConnection(this);
		this.ringtoneConnection = new Radio127539RingtoneConnection(this);
		this.progressIndicator = new ProgressIndicator(new Radio127539ProgressCallback(this));
		this.positionTicker = new Radio127539PositionTicker(this);
		return;
	}

	static String formatPosition(final int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the "listening to" text for an item. A titled item gets whatever artist, album and
	 * year are non-empty in parentheses, followed by its URI when shouldShareUri is true; for
	 * example, title Song, artist A and year 1999 with no album gives "Song (A, 1999)". An
	 * untitled item falls back to its URI alone, and a null item, or an untitled one without a
	 * URI, gives an empty argument.
	 */
	private String buildListeningText(AudioItem item) {
		String listeningText;
        if ((item != null)) {
            listeningText = item.getTitle();
            if ((listeningText != null) && (listeningText.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses appear only if at least one detail is present, so a title with
                // no details stays bare.
                if ((hasArtist || hasAlbum || hasYear)) {
                    String details = listeningText + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    details += ")";
                    listeningText = details;
                }
                // The URI is appended only in the titled branch; in the untitled branch the URI is
                // already the whole text.
                if (item.shouldShareUri()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    listeningText = item.getUri();
                } else {
                    listeningText = "";
                }
            }
        } else {
            listeningText = "";
        }
		return this.getString( R.string.listening_to, listeningText );
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the index is
	 * valid with an item, that the item is not a live stream and, for ringtones, that the device
	 * has a phone. Each failed check ends in a long toast. When all pass, the work is handed to
	 * SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts reach the receiver registered in
	 * onStart.
	 */
	private void setRingtone(final int index, final int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if ((this.playlist != null)) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }
                if ((item != null)) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, this.getString( R.string.unable_to_set_live_stream,
                                this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // Only the ringtone type needs telephony; notification and alarm sounds go
                        // ahead on devices without a phone.
                        if (!this.isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev542436.app509354"
                                    +
                                    ".SetRingtoneService.AUDIO_ITEM", item);
                            // The playlist folder goes along with the item so the service can
                            // locate the item's file.
                            setRingtoneIntent.putExtra("com.mivorio.dev542436.app509354"
                                    +
                                    ".SetRingtoneService.AUDIO_FOLDER",
                                    this.playlist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev542436.app509354"
                                    +
                                    ".SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            this.startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString( R.string.unable_to_set_no_external_storage,
                    this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
		return;
	}

	/**
	 * Asks the playlist manager to load the saved JSON copy, passing maxAgeMillis as its age
	 * limit. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
	 * Radio127539PlaylistManagerReceiver.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.action.LOAD", null, this, Radio127539_PlaylistManager.class);
		// loadPlaylist, savePlaylist and expandPlaylist all use this file name, so a load reads
		// back what the last save or expansion wrote.
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127539_playlist.json");
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
		return;
	}

	/**
	 * Binds the list to the current playlist, creating the adapter on first use and otherwise
	 * swapping the playlist into it. It then restores the scroll position that saveListState
	 * stored and, if pendingListSync is set, starts the first track when needed.
	 */
	private void updateList(final ListView listView) {
		if ((listView != null)) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio127539));
			}
            else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if ((playlistAdapter != null)) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
			}
            // Reads the activity-private preferences that saveListState writes; for example,
            // listIndex 5 with listTop -20 puts item 5 at the top, 20 pixels above the list edge.
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
			if ((preferences != null)) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index, top);
			}
			if ((this.pendingListSync && (this.playlist != null) && (this.audioService != null))) {
                boolean playingThis = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				// Playback restarts from track 0 only if the service is idle, or busy with a
				// different playlist; a service already playing this playlist is left alone.
				if (((this.audioService.isIdle()) || (this.audioService.isActive() && !playingThis))) {
					this.playTrack(0);
				}
				// Cleared only when both the playlist and the service exist, so a sync requested
				// before the service connects waits for a later updateList.
				this.pendingListSync = false;
			}
		}
		return;
	}

    /**
     * Clears the fetch bookkeeping first so that another request can start, then posts a
     * TrackInfoApplier that takes the result to the dialog through the handler.
     */
    private void applyTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        this.trackInfoTask = null;
        this.gettingItem = null;
        if ((this.handler != null)) {
            this.handler.post(new TrackInfoApplier(this, audioItem, shoutcastInfo));
        }
        return;
    }

	/**
	 * Static bridge that lets the companion classes reach the private updateList.
	 */
	static void refreshList(final Radio127539 radio, final ListView listView) {
		radio.updateList(listView);
	}

	/**
	 * Turns an item and its ShoutcastInfo into the strings dialog 2 shows. With info, the title
	 * becomes the item title, a blank line and the song title (when that is non-empty), and the
	 * status block lists online or offline, current and unique listeners, peak, max and bitrate on
	 * separate lines.
	 */
	static void fillTrackInfo(final Radio127539 radio, final AudioItem item, final ShoutcastInfo info) {
		// Compared by reference, so a null info and the instance returned by ShoutcastInfo.empty()
		// both take the title-only branch with an empty status block.
		if ((info != null) && (info != ShoutcastInfo.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Any non-zero status counts as online.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so dialog 2 hides those sections for
		// items filled in by this method.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, whichever
	 * exist, and stores it under PLAYLIST_MODE in the shared AudioActivity preferences. The menu
	 * handlers pass null for the text, so only the shuffle toggle shows a toast.
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String toastText) {
		if ((this.playlist != null)) {
			this.playlist.setPlaylistMode(mode);
		}
        Playlist servicePlaylist = null;
		if ((this.audioService != null)) {
            servicePlaylist = this.audioService.getPlaylist();
		}
        if ((servicePlaylist != null)) {
            servicePlaylist.setPlaylistMode(mode);
		}
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
		if ((prefs != null)) {
            SharedPreferences.Editor editor = prefs.edit();
			if ((editor != null)) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			this.showToast(toastText);
		}
		return;
	}

	/**
	 * Same pattern as setPlaylistMode. The stored REPEAT_MODE is what the repeat toggle in onClick
	 * reads to pick the next mode.
	 */
	private void setRepeatMode(final RepeatMode mode, final String toastText) {
		if ((this.audioService != null)) {
			this.audioService.setRepeatMode(mode);
		}
		if ((this.playlist != null)) {
			this.playlist.setRepeatMode(mode);
		}
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
		if ((prefs != null)) {
            SharedPreferences.Editor editor = prefs.edit();
			if ((editor != null)) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			this.showToast(toastText);
		}
		return;
	}

	/**
	 * Shows the pause button only while audio is playing and the service holds this activity's
	 * playlist; in every other case the play button is shown. For example, music from another
	 * playlist still leaves play visible here.
	 */
	private void updatePlayPause(final boolean isPlaying) {
        boolean playingThis = isPlaying && this.isPlayingThis();
		if ((this.playButton == null)) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if ((this.playButton != null)) {
			if ((playingThis)) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if ((this.pauseButton == null)) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if ((this.pauseButton != null)) {
			if ((playingThis)) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
		return;
	}

	static boolean supportsSeeking() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file already exists at
	 * the path the cache service gives for that URI.
	 */
	static boolean isCached(final Radio127539 radio, final String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getFilePath(uri)).exists();
	}

    /**
     * False for null, and false when the text equals lastBad7Html; onPrepareDialog uses it to
     * decide whether a live stream's details need fetching again.
     */
    private boolean isNewTrackHtml(final String trackHtml) {
        return (trackHtml != null && !trackHtml.equals(this.lastBad7Html));
    }

	/**
	 * Makes the given index current, then hands the playlist to the service and sends it the play
	 * action with TRACK_INDEX. If the service is not bound yet, the same intent is used to bind
	 * it; otherwise the controls are refreshed at once.
	 */
	private void playTrack(final int trackIndex) {
		if ((this.playlist != null)) {
			this.playlist.setCurrentIndex(trackIndex);
		}
        // The item comes from the list adapter, so the list must already be bound by updateList
        // before a track can be played.
        AudioItem item = (AudioItem)this.getListAdapter().getItem(trackIndex);
		if ((item != null) && (this.audioService != null)) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
			this.startService(intent);
			// Forces refreshPlaybackUi to fetch the new now-playing text instead of keeping the
			// old title.
			this.titleView = null;
			if (!this.serviceBound) {
				this.binding = true;
				this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				this.refreshPlaybackUi();
			}
		}
		return;
	}

	/**
	 * Static bridge to the private applyTrackInfo for the fetch callbacks.
	 */
	static void postTrackInfo(final Radio127539 radio, final AudioItem item, final ShoutcastInfo info) {
		radio.applyTrackInfo(item, info);
	}

	/**
	 * Moves the service onto newPlaylist while keeping the track it is on and its playback state.
	 * Returns without changes when the service holds a playlist that neither matches the
	 * activity's nor isSamePlaylist newPlaylist.
	 */
	static void syncPlaylist(final Radio127539 radio, final Playlist newPlaylist) {
		if ((radio.audioService != null) && (newPlaylist != null)) {
            Playlist serviceObjPlaylist = radio.audioService.getPlaylist();
			if ((serviceObjPlaylist != null)) {
				// Called before the service playlist is compared with this activity's playlist and
				// with newPlaylist.
				Playlist.checkState();
                boolean svcEqualsLocal = serviceObjPlaylist.matches(radio.playlist);
				if ((!svcEqualsLocal)) {
                    boolean svcPlaylistContainsNewPlaylist = serviceObjPlaylist.isSamePlaylist(newPlaylist);
					if ((!svcPlaylistContainsNewPlaylist)) {
                        return;
                    }
                    // The service's own index is kept only if the item at that index is still the
                    // service's current item. Otherwise the current item is searched for in
                    // newPlaylist, first as an item and then by URI; for example, a stale index 3
                    // whose URI turns up at position 1 of newPlaylist gives index 1.
                    int serviceObjOldIndex = serviceObjPlaylist.getCurrentIndex();
					if ((serviceObjOldIndex == -1)
                            || (!AudioItem.isSame(serviceObjPlaylist
                            .getItem(serviceObjOldIndex), radio.audioService.getCurrentItem()))) {
                        serviceObjOldIndex = -1;
                        AudioItem audioServiceCurrentItem = radio.audioService.getCurrentItem();
						if ((audioServiceCurrentItem != null)) {
                            serviceObjOldIndex = newPlaylist.indexOf(audioServiceCurrentItem);
							if (((serviceObjOldIndex == -1))) {
                                serviceObjOldIndex = newPlaylist.indexOfUri(audioServiceCurrentItem
                                        .getUri());
							}
						}
					}

					// A lookup that found nothing leaves -1 here, and newPlaylist then keeps
					// whatever index it already had.
					if ((newPlaylist.isValidIndex(serviceObjOldIndex))) {
                        newPlaylist.setCurrentIndex(serviceObjOldIndex);
					}

				}
                // Runs whether or not the playlists matched, so the new playlist always carries
                // the service's current playback state.
                newPlaylist.setPlaybackState(radio.audioService.getState());
			}
			// Reached when the service has no playlist or the checks above passed, and the service
			// is then refreshed onto the new one.
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.refresh();
		}
		return;
	}

	/**
	 * Static bridge to updatePlayPause for the service receiver.
	 */
	static void setPlayPause(final Radio127539 radio, final boolean isPlaying) {
		radio.updatePlayPause(isPlaying);
	}

	/**
	 * Empty or null text is ignored. The one Toast is created lazily with blank text and then
	 * given new text for each message.
	 */
	private void showToast(final String toastText) {
		if ((toastText != null) && (toastText.length() > 0)) {
			if ((this.toast == null)) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if ((this.toast != null)) {
				this.toast.setText(toastText);
				this.toast.show();
			}
		}
		return;
	}

	static boolean isRadio() {
		return true;
	}

	/**
	 * Static bridge to isNewTrackHtml.
	 */
	static boolean checkNewTrackHtml(final Radio127539 radio, final String trackHtml) {
		return radio.isNewTrackHtml(trackHtml);
	}

	/**
	 * Maps the three RingtoneManager types to their display names; any other value throws
	 * IllegalArgumentException, so callers must pass one of those three.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
        String ringtoneTypeName = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = this.getString(R.string.ringtone);
			break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = this.getString(R.string.notification_sound);
			break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = this.getString(R.string.alarm_sound);
			break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * Looks up the time view on first use; does nothing while the layout has no such view.
	 */
	private void setTimeText(final String timeText) {
		if ((this.timeView == null)) {
			this.timeView = (TextView)this.findViewById(R.id.time_current);
		}
		if ((this.timeView != null)) {
			this.timeView.setText(timeText);
		}
		return;
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	/**
	 * Resets the saved scroll offset and returns the new value for the caller's use.
	 */
	static int resetTrackInfoScroll(final Radio127539 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * The text is stored even when no title view exists, so onSaveInstanceState can still save it
	 * and onCreate can re-apply it.
	 */
	final void setTrackTitle(final String statusText) {
        this.statusText = statusText;
		if ((this.titleView == null)) {
			this.titleView = (TextView)this.findViewById(R.id.track_title);
		}
		if ((this.titleView != null)) {
			this.titleView.setText(statusText);
		}
		return;
	}

	static boolean usesAudioCache() {
		return false;
	}

	/**
	 * Clears the item and returns the value now stored, for use inside an expression.
	 */
	static AudioItem clearGettingItem(final Radio127539 radio) {
		radio.gettingItem = null;
		return null;
	}

	static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

	static TrackInfoTask clearTrackInfoTask(final Radio127539 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	/**
	 * Starts a rebuild of the playlist from the resource arrays by the playlist manager. An empty
	 * named playlist is built here and handed over through the manager's static setter, while the
	 * intent carries only the array ids, the file name and a request to save once expanding is
	 * done. The spinner is shown until hideProgress runs; if nothing is built, a toast appears and
	 * the list is redrawn with the playlist it already has.
	 */
	final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio127539_PlaylistManager.class);
        Playlist staticPlaylist = new PlaylistExpander(this).setName("Radio127539/radio_playlist_509354_542436_127539").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		if ((staticPlaylist != null)) {
			Radio127539_PlaylistManager.setCurrentPlaylist(staticPlaylist);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127539_track_files);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127539_track_titles);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127539_track_descriptions);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127539_track_types);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127539_playlist.json");
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.updateList(this.getListView());
		}
		return;
	}

	/**
	 * Falls back from the activity's playlist to the service's mode, and to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
		if ((mode == null)) {
			if ((this.playlist != null)) {
				mode = this.playlist.getPlaylistMode();
			} else {
				if ((this.audioService != null)) {
					mode = this.audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * Saves the first visible row and its top offset so updateList can restore the same scroll
	 * with setSelectionFromTop, together with the playlist's player state and current index when a
	 * playlist exists.
	 */
	private void saveListState() {
        int firstVisibleItem = this.getListView().getFirstVisiblePosition();
        View itemView = this.getListView().getChildAt(0);
        // An empty list has no child, so the offset is stored as 0.
        int top = (itemView == null) ? 0 : itemView.getTop();
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		if ((prefs != null)) {
            SharedPreferences.Editor editor = prefs.edit();
			if ((editor != null)) {
				editor.putInt("listIndex", firstVisibleItem);
				editor.putInt("listTop", top);
				if ((this.playlist != null)) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
		return;
	}

	/**
	 * True only when both exist and the service holds a playlist that isSamePlaylist treats as
	 * this activity's.
	 */
	final boolean isPlayingThis() {
        return (this.audioService != null && this.playlist != null && this.playlist
                .isSamePlaylist(this.audioService.getPlaylist()));
	}

	/**
	 * Stops the indicator and makes the time view visible again; it does nothing until the time
	 * view has been looked up.
	 */
	static void stopTimeBlink(final Radio127539 radio) {
		if (((radio.progressIndicator != null) && (radio.timeView != null))) {
			radio.progressIndicator.stop();
			radio.timeView.setVisibility(View.VISIBLE);
		}
		return;
	}

	/**
	 * A missing telephony manager counts as a phone; only PHONE_TYPE_NONE counts as no phone.
	 */
	private boolean isPhone() {
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Picks the share text from the first source that applies: the service's now-playing text
	 * (unless it is the no_track text) plus the current URI when shouldShareUri is true, or else
	 * the playlist's current item through buildListeningText. If the result is still empty, it
	 * shares "listening to" with the action bar title.
	 */
	private Intent buildShareIntent() {
        String text = "";
		if ((this.audioService != null) && (this.audioService.hasCurrentTrack())) {
            String trackTitle = this.audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0)
                    && !trackTitle.equals(this.getString(R.string.no_track))) {
				text = this.getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = this.audioService.getCurrentItem();
			if ((item != null) && (item.shouldShareUri())) {
				if (text.length() > 0) {
					text += " ";
                }
				text += item.getUri();
			}
		} else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
            AudioItem item = this.playlist.getCurrentItem();
            text = this.buildListeningText(item);
		}
		if (text.length() == 0) {
			text = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * Static bridge to setTimeText.
	 */
	static void setTime(final Radio127539 radio, final String timeText) {
		radio.setTimeText(timeText);
	}

	/**
	 * Before onCreateOptionsMenu has kept the refresh item, the request is only recorded in
	 * progressPending and is replayed once the menu exists.
	 */
	private void showProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			this.progressPending = true;
		}
		return;
	}

	/**
	 * Looks up the seek bar if needed, moves it to 0 and shows 0:00.
	 */
	static void resetProgress(final Radio127539 radio) {
		if ((radio.seekBar == null)) {
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}
		if ((radio.seekBar != null)) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
		return;
	}

	/**
	 * Clears the pending flag even when there is no menu item, so an old request is not replayed
	 * later.
	 */
	final void hideProgress() {
		if ((this.refreshMenuItem != null)) {
			this.refreshMenuItem.setActionView(null);
		}
		this.progressPending = false;
		return;
	}

	/**
	 * Updates the title, time and buttons, but only while the service is playing this activity's
	 * playlist. A position of -1 is shown as 0:00, and the ticker is scheduled only when the
	 * service is playing and the time view exists.
	 */
	final void refreshPlaybackUi() {
		if ((this.audioService != null) && (this.isPlayingThis())) {
			if ((this.audioService.hasCurrentTrack())) {
				// The title is replaced only after playTrack or onStop has dropped the cached
				// view.
				if ((this.titleView == null)) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}
                int lastSeekPosition = this.audioService.getPosition();
				if ((lastSeekPosition != -1)) {
					this.setTimeText(TimeFormatter.format(lastSeekPosition));
				} else {
					this.setTimeText("0:00");
				}
				if (((this.audioService.isPlaying()) && (this.timeView != null))) {
					this.timeView.postDelayed(this.positionTicker, 1000);
				}
			} else {
				this.setTimeText("0:00");
			}
			this.updatePlayPause(this.audioService.isPlaying());
		}
		return;
	}

	/**
	 * Hands the current playlist to the manager through its static setter, then asks it to write
	 * the file that loadPlaylist reads.
	 */
	final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.action.SAVE", null, this, Radio127539_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127539_playlist.json");
		Radio127539_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(saveIntent);
		return;
	}

	/**
	 * Static bridge that starts the progress indicator when it exists.
	 */
	static void startTimeBlink(final Radio127539 radio) {
		if ((radio.progressIndicator != null)) {
			radio.progressIndicator.start();
		}
		return;
	}

	/**
	 * Static bridge to playTrack for index 0.
	 */
	static void playFirstTrack(final Radio127539 radio) {
		radio.playTrack(0);
	}

	/**
	 * Clears the flag and returns the new value for use inside an expression.
	 */
	static boolean clearPendingListSync(final Radio127539 radio) {
		radio.pendingListSync = false;
		return false;
	}

	static TrackInfoLoader clearTrackInfoLoader(final Radio127539 radio) {
		radio.trackInfoLoader = null;
		return null;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		return;
	}

	@Override
	public void onBackPressed() {
		// The hook runs before super, while the activity is still fully in place.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
		return;
	}

	/**
	 * Routes the control ids. Play hands this playlist to the service and plays its current index,
	 * or 0 when there is no playlist. Prev and next go to the service only while it plays this
	 * playlist; otherwise they move the local index and redraw the list. Shuffle flips between
	 * SEQUENTIAL and SHUFFLE, and repeat steps through OFF, ONE_TRACK and ALL_TRACKS.
	 */
	@Override
	public void onClick(final View view) {
		if ((view != null)) {
			final int viewId = view.getId();
			if (viewId == R.id.play) {
				if ((this.audioService != null)) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refresh();
					final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					int trackIndex;
					if ((this.playlist != null)) {
						trackIndex = this.playlist.getCurrentIndex();
					} else {
						trackIndex = 0;
					}
					intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
					// Sends the same PLAYER_TYPE value that onStart binds the service with.
					intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
					this.startService(intent);
				}
			} else {
				if (viewId == R.id.pause) {
					if ((this.audioService != null)) {
						this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
				} else {
					if (viewId == R.id.stop) {
						if ((this.audioService != null)) {
							this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
						}
					} else {
						if (viewId == R.id.prev) {
							if ((this.isPlayingThis())) {
								this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
							} else {
								if ((this.playlist != null)) {
									this.playlist.previous();
                                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
									if ((adapter != null)) {
										adapter.notifyDataSetChanged();
									}
								} else {
									Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
										.show();
								}
							}
						} else {
							if (viewId == R.id.next) {
								if ((this.isPlayingThis())) {
									this.startService(new Intent(this.audioService.getNextAction(), null, this,
											this.audioService.getClass()));
								} else {
									if ((this.playlist != null)) {
										this.playlist.advance(AdvanceReason.MANUAL);
                                        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
										if ((adapter != null)) {
											adapter.notifyDataSetChanged();
										}
									} else {
										Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
											.show();
									}
								}
							} else {
								if (viewId == R.id.indicator_shuffle_box) {
									if ((this.getPlaylistMode() == PlaylistMode.SEQUENTIAL)) {
										this.setPlaylistMode(PlaylistMode.SHUFFLE, this
												.getString(R.string.audio_shuffle_is_on));
									} else {
										this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this
												.getString(R.string.audio_shuffle_is_off));
									}
								} else {
									if (viewId == R.id.indicator_repeat_box) {
										// The current repeat mode is read back from preferences
										// with OFF as the default, so the first tap turns on
										// ONE_TRACK; Enum.valueOf throws if the stored text is not
										// a constant name.
										switch (RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE)
												.getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
											case OFF:
												this.setRepeatMode(RepeatMode.ONE_TRACK, this
														.getString(R.string.repeating_current_song));
											break;
											case ONE_TRACK:
												this.setRepeatMode(RepeatMode.ALL_TRACKS, this
														.getString(R.string.repeating_all_songs));
											break;
											case ALL_TRACKS:
												this.setRepeatMode(RepeatMode.OFF, this
														.getString(R.string.repeat_is_off));
											break;
                                            default:
                                                break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return;
	}

	/**
	 * The menu item id carries the row's list position and the group id selects the action;
	 * listOffset turns the position into a playlist index. Items with id -1 and unknown groups go
	 * to super, and every group handled here returns true.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        boolean handled = true;
		final int menuItemId = menuItem.getItemId();
		if (menuItemId != -1) {
            final int adapterPosition = this.listOffset + menuItemId;
			switch (menuItem.getGroupId()) {
				case Menu.FIRST:
					if ((this.ringtoneEnabled)) {
						this.setRingtone(adapterPosition, RingtoneManager.TYPE_RINGTONE);
					}
				break;
				case Menu.FIRST + 1:
					if ((this.notificationEnabled)) {
						this.setRingtone(adapterPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
				break;
				case Menu.FIRST + 2:
					if ((this.alarmEnabled)) {
						this.setRingtone(adapterPosition, RingtoneManager.TYPE_ALARM);
					}
				break;
				case Menu.FIRST + 3:
					if ((this.shareEnabled)) {
                        Intent intent = null;
						if ((this.playlist != null)) {
                            AudioItem item = this.playlist.getItem(adapterPosition);
							if ((item != null)) {
                                String shareText = this.buildListeningText(item);
								// Mirrors buildShareIntent: an empty text falls back to "listening
								// to" with the action bar title.
								if ((shareText.length() == 0)) {
									shareText = this.getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, this.themeId));
                                }
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if ((intent != null)) {
							this.startActivity(intent);
						}
					}
				break;
				// Starts the two-step track-info flow: the item is stored and dialog 3 opens, and
				// onPrepareDialog then launches the fetch for it.
				case Menu.FIRST + 5:
					if (((this.playlist != null))) {
                        AudioItem item = this.playlist.getItem(adapterPosition);
						if ((item != null)) {
							item.getTrackType().isLiveStream();
							this.gettingItem = item;
							this.showDialog(3);
						}
					}
				break;
				// Groups +10 and +11 both download a non-live downloadable item and differ only in
				// the autoplay flag; the bound cache service is called directly, and without one
				// an intent starts AudioCacheService.
				case Menu.FIRST + 10:
					if (((this.playlist != null))) {
                        AudioItem item = this.playlist.getItem(adapterPosition);
						if (((item != null) && (item.isDownloadable()) && !item.getTrackType().isLiveStream())) {
							if ((this.audioCacheService != null)) {
								this.audioCacheService.startDownload(item.getUri(), false, true);
							} else {
                                final Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item.getUri());
								intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
								this.startService(intent);
							}
						}
					}
				break;
				case Menu.FIRST + 11:
					if (((this.playlist != null))) {
                        AudioItem item = this.playlist.getItem(adapterPosition);
						if (((item != null) && (item.isDownloadable()) && !item.getTrackType().isLiveStream())) {
							if ((this.audioCacheService != null)) {
								this.audioCacheService.startDownload(item.getUri(), false, false);
							} else {
								final Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item.getUri());
								intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
								this.startService(intent);
							}
						}
					}
				break;
				// Cancelling needs the bound cache service; without it nothing happens.
				case Menu.FIRST + 12:
					if (((this.playlist != null) && (this.audioCacheService != null))) {
                        AudioItem item = this.playlist.getItem(adapterPosition);
						if ((item != null)) {
							this.audioCacheService.cancelDownload(item.getUri());
						}
					}
				break;
				case Menu.FIRST + 13:
					this.playTrack(adapterPosition);
				break;
				case Menu.FIRST + 14:
					this.playTrack(adapterPosition);
				break;
				// Pause and stop act only when the chosen row is the current item of the playlist
				// the service is playing.
				case Menu.FIRST + 15:
					if ((this.audioService != null) && (this.playlist != null)) {
                        boolean pendingContentChanged = (this.playlist.isSamePlaylist(this.audioService
                                .getPlaylist())) && (this.playlist.isCurrentIndex(adapterPosition));
						if ((pendingContentChanged)) {
                            this.audioService.refresh();
							this.audioService.setAutoPlay(false);
							this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
						}
					}
				break;
				case Menu.FIRST + 16:
					if ((this.audioService != null) && (this.playlist != null)) {
                        boolean pendingContentChanged = (this.playlist.isSamePlaylist(this.audioService
                                .getPlaylist())) && (this.playlist.isCurrentIndex(adapterPosition));
						if ((pendingContentChanged)) {
                            this.audioService.refresh();
							this.audioService.setAutoPlay(false);
							this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
						}
					}
				break;
				// Rewinds an item's stored progress to 0. For the item now playing, the player is
				// also reset; for any other item, only the cache service's progress changes. The
				// list is redrawn only when something changed.
				case Menu.FIRST + 17:
					if ((this.audioService != null) && (this.playlist != null)) {
                        boolean pendingContentChanged = false;
						if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist()))
                                && (this.playlist.isCurrentIndex(adapterPosition))) {
							pendingContentChanged = true;
							this.audioService.refresh();
							this.audioService.setAutoPlay(false);
							this.audioService.resetPlayer();
							if ((this.audioCacheService != null)) {
								this.audioCacheService.setProgress(this.playlist.getUri(adapterPosition), 0);
							}
						} else {
							if ((this.audioCacheService != null)) {
								this.audioCacheService.setProgress(this.playlist.getUri(adapterPosition), 0);
								pendingContentChanged = true;
							}
						}
						if ((pendingContentChanged)) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if ((adapter != null)) {
								adapter.notifyDataSetChanged();
                            }
                        }
                    }
                break;
                // Deletes the item's cached file through the bound cache service, or through a
                // DELETE intent when none is bound.
                case Menu.FIRST + 18:
					if (((this.playlist != null))) {
                        AudioItem item = this.playlist.getItem(adapterPosition);
						if (((item != null))) {
							if ((this.audioCacheService != null)) {
								this.audioCacheService.deleteCache(item.getUri());
							} else {
								final Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item.getUri());
								this.startService(intent);
							}
						}
					}
				break;
				default:
					handled = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Inflates the radio controls into the stub, wires the buttons and action bar, restores the
     * track-info and menu state from the bundle, and then gets a playlist. When the manager is
     * already loading or expanding, that work is left to finish. Otherwise an expandable playlist
     * is requested from the saved file, and a plain one is built at once from the resource arrays.
     */
    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub)this.findViewById(R.id.music_controls);
		if ((musicControlsStub != null)) {
			musicControlsStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated layout keeps its own id instead of taking the stub's.
			musicControlsStub.setInflatedId(View.NO_ID);
            View layout = musicControlsStub.inflate();
			if ((layout == null)) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)layout.findViewById(R.id.track_title);
				if ((trackTitle != null)) {
					// A color the parser rejects is ignored, and the title keeps its default
					// color.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (final IllegalArgumentException illegalArgumentException) {
					}
				}
			}
		}
		if ((this.playButton == null)) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if ((this.playButton != null)) {
			this.playButton.setOnClickListener(this);
		}
		if ((this.pauseButton == null)) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if ((this.pauseButton != null)) {
			this.pauseButton.setOnClickListener(this);
		}
		if ((this.stopButton == null)) {
			this.stopButton = (ImageButton)this.findViewById(R.id.stop);
		}
		if ((this.stopButton != null)) {
			this.stopButton.setOnClickListener(this);
		}
		if ((this.themeId == -1)) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
        ActionBar bar = this.getSupportActionBar();
		if ((bar != null)) {
			ActionBarHelper.setHomeIcon(bar, false, actionBarStyler.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, this.themeId);
		}
        ListView list = this.getListView();
		this.registerForContextMenu(list);
		this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if ((this.backgroundImage != null)) {
			ImageLoader.load(this.backgroundImage, this.getResources(),
					R.drawable.radio127539_background_image);
		}
		View frosting = this.findViewById(R.id.background_frosting);
		if ((frosting != null)) {
			int frostColor = 0x7f333333;
			frosting.setBackgroundColor(frostColor);
		}
        boolean resuming = false;
		if ((savedInstanceState != null)) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + this.lastBad7Html;
			this.gettingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress or an open dialog 2 marks this start as resuming, which changes
			// the age limit passed to loadPlaylist below.
			resuming = (this.gettingItem != null) || (this.showingTrackInfo);
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if ((this.statusText != null)) {
				this.setTrackTitle(this.statusText);
			}
			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		this.pendingListSync = false;
        boolean isLoadingOrExpanding = Radio127539_PlaylistManager.isLoadingOrExpanding(this);
		if (((isLoadingOrExpanding))) {
			// Expandability is worked out afresh only on a clean start; after recreation the saved
			// values of playlistExpandable and needRefreshAction stand.
			if ((savedInstanceState == null)) {
				this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio127539_track_types, R.array.Radio127539_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// Only expansion shows the spinner; a plain load in progress does not.
			if ((Radio127539_PlaylistManager.isExpanding(this))) {
				this.showProgress();
			}
		} else {
			this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio127539_track_types, R.array.Radio127539_track_files);
			if ((this.playlistExpandable)) {
				this.needRefreshAction = true;
                boolean forceRefresh = !this.showingTrackInfo && !resuming;
				// a cached playlist up to one day old is reused unless track info is being restored
				this.loadPlaylist(forceRefresh ? 86400000L : 0L);
			} else {
				this.playlist = new PlaylistExpander(this)
						.setName(
                                "Radio127539/radio_playlist_509354_542436_127539")
						.setTracks(
                                this,
								R.array.Radio127539_track_files,
								R.array.Radio127539_track_titles,
								R.array.Radio127539_track_descriptions,
								R.array.Radio127539_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName())
						.build();
				this.updateList(list);
			}
		}
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this,
				(LinearLayout)this.findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if ((display != null)) {
			this.rotation = display.getRotation();
		}
		return;
	}

	/**
	 * Builds the long-press menu for a row. The item id is the raw list position and the group id
	 * encodes the action, which is what onContextItemSelected decodes. The track-info entry needs
	 * an item; the ringtone entry needs the flag and a phone; the other entries need only their
	 * flags.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int itemIndex = acmi.position + this.listOffset;
		if ((this.playlist != null) && (this.playlist.isValidIndex(itemIndex))) {
            AudioItem item = this.playlist.getItem(itemIndex);
			if ((item != null)) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(Menu.FIRST + 5, acmi.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if ((this.ringtoneEnabled) && (this.isPhone())) {
				menu.add(Menu.FIRST, acmi.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if ((this.notificationEnabled)) {
				menu.add(Menu.FIRST + 1, acmi.position, 0,
                        R.string.audio_context_menu_notification_sound);
			}
			if ((this.alarmEnabled)) {
				menu.add(Menu.FIRST + 2, acmi.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if ((this.shareEnabled)) {
				menu.add(Menu.FIRST + 3, acmi.position, 0,
						R.string.audio_context_menu_share);
			}
		}
		return;
	}

	/**
	 * Id 0 comes from DialogFactory, id 2 is the track-info dialog whose view is kept in
	 * trackInfoView for onPrepareDialog, and id 3 is the indeterminate progress shown while
	 * details are fetched; any other id goes to super.
	 */
	@Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
			break;
			case 2:
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio127539TrackInfoOkListener(this))
					.setOnCancelListener(new Radio127539TrackInfoCancelListener(this))
					.create();
			break;
			case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio127539ProgressCancelListener(this));
			break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

    /**
     * Inflates the radio menu and then the default menu into the same Menu. The share item is kept
     * only when showShare is set, and the refresh item only when needRefreshAction is set, in
     * which case a deferred spinner request is applied to it right away.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean result = true;
        final MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShare) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if ((shareMenuItem != null)) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem
                        .getActionProvider();
                if (actionProvider != null) {
                    actionProvider.a("share_history.xml");
                    actionProvider.a(this.buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        result = super.onCreateOptionsMenu(menu);
        return result;
    }

	@Override
    protected void onDestroy() {
        // Tears down in this order: the hook and super first, then any running fetch is cancelled
        // with interruption, the service reference is dropped and the background drawables are
        // released.
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        final AudioService pendingService = this.audioService;
		if ((this.trackInfoTask != null)) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.gettingItem = null;
		this.audioService = null;
		if ((this.backgroundImage != null)) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
		return;
	}

	/**
	 * A negative playlist index, possible only with a negative listOffset, is ignored, while super
	 * is still called.
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View v,
			final int position, final long id) {
        int playIndex = this.listOffset + position;
		if ((playIndex >= 0)) {
			this.playTrack(playIndex);
		}
		super.onListItemClick(listView, v, position, id);
		return;
	}

	/**
	 * Ids handled in the switch skip the helpers; any other id, and any case that leaves handled
	 * false (for example, a repeat item with no playlist, or the two shuffle items), is offered
	 * next to ActionBarHelper and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
		switch (item.getItemId()) {
			case R.id.refresh:
				handled = true;
				// The scroll position is saved before expanding so that updateList can restore it
				// once the new playlist arrives.
				this.saveListState();
				this.expandPlaylist();
			break;
			case R.id.stop:
				handled = true;
				if ((this.audioService != null)) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass()));
				}
			break;
			case R.id.share:
				this.startActivity(this.buildShareIntent());
				handled = true;
			break;
			case R.id.repeat_mode_off:
				if ((this.playlist != null)) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
			break;
			case R.id.repeat_mode_single:
				if ((this.playlist != null)) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
			break;
			case R.id.repeat_mode_all:
				if ((this.playlist != null)) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
			break;
			case R.id.shuffle_mode_off:
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
			case R.id.goto_current_track:
				if ((this.playlist != null)) {
					final AudioService service = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
						.show();
				handled = true;
			break;
		}
		if ((!handled)) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if ((!handled)) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saves the scroll position on every pause, so updateList restores the latest position.
        this.saveListState();
		this.retainingConfig = false;
		return;
	}

	/**
	 * For id 2, fills the track-info view from the trackInfo fields, hiding each of the artist,
	 * album, year, status and description sections whose text is null or empty. For id 3, starts
	 * the fetch for gettingItem: an asset goes through AssetLoadTask, other non-live items through
	 * RemoteFileTask, and a live stream through AsyncLoader unless isNewTrackHtml rejects its URI,
	 * in which case empty info is applied straight away.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if ((titleText != null)) {
					// A missing title is shown as the track_has_no_title text rather than left
					// blank.
					if ((this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0)) {
						titleText.setText(this.getString(R.string.track_has_no_title));
					} else {
						titleText.setText(this.trackInfoTitle);
					}
				}
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView body = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist == null) || (this.trackInfoArtist.length() <= 0)) {
					if ((heading != null)) {
						heading.setVisibility(View.GONE);
					}
					if ((line != null)) {
						line.setVisibility(View.GONE);
					}
					if ((body != null)) {
						body.setVisibility(View.GONE);
					}
				} else {
					if ((heading != null)) {
						heading.setVisibility(View.VISIBLE);
					}
					if ((line != null)) {
						line.setVisibility(View.VISIBLE);
					}
					if ((body != null)) {
						body.setText(this.trackInfoArtist);
						body.setVisibility(View.VISIBLE);
					}
				}
				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				body = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum == null) || (this.trackInfoAlbum.length() <= 0)) {
					if ((heading != null)) {
						heading.setVisibility(View.GONE);
					}
					if ((line != null)) {
						line.setVisibility(View.GONE);
					}
					if ((body != null)) {
						body.setVisibility(View.GONE);
					}
				} else {
					if ((heading != null)) {
						heading.setVisibility(View.VISIBLE);
					}
					if ((line != null)) {
						line.setVisibility(View.VISIBLE);
					}
					if ((body != null)) {
						body.setText(this.trackInfoAlbum);
						body.setVisibility(View.VISIBLE);
					}
				}
				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				body = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if ((this.trackInfoYear == null) || (this.trackInfoYear.length() <= 0)) {
					if ((heading != null)) {
						heading.setVisibility(View.GONE);
					}
					if ((line != null)) {
						line.setVisibility(View.GONE);
					}
					if ((body != null)) {
						body.setVisibility(View.GONE);
					}
				} else {
					if ((heading != null)) {
						heading.setVisibility(View.VISIBLE);
					}
					if ((line != null)) {
						line.setVisibility(View.VISIBLE);
					}
					if ((body != null)) {
						body.setText(this.trackInfoYear);
						body.setVisibility(View.VISIBLE);
					}
				}
				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				body = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast == null) || (this.trackInfoShoutcast.length() <= 0)) {
					if ((heading != null)) {
						heading.setVisibility(View.GONE);
					}
					if ((line != null)) {
						line.setVisibility(View.GONE);
					}
					if ((body != null)) {
						body.setVisibility(View.GONE);
					}
				} else {
					if ((heading != null)) {
						heading.setVisibility(View.VISIBLE);
					}
					if ((line != null)) {
						line.setVisibility(View.VISIBLE);
					}
					if ((body != null)) {
						body.setText(this.trackInfoShoutcast);
						body.setVisibility(View.VISIBLE);
					}
				}
				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				body = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if ((this.trackInfoDescription == null) || (this.trackInfoDescription.length() <= 0)) {
					if ((heading != null)) {
						heading.setVisibility(View.GONE);
					}
					if ((line != null)) {
						line.setVisibility(View.GONE);
					}
					if ((body != null)) {
						body.setVisibility(View.GONE);
					}
				} else {
					if ((heading != null)) {
						heading.setVisibility(View.VISIBLE);
					}
					if ((line != null)) {
						line.setVisibility(View.VISIBLE);
					}
					if ((body != null)) {
						body.setText(this.trackInfoDescription);
						body.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if ((scrollView != null)) {
							// The scroll is posted so that it runs after the new text has been
							// laid out.
							scrollView.post(new Radio127539ScrollToBottom(this, scrollView));
						}
					}
				}
			}
		}
        else if (id == 3) {
            AudioItem trackToLoad = this.gettingItem;
			if ((trackToLoad != null)) {
				if ((!trackToLoad.getTrackType().isLiveStream())) {
					this.gettingItem = trackToLoad;
                    AudioCallback callback = new AudioCallback(this, trackToLoad);
					if ((trackToLoad.isAsset())) {
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						this.trackInfoTask = assetTask;
                        try {
                            String infoAssetName = trackToLoad.getUri();
                            String infoFilename = null;
                            // Asset paths are relative to the playlist folder when one is set; for
                            // example, folder tracks and URI a.mp3 open tracks/a.mp3, and an empty
                            // folder opens a.mp3.
                            String folderName = (this.playlist != null) ? this.playlist.getFolder() : null;
                            if ((folderName == null) || ("".equals(folderName))) {
                                infoFilename = infoAssetName;
                            } else {
                                infoFilename = folderName + "/" + infoAssetName;
                            }
                            assetTask
                                    .execute(new AssetFileDescriptor[] { this.getAssets()
                                            .openFd(infoFilename) });
                        }
                        catch (final IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and an
                            // ErrorPoster is posted, so a failed open does not leave the fetch
                            // marked as running.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.gettingItem = null;
                            if ((this.handler != null)) {
                                this.handler.post(new ErrorPoster(this, trackToLoad));
                            }
                        }
					} else {
						RemoteFileTask remoteTask = new RemoteFileTask(callback);
						this.trackInfoTask = remoteTask;
						remoteTask.execute(new String[] {trackToLoad.getUri()});
					}
				} else {
					if (this.isNewTrackHtml(trackToLoad.getUri())) {
                        this.gettingItem = trackToLoad;
                        Radio127539TrackInfoCallback callback = new Radio127539TrackInfoCallback(this, trackToLoad);
                        AsyncLoader loader = new AsyncLoader(callback);
                        this.trackInfoTask = loader;
                        loader.execute(new String[] { trackToLoad.getUri() });
					} else {
						// The URI matches lastBad7Html, so no fetch is made and empty info is
						// applied directly.
						this.applyTrackInfo(trackToLoad, ShoutcastInfo.empty());
					}
				}
			}
            else if (handler != null) {
                // No item was stored, so a NoItemPoster is posted instead of starting a fetch.
                handler.post(new NoItemPoster(this));
            }
		}
		return;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, picks up where the manager left off: an EXPANDED status triggers
	 * a new expansion, a SAVED status reloads the file with a one-day age limit, and any other
	 * status does nothing.
	 */
	@Override
    protected void onRestart() {
        super.onRestart();
		if ((this.playlistExpandable)) {
			ActivityHooks.onRestart();
			final PlaylistStatus playlistStatus = Radio127539_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else {
				if (playlistStatus == PlaylistStatus.SAVED) {
					this.loadPlaylist(86400000L);
				}
			}
		}
		return;
	}

	@Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the ListView once and then clears it.
		this.listState = savedInstanceState.getParcelable("listState");
		return;
	}

	@Override
    protected void onResume() {
        super.onResume();
		if ((this.listState != null)) {
            this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityHooks.onResume(this);
		return;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state and every track-info field. The scroll offset is refreshed from the
	 * view only while dialog 2 is showing; otherwise the TrackInfoScrollY key is left out and
	 * onCreate reads 0.
	 */
	@Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if ((this.gettingItem != null)) {
			outState.putParcelable("GettingTrackInfo", this.gettingItem);
		}
		outState.putString("LastBad7Html", this.lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if ((scrollView != null)) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
		return;
	}

	/**
	 * Binds the service unless a bind is already done or in progress, then registers the service,
	 * ringtone and playlist-manager receivers, each only while its field is null. onStop undoes
	 * each step, so every start is matched by one stop. The closing refresh has an effect only if
	 * a service reference is already set.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (((!this.serviceBound) && (!this.binding))) {
			this.binding = true;
			final Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if ((this.audioServiceReceiver == null)) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Radio127539AudioServiceReceiver(this);
			if ((this.audioServiceReceiver != null)) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		if ((this.ringtoneReceiver == null)) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354"
					+ ".SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev542436.app509354"
					+ ".SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Radio127539SetRingtoneReceiver(this);
			if ((this.ringtoneReceiver != null)) {
				this.registerReceiver(this.ringtoneReceiver, filter);
			}
		}
		if ((this.playlistManagerReceiver == null)) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Radio127539PlaylistManagerReceiver(this);
			if ((this.playlistManagerReceiver != null)) {
				this.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		this.refreshPlaybackUi();
		return;
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the refresh task, unbinds, unregisters the three receivers and drops the cached title and
	 * seek bar views. Each step checks its own field, so a stop after a partial start skips what
	 * was never set up.
	 */
	@Override
    protected void onStop() {
        super.onStop();
        if (((this.playlistExpandable))
                && (!Radio127539_PlaylistManager.isSavingOrExpanding(this))) {
            this.savePlaylist();
		}
		if ((this.refreshTask != null)) {
			this.refreshTask.cancel(true);
			this.refreshTask = null;
		}
		if ((this.serviceBound)) {
			this.unbindService(this.serviceConnection);
			this.serviceBound = false;
			this.binding = false;
		}
		if ((this.audioServiceReceiver != null)) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if ((this.ringtoneReceiver != null)) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if ((this.playlistManagerReceiver != null)) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		this.titleView = null;
		this.seekBar = null;
		this.hideProgress();
		ActivityHooks.onStop(this);
		return;
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
		return;
	}
}
