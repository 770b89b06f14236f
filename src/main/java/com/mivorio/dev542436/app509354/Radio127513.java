/*
 * Drives a list screen for one radio playlist, with play, pause, stop, previous and next controls,
 * a share action and a per-row context menu. An expandable playlist is loaded, expanded and saved
 * by starting Radio127513_PlaylistManager with action intents, and the manager's broadcasts are
 * picked up by the receivers registered in onStart; any other playlist is built directly from
 * resource arrays. Playback goes to an AudioService that is bound in onStart and unbound in
 * onStop, and commands reach it as startService intents that carry the service's own action
 * strings and a TRACK_INDEX extra. The fields playlist and audioService are the state most methods
 * share, and either may be null, so nearly every path checks them first. Track info is fetched by
 * a task that starts when dialog 3 is prepared, and the trackInfo* fields that setTrackInfo fills
 * are then shown in dialog 2.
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

public class Radio127513 extends SherlockListActivity
        implements View.OnClickListener
{
    /**
     * Resolves the shuffle setting in order of preference: the activity's playlist first, then the
     * service's playlist, then SEQUENTIAL when neither exists yet, as can happen before the
     * service connects or before a load finishes. The shuffle toggle in onClick and both playlist
     * builders take their mode from here, so a newly built playlist keeps whatever mode is already
     * in use.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode pmode = null;
        if(pmode == null)
        {
            if(playlist != null)
                pmode = playlist.getPlaylistMode();
            else if(audioService != null)
                pmode = audioService.getPlaylistMode();
            else
                pmode = PlaylistMode.SEQUENTIAL;
        }

        return pmode;
    }

    /**
     * Brings the title, elapsed time and play/pause buttons into line with the service, but only
     * while the service is playing this activity's playlist; otherwise nothing on screen changes.
     * While playing, it posts timeUpdater on the time view one second ahead, and that scheduled
     * call is how the clock keeps moving.
     */
    final void refreshPlaybackUi()
    {
        if(audioService == null)
            return;
        if(isPlayingThisPlaylist())
        {
            if(audioService.hasCurrentTrack())
            {
                // The title is written only while trackTitleView is still unresolved. playTrack
                // and onStop clear that field, so the next refresh takes the now-playing text from
                // the service again, and setTrackTitle resolves the view as it does so.
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int pos = audioService.getPosition();
                // A position of -1 means none is known yet, so 0:00 is shown instead of a
                // formatted time.
                if(pos != -1)
                    setTimeText(TimeFormatter.format(pos));
                else
                    setTimeText("0:00");
                if(audioService.isPlaying() && timeText != null)
                    timeText.postDelayed(timeUpdater, 1000);
            }
            else
                setTimeText("0:00");
            // updatePlayButtons checks isPlayingThisPlaylist again, so a playing service never
            // shows Pause here unless it is on this playlist.
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Attaches or refreshes the adapter for the current playlist and then restores the scroll
     * offset that savePosition stored. On a first run neither key exists, so the list opens at row
     * 0 with offset 0.
     */
    void updateList(ListView view)
    {
        if(view == null)
            return;
        // The adapter is created only once. Later calls swap the new playlist into the existing
        // adapter, so the ListView keeps the same adapter instance across loads and expansions.
        if(getListAdapter() == null)
        {
            final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127513);
            setListAdapter(adapter);
        }
        else
        {
            final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if(adapter != null)
                adapter.setPlaylist(playlist);
        }
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null)
        {
            final int index = prefs.getInt("listIndex", 0);
            final int top = prefs.getInt("listTop", 0);
            // setSelectionFromTop places row listIndex listTop pixels below the top edge of the
            // list. For example, index 5 with top -12 brings back a list scrolled 12 pixels into
            // row 5, as savePosition recorded it.
            getListView().setSelectionFromTop(index, top);
        }
        // needsSync is a one-shot flag. When it is set, track 0 starts if the service is idle, or
        // if it is active on a different playlist. The flag is then cleared, so a later updateList
        // does not restart playback.
        if(needsSync && playlist != null && audioService != null)
        {
            boolean match = playlist.isSamePlaylist(audioService.getPlaylist());
            if(audioService.isIdle() || (audioService.isActive() && !match))
                playTrack(0);
            needsSync = false;
        }
    }

    /**
     * The refresh action view can only be swapped once onCreateOptionsMenu has found refreshItem.
     * Until then the request waits in progressPending, which onCreateOptionsMenu checks and
     * onSaveInstanceState keeps across a restart.
     */
    private void showProgress()
    {
        if(refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
            progressPending = true;
    }

    /**
     * Also cancels any waiting request, so onCreateOptionsMenu will not show a spinner later.
     * onStop calls this every time.
     */
    final void hideProgress()
    {
        if(refreshItem != null)
            refreshItem.setActionView(null);
        progressPending = false;
    }

    /**
     * The playlist object goes to the manager through the static setCurrentPlaylist before the
     * SAVE intent starts it. The intent itself carries only the file name.
     */
    final void savePlaylist()
    {
        final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.action.SAVE", null, this, Radio127513_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127513_playlist.json");
        Radio127513_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void expandPlaylist()
    {
        final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127513_PlaylistManager.class);
        // The expander here gets no track arrays; their resource ids travel in the intent extras
        // below for the manager to use. The current shuffle mode is carried over through
        // getPlaylistMode, and repeat always starts OFF.
        final Playlist desiredPlaylist = (new PlaylistExpander(this)).setName("Radio127513/radio_playlist_509354_542436_127513").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if(desiredPlaylist != null)
        {
            Radio127513_PlaylistManager.setCurrentPlaylist(desiredPlaylist);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127513_track_files);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127513_track_titles);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127513_track_descriptions);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127513_track_types);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127513_playlist.json");
            // SAVE_AFTER_EXPANDING asks for the expanded result to be written to the same JSON
            // file that loadPlaylist and savePlaylist name.
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner starts only after the request has been sent, and it stays until
            // hideProgress runs.
            showProgress();
        }
        else
        {
            // When the expander cannot build a playlist, the list is still refreshed, using
            // whatever playlist is already held (possibly null).
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * maxAge goes to the manager unchanged as MAX_AGE_MILLISECS. Callers pass either a 24-hour
     * window or 0, as onCreate and onRestart show.
     */
    private void loadPlaylist(long maxAge)
    {
        final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.action.LOAD", null, this, Radio127513_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127513_playlist.json");
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    // True unless the device reports no phone radio.
    private boolean hasTelephony()
    {
        // "phone" is the value of Context.TELEPHONY_SERVICE. When no manager is returned, the
        // method still answers true.
        final TelephonyManager tmgr = (TelephonyManager)getSystemService("phone");
        return tmgr == null || tmgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds share text for one item: the title, then any of year, album and artist in that
     * order in parentheses, then the URI when the item allows sharing it. Title "Song" with year
     * "1999" and artist "Bach" gives "Song (1999, Bach)". Without a title only the URI is used.
     */
    private String listeningText(AudioItem item)
    {
        // A further example: title "Song", album "Hits", no year or artist, takes the album branch
        // and gives "Song (Hits)". If shouldShareUri is true and the URI is "u", the result is
        // "Song (Hits) u", and the whole text is then placed into the listening_to string.
        String result = "";
        if(item != null)
        {
            String base = item.getTitle();
            if(base != null && base.length() > 0)
            {
                boolean useYear = false;
                boolean useAlbum = false;
                boolean useComposer = false;
                String year = item.getYear();
                if(year != null && year.length() > 0)
                    useYear = true;
                String album = item.getAlbum();
                if(album != null && album.length() > 0)
                    useAlbum = true;
                String composer = item.getArtist();
                if(composer != null && composer.length() > 0)
                    useComposer = true;
                // The three branches put a comma only between parts that are present. Year, album
                // and artist gives "(1999, Hits, Bach)"; album and artist alone gives "(Hits,
                // Bach)".
                if(useYear || useAlbum || useComposer)
                {
                    base += " (";
                    if(useYear)
                    {
                        base += year;
                        if(useAlbum)
                            base += ", " + album;
                        if(useComposer)
                            base += ", " + composer;
                    }
                    else if(useAlbum)
                    {
                        base += album;
                        if(useComposer)
                            base += ", " + composer;
                    }
                    else if(useComposer)
                        base += composer;
                    base += ")";
                }
                if(item.shouldShareUri())
                {
                    if(base.length() > 0)
                        base += " ";
                    base += item.getUri();
                }
                result = base;
            }
            else
            {
                // Without a title, year, album and artist are ignored, and the URI is used even
                // when shouldShareUri is false. With no URI either, an empty string goes into
                // listening_to.
                base = item.getUri();
                if(base != null && base.length() > 0)
                    result = item.getUri();
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Builds the share text in order of preference: what the service reports as now playing (plus
     * the URI if allowed), then the playlist's current item through listeningText, then the action
     * bar title. Each later source is used only when the earlier ones give empty text.
     */
    private Intent buildShareIntent()
    {
        String shareText = "";
        if(audioService != null && audioService.hasCurrentTrack())
        {
            final String currentTitle = audioService.getNowPlayingText();
            // The no_track placeholder is skipped, so a service that has a current item but only
            // placeholder text shares just the URI, or falls through to the title.
            if(currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, currentTitle);
            final AudioItem item = audioService.getCurrentItem();
            if(item != null && item.shouldShareUri())
            {
                if(shareText.length() > 0)
                    shareText += " ";
                shareText += item.getUri();
            }
        }
        else if(playlist != null && playlist.getCurrentIndex() != -1)
            shareText = listeningText(playlist.getCurrentItem());
        if(shareText.length() == 0)
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
        final Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
        return shareIntent;
    }

    /**
     * Records the first visible row and its pixel offset for updateList to restore; the offset is
     * 0 when the list has no child views yet. When a playlist exists, its player state name and
     * current index are stored too.
     */
    private void savePosition()
    {
        final int index = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are stored before onPause or the
                // refresh menu action continues.
                editor.commit();
            }
        }
    }

    /**
     * Playback controls act on the service only when this is true: both the service and the
     * playlist must exist, and isSamePlaylist must match the service's current playlist.
     */
    final boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A single Toast instance is reused, so rapid mode changes replace the visible text instead of
     * queueing several toasts. Null or empty messages are ignored.
     */
    private void showToast(String message)
    {
        if(message != null && message.length() > 0)
        {
            if(toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if(toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * statusText is kept even when the view is missing, so onSaveInstanceState can carry the title
     * across a restart and onCreate can apply it again.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * The time view is looked up on the first call and cached after that. If the layout has no
     * such view, the text is silently dropped.
     */
    void setTimeText(String text)
    {
        if(timeText == null)
            timeText = (TextView)findViewById(R.id.time_current);
        if(timeText != null)
            timeText.setText(text);
    }

    /**
     * Play and Pause are never visible together. playing counts only when the service is on this
     * playlist, so playing=true for another playlist still shows Play.
     */
    void updatePlayButtons(boolean playing)
    {
        final boolean isPlaying = playing && isPlayingThisPlaylist();
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        {
            if(isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
        {
            if(isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be
     * different objects, then stores it as PLAYLIST_MODE in the shared AudioActivity preferences
     * file. A null or empty prompt, as from the menu paths, changes the mode without a toast.
     */
    private void setPlaylistMode(PlaylistMode pmode, String prompt)
    {
        if(playlist != null)
            playlist.setPlaylistMode(pmode);
        final Playlist lptr = (audioService != null) ? audioService.getPlaylist() : null;
        if(lptr != null)
            lptr.setPlaylistMode(pmode);
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if(prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", pmode.name());
                editor.commit();
            }
        }
        if(prompt != null && prompt.length() > 0)
            showToast(prompt);
    }

    /**
     * The REPEAT_MODE written here is what the repeat toggle in onClick reads to choose the next
     * mode, so both the menu and the toggle go through this method to stay in step.
     */
    private void setRepeatMode(RepeatMode rmode, String prompt)
    {
        if(audioService != null)
            audioService.setRepeatMode(rmode);
        if(playlist != null)
            playlist.setRepeatMode(rmode);
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if(prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", rmode.name());
                editor.commit();
            }
        }
        if(prompt != null && prompt.length() > 0)
            showToast(prompt);
    }

    /**
     * Makes index the current row, hands the whole playlist to the service and sends a play intent
     * carrying TRACK_INDEX. If the activity is not bound yet, it also binds using the same intent
     * and sets bindRequested, which stops onStart from binding a second time; if it is bound, the
     * screen is refreshed at once.
     */
    void playTrack(int index)
    {
        if(playlist != null)
            playlist.setCurrentIndex(index);
        // The adapter is asked for the item at the same index. If the item is null or the service
        // is missing, the method stops here, after the playlist's current index has already
        // changed.
        final AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if(item == null || audioService == null)
            return;
        audioService.setPlaylist(playlist);
        audioService.refresh();
        // Auto play is switched off before the explicit play request. The pause and stop cases in
        // the context menu do the same before sending their intents.
        audioService.setAutoPlay(false);

        final Intent intent = new Intent(audioService.getPlayAction(), null, Radio127513.this, audioService.getClass());
        intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
        startService(intent);

        // Clearing the cached title view makes the next refreshPlaybackUi fetch the now-playing
        // text from the service.
        trackTitleView = null;
        if(!bound)
        {
            bindRequested = true;
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        else
            refreshPlaybackUi();
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, valid index with an
     * item, item not a live stream, and for TYPE_RINGTONE only, telephony. Each failure shows a
     * long toast. On success the item, playlist folder and type go to SetRingtoneService;
     * ringtoneReceiver, registered in onStart, listens for its RINGTONE_SET and ERROR broadcasts.
     */
    private void setRingtone(int index, int ringtoneType)
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state leads to
        // the no-external-storage toast.
        if("mounted".equals(Environment.getExternalStorageState()))
        {
            if(playlist != null)
            {
                final AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if(item != null)
                {
                    if(item.getTrackType().isLiveStream())
                    {
                        final String typeName = getTypeName(ringtoneType);
                        Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else if(hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                    {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                    else
                    {
                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                else
                {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else
            {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        }
        else
        {
            final String typeName = getTypeName(ringtoneType);
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Maps the three RingtoneManager types used in this file to display names. Any other value
     * throws IllegalArgumentException, so callers must pass only TYPE_RINGTONE, TYPE_NOTIFICATION
     * or TYPE_ALARM.
     */
    private String getTypeName(int type)
    {
        switch(type)
        {
        case RingtoneManager.TYPE_RINGTONE: // '\001'
            return getString(R.string.ringtone);

        case RingtoneManager.TYPE_NOTIFICATION: // '\002'
            return getString(R.string.notification_sound);

        case RingtoneManager.TYPE_ALARM: // '\004'
            return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /**
     * Clears the task and pending item first, so onSaveInstanceState stops storing
     * GettingTrackInfo, then posts PlayTrackRunnable2 with the item and metadata to the UI-thread
     * handler. onPrepareDialog calls this directly with ShoutcastInfo.empty() when no fetch is
     * needed.
     */
    void loadTrackInfo(AudioItem item, ShoutcastInfo sinfo)
    {
        currentTask = null;
        pendingItem = null;
        if(handler != null)
            handler.post(new PlayTrackRunnable2(this, item, sinfo));
    }

    // Fills the track info fields from the item and any stream metadata.
    void setTrackInfo(AudioItem item, ShoutcastInfo sinfo)
    {
        // Metadata counts as present only when sinfo is non-null and is not the very object
        // returned by ShoutcastInfo.empty(), since the comparison is by reference. With a song
        // title, item "Radio X" and song "Tune" give "Radio X", two line separators, then "Tune".
        if(sinfo != null && sinfo != ShoutcastInfo.empty())
        {
            final String newline = System.getProperty("line.separator");
            if(sinfo.getSongTitle().length() > 0)
                trackInfoTitle = item.getTitle() + newline + newline + sinfo.getSongTitle();
            else
                trackInfoTitle = item.getTitle();
            // Builds five lines. The status shows online for any non-zero getStatus() and offline
            // for 0, followed by current and unique listeners, peak listeners, max listeners and
            // bitrate.
            trackInfoShoutcast = new StringBuilder()
                .append(sinfo.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners, sinfo.getCurrentListeners(), sinfo.getUniqueListeners()))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners, sinfo.getPeakListeners()))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners, sinfo.getMaxListeners()))
                .append(newline)
                .append(getString(R.string.metadata_bitrate, sinfo.getBitrate()))
                .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those rows. The
        // description comes from the item whether or not stream metadata exists.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True for any non-null value that differs from lastBadHtml. onPrepareDialog passes the stream
     * URI, so a URI equal to lastBadHtml skips the fetch and shows empty metadata instead.
     */
    boolean isNewTrack(String html)
    {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Checks for the file that the cache service maps the URI to. Answers false while the cache
     * service is not set, and for a null or empty URI.
     */
    boolean isCached(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    // Hands the given playlist to the service, keeping its current track where possible.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // When the service already holds a playlist that differs from the activity's, the new one
        // is accepted only if isSamePlaylist matches. Its current index is then lined up with the
        // track the service is really playing: the service playlist's own index if it still points
        // at that item, otherwise a search by item, then by URI. The service's playback state is
        // copied over before the swap.
        if(audioService != null && newPlaylist != null)
        {
            final Playlist lptr = audioService.getPlaylist();
            if(lptr != null)
            {
                Playlist.checkState();
                if(!lptr.matches(playlist))
                {
                    // A playlist unrelated to the service's is left alone; returning here skips
                    // setPlaylist and refresh entirely.
                    if(!lptr.isSamePlaylist(newPlaylist))
                        return;
                    int index = lptr.getCurrentIndex();
                    // Example: the service playlist says index 3, but its item at 3 is not the
                    // service's current item because the list changed. indexOf and then indexOfUri
                    // search the new list, and if both give -1, isValidIndex fails and the new
                    // list keeps its own current index.
                    if(index == -1 || !AudioItem.isSame(lptr.getItem(index), audioService.getCurrentItem()))
                    {
                        final AudioItem current = audioService.getCurrentItem();
                        if(current != null)
                        {
                            index = newPlaylist.indexOf(current);
                            if(index == -1)
                                index = newPlaylist.indexOfUri(current.getUri());
                        }
                        else
                            index = -1;
                    }
                    if(newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The playback state is copied even when the service's playlist already matches
                // the activity's, so the handed-over list always reflects what the service is
                // doing.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // If the service has no playlist yet, the new one is handed over without any index
            // alignment or state copy.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * The time view is made visible after the blinker stops, whichever phase of the blink it was
     * in.
     */
    void stopTimeBlink()
    {
        if(timeBlink != null && timeText != null)
        {
            timeBlink.stop();
            timeText.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink()
    {
        if(timeBlink != null)
            timeBlink.start();
    }

    /**
     * Finds the seek bar on first use, sets its progress to 0 and shows 0:00. onStop clears
     * seekBar, so the next call looks it up again.
     */
    void resetSeekBar()
    {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /** ******************************************************************* */
    /**                                                                     */
    /**                    Activity framework overrides                     */
    /**                                                                     */
    /** ******************************************************************* */

    @Override
    protected void onActivityResult(int req, int result, Intent intent)
    {
        super.onActivityResult(req, result, intent);
    }

    @Override
    public void onBackPressed()
    {
        // The hooks run before the default back handling, which finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons and the shuffle and repeat boxes by view id. Play always sends
     * the activity's playlist to the service again, so the service switches to this list even if
     * it was playing another.
     */
    @Override
    public void onClick(View view)
    {
        if(view == null)
            return;
        final int id = view.getId();
        if(id == R.id.play)
        {
            if(audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // With no playlist, 0 is used. A playlist with nothing selected reports -1, and
                // that value is sent as is.
                final int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                final Intent intent = new Intent(audioService.getPlayAction(), null, Radio127513.this, audioService.getClass());
                intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
                intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        }
        else if(id == R.id.pause)
        {
            // Pause and stop go to the service whatever playlist it is playing, unlike previous
            // and next.
            if(audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, Radio127513.this, audioService.getClass()));
        }
        else if(id == R.id.stop)
        {
            if(audioService != null)
                startService(new Intent(audioService.getStopAction(), null, Radio127513.this, audioService.getClass()));
        }
        else if(id == R.id.prev)
        {
            // Previous and next go to the service only when it is playing this playlist. Otherwise
            // only the local selection moves and the list is redrawn, and no playback starts.
            if(isPlayingThisPlaylist())
                startService(new Intent(audioService.getPreviousAction(), null, Radio127513.this, audioService.getClass()));
            else if(playlist != null)
            {
                playlist.previous();
                final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else
            {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        }
        else if(id == R.id.next)
        {
            if(isPlayingThisPlaylist())
                startService(new Intent(audioService.getNextAction(), null, Radio127513.this, audioService.getClass()));
            else if(playlist != null)
            {
                playlist.advance(AdvanceReason.MANUAL);
                final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else
            {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        }
        else if(id == R.id.indicator_shuffle_box)
        {
            // Only SEQUENTIAL turns shuffle on; any other mode is treated as on and switches back
            // to SEQUENTIAL.
            if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if(id == R.id.indicator_repeat_box)
        {
            final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
            // The stored REPEAT_MODE, not the service's state, decides the next mode. A missing
            // key counts as OFF, so the first tap selects ONE_TRACK. A stored name that is not a
            // RepeatMode constant makes valueOf throw.
            final RepeatMode rmode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
            switch(rmode)
            {
            case OFF:
                setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;

            case ONE_TRACK:
                setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                break;

            case ALL_TRACKS:
                setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // Item ids are list positions, as set in onCreateContextMenu, and the group id picks the
        // action. An id of -1 goes straight to the superclass. Every listed group returns true,
        // even when its action does nothing.
        final int id = item.getItemId();
        if(id != -1)
        {
            final int index = id + indexOffset;
            switch(item.getGroupId())
            {
            // Each enabled flag is checked again here; an action that is disabled is still
            // reported as handled.
            case 1:
                if(ringtoneEnabled)
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                return true;

            case 2:
                if(notificationEnabled)
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                return true;

            case 3:
                if(alarmEnabled)
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                return true;

            case 4:
                if(shareEnabled)
                {
                    // Shares the chosen row, not the playing track. If the playlist or the item is
                    // missing, a toast is shown and no activity starts.
                    Intent intent = null;
                    if(playlist != null)
                    {
                        final AudioItem titem = playlist.getItem(index);
                        if(titem != null)
                        {
                            String shareText = listeningText(titem);
                            if(shareText.length() == 0)
                                shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        }
                        else
                        {
                            Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                    else
                    {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    if(intent != null)
                        startActivity(intent);
                }
                return true;

            // Groups 14 and 15 both start the row through playTrack.
            case 14: // '\016'
                playTrack(index);
                return true;

            case 15: // '\017'
                playTrack(index);
                return true;

            case 16: // '\020'
                // Pause applies only when the service is on this playlist and this row is its
                // current index; otherwise the selection is consumed with no effect. Group 17
                // follows the same test for stop.
                if(audioService != null && playlist != null)
                {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if(isPlaying)
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, Radio127513.this, audioService.getClass()));
                    }
                }
                return true;

            case 17: // '\021'
                if(audioService != null && playlist != null)
                {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if(isPlaying)
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, Radio127513.this, audioService.getClass()));
                    }
                }
                return true;

            // Resets progress. For the row that is playing, the player is reset and the cached
            // progress for its URI is set to 0. For any other row only the cached progress is set
            // to 0, and only while the cache service is available. The list is redrawn only if
            // something changed.
            case 18: // '\022'
                if(audioService != null && playlist != null)
                {
                    boolean shouldUpdate = false;
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if(isPlaying)
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.resetPlayer();
                        shouldUpdate = true;
                        if(cacheService != null)
                            cacheService.setProgress(playlist.getUri(index), 0);
                    }
                    else if(cacheService != null)
                    {
                        cacheService.setProgress(playlist.getUri(index), 0);
                        shouldUpdate = true;
                    }
                    if(shouldUpdate)
                    {
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                return true;

            // Stores the row's item in pendingItem and opens progress dialog 3, whose
            // onPrepareDialog starts the fetch.
            case 6:
                if(playlist != null)
                {
                    final AudioItem titem = playlist.getItem(index);
                    if(titem != null)
                    {
                        titem.getTrackType().isLiveStream();
                        pendingItem = titem;
                        showDialog(3);
                    }
                }
                return true;

            // Live streams and items that cannot be downloaded are skipped. The download goes
            // through the cache service when it is set, or else through an AudioCacheService
            // DOWNLOAD intent. Group 11 asks for autoplay and group 12 does not.
            case 11:
                if(playlist != null)
                {
                    final AudioItem titem = playlist.getItem(index);
                    if(titem != null && titem.isDownloadable() && !titem.getTrackType().isLiveStream())
                    {
                        if(cacheService != null)
                            cacheService.startDownload(titem.getUri(), false, true);
                        else
                        {
                            final Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", titem.getUri());
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY" , true);
                            startService(intent);
                        }
                    }
                }
                return true;

            case 12:
                if(playlist != null)
                {
                    final AudioItem titem = playlist.getItem(index);
                    if(titem != null && titem.isDownloadable() && !titem.getTrackType().isLiveStream())
                    {
                        if(cacheService != null)
                            cacheService.startDownload(titem.getUri(), false, false);
                        else
                        {
                            final Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", titem.getUri());
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY" , false);
                            startService(intent);
                        }
                    }
                }
                return true;

            // Cancelling needs the cache service itself; there is no intent fallback, unlike
            // download and delete.
            case 13:
                if(playlist != null && cacheService != null)
                {
                    final AudioItem titem = playlist.getItem(index);
                    if(titem != null)
                        cacheService.cancelDownload(titem.getUri());
                }
                return true;

            // Deleting uses the cache service when it is set, or else starts AudioCacheService
            // with a DELETE intent for the item's URI.
            case 19:
                if(playlist != null)
                {
                    final AudioItem titem = playlist.getItem(index);
                    if(titem == null)
                        return true;
                    if(cacheService != null)
                        cacheService.deleteCache(titem.getUri());
                    else
                    {
                        final Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", titem.getUri());
                        startService(intent);
                    }
                }
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inflate our UI from its XML layout description.
        setContentView(R.layout.audio_list);
        // The stub is given the radio controls layout. setInflatedId(NO_ID) leaves the inflated
        // root with its own id, and a null result from inflate hides the stub.
        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            final View view = stub.inflate();
            if(view == null)
                stub.setVisibility(View.GONE);
            else
            {
                final TextView trackView = (TextView)view.findViewById(R.id.track_title);
                if(trackView != null)
                {
                    try
                    {
                        // If parse throws IllegalArgumentException, the title keeps its layout
                        // color.
                        trackView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch(IllegalArgumentException unused) { }
                }
            }
        }

        // Setup event listeners for the media buttons.
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        // Each button is looked up once and wired to onClick; a layout without that button is
        // tolerated.
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        if(stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if(stopButton != null)
            stopButton.setOnClickListener(this);
        // -1 marks the style as not yet read, so the theme id is looked up only once per instance
        // and reused by the share fallback and onStart.
        if(actionBarStyle == -1)
            actionBarStyle = ActionBarHelper.getThemeId(this);
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            // styler is static, so every instance of this activity shares one ActionBarStyler.
            ActionBarHelper.setHomeIcon(actionBar, false, styler.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }

        // Register a context menu for the list.
        final ListView view = getListView();
        // The list's long-press menu is built by onCreateContextMenu and handled by
        // onContextItemSelected.
        registerForContextMenu(view);

        // Style the UI.
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        // The background drawable loaded here is released again in onDestroy.
        if(backgroundImage != null)
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127513_background_image);
        final View frosting = findViewById(R.id.background_frosting);
        if(frosting != null)
            frosting.setBackgroundColor(0x7f333333);

        // Restore data from any previous session.
        final boolean isRestarting = savedInstanceState != null;
        // Whether track info was showing or still being fetched.
        boolean restoringTrackInfo;
        if(isRestarting)
        {
            // wasShowing mirrors showingTrackInfo. Together with a saved pendingItem, it tells
            // whether track info was on screen or still being fetched, and that decides the cache
            // age loadPlaylist gets below.
            final boolean wasShowing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml                 = savedInstanceState.getString("LastBad7Html");
            final String m = "got mLastBad7Html: " + lastBadHtml;
            pendingItem                 = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = pendingItem != null || wasShowing;
            trackInfoTitle              = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum              = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist             = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear               = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast          = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription        = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY            = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved title goes back into the controls straight away, before the service
            // connects.
            if(statusText != null)
                setTrackTitle(statusText);
            // A spinner request from before the restart is restored, so onCreateOptionsMenu can
            // show it once the refresh item exists.
            progressPending  = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded    = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable  = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
            restoringTrackInfo = false;
        // needsSync is cleared on every create, so only a later event in this instance can make
        // updateList start track 0.
        needsSync = false;

        // Load or expand the playlist.
        if(!Radio127513_PlaylistManager.isLoadingOrExpanding(this))
        {
            // When no manager job is running, this instance starts one itself. An expandable
            // playlist is loaded from the saved JSON, and any other playlist is built
            // synchronously from the resource arrays and shown at once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio127513_track_types, R.array.Radio127513_track_files);
            if(playlistExpandable)
            {
                refreshNeeded = true;
                // 86,400,000 ms is 24 hours. A max age of 0 is asked for when track info was
                // showing or being fetched.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            }
            else
            {
                // This builder gets the track arrays directly, unlike expandPlaylist, which sends
                // their ids to the manager.
                playlist = (new PlaylistExpander(this)).setName("Radio127513/radio_playlist_509354_542436_127513").setTracks(this, R.array.Radio127513_track_files, R.array.Radio127513_track_titles, R.array.Radio127513_track_descriptions, R.array.Radio127513_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateList(view);
            }
        }
        else
        {
            // A job already in progress is not started again. A fresh create works out the
            // expandable flag again, while a restart keeps the saved one, and the spinner is shown
            // only for an expansion.
            if(!isRestarting)
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Radio127513_track_types, R.array.Radio127513_track_files);
            if(Radio127513_PlaylistManager.isExpanding(this))
                showProgress();
        }

        // Finish up.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        // "window" is the value of Context.WINDOW_SERVICE. The rotation is read once, at creation.
        final Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(display != null)
            rotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast relies on the menu coming from the ListView registered in onCreate. Each action
        // is added with the list position as its item id, and onContextItemSelected turns it back
        // into a playlist index by adding indexOffset.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int index = info.position + indexOffset;
        // For an invalid index no items are added.
        if(playlist == null || !playlist.isValidIndex(index))
            return;
        final AudioItem item = playlist.getItem(index);
        if(item != null)
        {
            menu.setHeaderTitle(item.getTitle());
            // The track info entry appears only when the row has an item.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        }
        else
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        // The ringtone entry also needs telephony here, while onContextItemSelected checks only
        // ringtoneEnabled again.
        if(ringtoneEnabled && hasTelephony())
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        if(notificationEnabled)
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        if(alarmEnabled)
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        if(shareEnabled)
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Dialog 0 comes from DialogFactory. Dialog 2 is the track info dialog, and its inflated
        // view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState. Dialog 3 is
        // an indeterminate progress dialog that gets a CancelTaskListener4 for cancellation.
        switch(id)
        {
        case 0:
            return DialogFactory.create(this);

        case 2:
            final LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
                .setOnCancelListener(new CancelFlagListener(this))
                .create();

        case 3:
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new CancelTaskListener4(this));
            return pd;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With showShare false, the share item is removed and buildShareIntent is not run here.
        if(showShare)
        {
            final MenuItem item = menu.findItem(R.id.share);
            if(item != null)
            {
                final ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if(provider != null)
                {
                    provider.a("share_history.xml");
                    provider.a(buildShareIntent());
                }
            }
        }
        else
            menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is kept only when refreshNeeded is set. A spinner request waiting in
        // progressPending is replayed now that the item exists.
        if(refreshNeeded)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if(progressPending)
                showProgress();
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        // A running track-info task is cancelled, and the pending item and service references are
        // dropped.
        if(currentTask != null)
        {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;
        // The background image loses both its image and background drawables before the reference
        // is dropped.
        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        // Negative indexes, which need a negative indexOffset, are ignored, but the click still
        // reaches the superclass.
        final int index = position + indexOffset;
        if(index >= 0)
            playTrack(index);
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        // handled stays false for the shuffle cases, and for the repeat cases when there is no
        // playlist, so ActionBarHelper and then the superclass still see those items.
        switch(item.getItemId())
        {
        case R.id.stop:
            if(audioService != null)
                startService(new Intent(audioService.getStopAction(), null, Radio127513.this, audioService.getClass()));
            handled = true;
            break;

        case R.id.goto_current_track:
            if(playlist != null)
            {
                final AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        // The scroll position is saved before the new expansion, so updateList can restore it when
        // the expanded list arrives.
        case R.id.refresh:
            savePosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        }
        if(handled || ActionBarHelper.handleOptionsItem(this, item))
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        ActivityHooks.onPause(this);
        super.onPause();
        // Scroll and track state go to preferences every time the activity leaves the foreground.
        savePosition();
        // retainingConfig goes back to false here; onRetainNonConfigurationInstance is the only
        // place that sets it.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if(id == 2)
        {
            // Dialog 2 is filled only while showingTrackInfo is set. For each of artist, album,
            // year, stream stats and description, the heading, divider and text are shown when the
            // value is non-empty, and all three are hidden otherwise.
            if(showingTrackInfo && trackInfoView != null)
            {
                final TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleView != null)
                {
                    // A missing or empty title shows the track_has_no_title string instead of a
                    // blank row.
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleView.setText(trackInfoTitle);
                    else
                        titleView.setText(getString(R.string.track_has_no_title));
                }
                final View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(artistLabel != null)
                        artistLabel.setVisibility(View.VISIBLE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if(artistView != null)
                    {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(artistLabel != null)
                        artistLabel.setVisibility(View.GONE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if(artistView != null)
                        artistView.setVisibility(View.GONE);
                }
                final View albumLabel = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(albumLabel != null)
                        albumLabel.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumView != null)
                    {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(albumLabel != null)
                        albumLabel.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumView != null)
                        albumView.setVisibility(View.GONE);
                }
                final View yearLabel = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(yearLabel != null)
                        yearLabel.setVisibility(View.VISIBLE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if(yearView != null)
                    {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(yearLabel != null)
                        yearLabel.setVisibility(View.GONE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if(yearView != null)
                        yearView.setVisibility(View.GONE);
                }
                final View scLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View scLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView scView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(scLabel != null)
                        scLabel.setVisibility(View.VISIBLE);
                    if(scLine != null)
                        scLine.setVisibility(View.VISIBLE);
                    if(scView != null)
                    {
                        scView.setText(trackInfoShoutcast);
                        scView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(scLabel != null)
                        scLabel.setVisibility(View.GONE);
                    if(scLine != null)
                        scLine.setVisibility(View.GONE);
                    if(scView != null)
                        scView.setVisibility(View.GONE);
                }
                final View dLabel = trackInfoView.findViewById(R.id.description_heading);
                final View dLine = trackInfoView.findViewById(R.id.description_line);
                final TextView dView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(dLabel != null)
                        dLabel.setVisibility(View.VISIBLE);
                    if(dLine != null)
                        dLine.setVisibility(View.VISIBLE);
                    if(dView != null)
                    {
                        dView.setText(trackInfoDescription);
                        dView.setVisibility(View.VISIBLE);
                        // The scroll view is passed to ScrollRunnable4 through post, so it runs on
                        // a later pass of the UI thread, after the new text has been set.
                        final ScrollView sview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(sview != null)
                            sview.post(new ScrollRunnable4(this, sview));
                    }
                }
                else
                {
                    if(dLabel != null)
                        dLabel.setVisibility(View.GONE);
                    if(dLine != null)
                        dLine.setVisibility(View.GONE);
                    if(dView != null)
                        dView.setVisibility(View.GONE);
                }
            }
        }
        else if(id == 3)
        {
            // Dialog 3 starts the fetch for pendingItem. With no item it posts TrackErrorRunnable
            // and starts nothing.
            final AudioItem item = pendingItem;
            if(item == null)
            {
                if(handler != null)
                    handler.post(new TrackErrorRunnable(this));
                return;
            }
            if(item.getTrackType().isLiveStream())
            {
                // Only stream URIs other than lastBadHtml are fetched. Each task handle goes into
                // currentTask so onDestroy can cancel it.
                if(isNewTrack(item.getUri()))
                {
                    pendingItem = item;
                    final PlaybackListener3 callback = new PlaybackListener3(this, item);
                    final AsyncLoader task = new AsyncLoader(callback);
                    currentTask = task;
                    task.execute(new String[] {
                        item.getUri()
                    });
                }
                else
                    loadTrackInfo(item, ShoutcastInfo.empty());
            }
            else
            {
                pendingItem = item;
                final TrackInfoCallback6 callback = new TrackInfoCallback6(this, item);
                if(item.isAsset())
                {
                    final AssetLoadTask task = new AssetLoadTask(callback);
                    currentTask = task;
                    try
                    {
                        final String assetName = item.getUri();
                        final String loc = (playlist != null) ? playlist.getFolder() : null;
                        // Asset paths get the playlist folder as a prefix when it is non-empty.
                        // For example, folder "music" and asset "a.mp3" open "music/a.mp3".
                        final String path = (loc != null && !"".equals(loc)) ? loc + "/" + assetName : assetName;
                        final AssetFileDescriptor afd = getAssets().openFd(path);
                        task.execute(new AssetFileDescriptor[] {
                            afd
                        });
                        // Returning here skips the fallback below, which runs only when openFd
                        // throws.
                        return;
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                    // When the asset cannot be opened, the task is dropped and
                    // ShowTrackInfoRunnable3 is posted with the item, so the item's info is shown
                    // without the task's result.
                    currentTask = null;
                    pendingItem = null;
                    if(handler != null)
                        handler.post(new ShowTrackInfoRunnable3(this, item));
                }
                else
                {
                    // Items that are not assets are fetched by RemoteFileTask from their URI.
                    final RemoteFileTask task = new RemoteFileTask(callback);
                    currentTask = task;
                    task.execute(new String[] { item.getUri() });
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. An EXPANDED status starts a new
        // expansion, SAVED reloads the saved file, and any other status changes nothing.
        if(playlistExpandable)
        {
            ActivityHooks.onRestart();
            final PlaylistStatus pstatus = Radio127513_PlaylistManager.getStatus(this);
            if(pstatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if(pstatus == PlaylistStatus.SAVED)
            {
                // 0x5265c00 is 86,400,000 ms, the same 24-hour window onCreate uses.
                final long maxAge24hrs = 0x5265c00L;
                loadPlaylist(maxAge24hrs);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        // The list state is held until onResume applies it and clears it, so it is applied only
        // once.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Sets the flag that onPause clears again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        // The list state is also kept in the field, so onResume applies it if the activity comes
        // back without being recreated.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        // GettingTrackInfo is stored only while a fetch is outstanding; onCreate uses its presence
        // to tell that track info was being fetched.
        if(pendingItem != null)
            state.putParcelable("GettingTrackInfo", pendingItem);
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo" , showingTrackInfo);
        // The dialog's scroll offset is captured only while the track info dialog is showing.
        if(showingTrackInfo && trackInfoView != null)
        {
            final View sview = trackInfoView.findViewById(R.id.scrollview);
            if(sview != null)
            {
                trackInfoScrollY = sview.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressPending);
        state.putBoolean("NeedRefreshAction", refreshNeeded);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
        playerMode = PodcastPreferences.getDefaultPlayMode(this);
        // bindRequested stops a second bindService while the first is still in progress. onStop
        // clears both flags after unbinding.
        if(!bound && !bindRequested)
        {
            bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null, matching onStop, which
        // unregisters it and sets the field back to null.
        if(audioReceiver == null)
        {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Radio127513AudioServiceReceiver(this);
            if(audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }
        if(ringtoneReceiver == null)
        {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio127513SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }
        if(playlistReceiver == null)
        {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio127513PlaylistManagerReceiver(this);
            if(playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }
        // The screen is refreshed after the receivers are registered; it does nothing until
        // audioService is set.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The playlist is saved only when it is expandable and no save or expansion is already
        // running.
        if(playlistExpandable && !Radio127513_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinding happens only if bound is set. Clearing both flags lets the next onStart bind
        // again.
        if(bound)
        {
            unbindService(playerConnection);
            bound = false;
            bindRequested = false;
        }
        if(audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so setTrackTitle and resetSeekBar look them up again after the
        // next start.
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        final AudioService service = audioService;
    }

    int actionBarStyle                              = -1;
    /**
     * Last text given to setTrackTitle, saved and restored as StatusText.
     */
    String statusText;
    TextView timeText;
    // Whether this instance is tied to the running service.
    boolean bound                                   = false;
    // Whether this instance has called bindService() and is waiting to be bound.
    private boolean bindRequested                   = false;
    // Playlist for this activity
    Playlist playlist;
    // Reference to the current running service instance, if any
    AudioService audioService;
    // Reference to the current running cache instance, if any
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private SecondaryPlaylistCacheTask cacheTask;

    String trackInfoTitle;

    /**
     * Item whose track info is being fetched or is about to be; saved as GettingTrackInfo and
     * cleared by loadTrackInfo and onDestroy.
     */
    AudioItem pendingItem;
    /**
     * The fetch in flight, kept so onDestroy can cancel it.
     */
    TrackInfoTask currentTask;

    /**
     * Declared volatile, so a write on one thread is visible to reads on another. isNewTrack
     * compares against it, and it is saved as LastBad7Html.
     */
    volatile String lastBadHtml;

    private boolean playlistExpandable;
    /**
     * One-shot request for updateList to start track 0, as described there.
     */
    boolean needsSync;
    private boolean retainingConfig;
    private Parcelable listState;
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * The refresh menu item, non-null only while refreshNeeded kept it in onCreateOptionsMenu.
     */
    private MenuItem refreshItem;
    /**
     * A spinner request made before refreshItem existed, replayed by onCreateOptionsMenu.
     */
    private boolean progressPending;
    private boolean refreshNeeded;
    boolean showingTrackInfo;
    // Flipped by each blink of the time view while paused.
    boolean showTimeNext;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Added to list positions to get playlist indexes in onListItemClick, onCreateContextMenu and
     * onContextItemSelected.
     */
    private int indexOffset;

	TrackInfoLoader infoLoader;

    private Radio127513AudioServiceReceiver       audioReceiver;
    private Radio127513SetRingtoneReceiver        ringtoneReceiver;
    private Radio127513PlaylistManagerReceiver    playlistReceiver;

    /**
     * Switches for the context menu actions; only sharing is on by default.
     */
    private boolean ringtoneEnabled                 = false;
    private boolean notificationEnabled             = false;
    private boolean alarmEnabled                    = false;
    private boolean shareEnabled                    = true;

    /**
     * Controls the share item in the options menu, separately from shareEnabled for the context
     * menu.
     */
    private boolean showShare                       = false;
    boolean sharingEnabled                          = false;

    // Our handler for the UI thread
    private final Handler handler                   = new Handler();

    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int rotation                            = -1;

    // UI elements.
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    private TextView trackTitleView;
    private Toast toast                             = null;

    /**
     * Connections created in the constructor, so playerConnection exists before onStart or
     * playTrack binds with it.
     */
    private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;

    ProgressIndicator timeBlink;
    Runnable timeUpdater;

    private static  boolean                   enabled                        = true;
    private static  ActionBarStyler           styler                         = new ActionBarStyler();

    /** The default play mode from the podcast preferences. */
    private PlayerType playerMode                              = PlayerType.STREAM;

    /**
     * The connections and runnables are built here from this instance, so they exist before any
     * lifecycle callback uses them.
     */
    public Radio127513()
    {
        playerConnection = new PlaybackServiceConnection2(this);
        cacheConnection = new CacheServiceConnection8(this);
        timeBlink = new ProgressIndicator(new BlinkRunnable4(this));
        timeUpdater = new ProgressUpdateRunnable4(this);
    }
}
