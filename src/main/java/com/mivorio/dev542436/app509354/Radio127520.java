/*
 * Shows a radio playlist as a list and drives an AudioService through start intents and a binding,
 * so its play, pause, stop and track-step controls follow the service's state. The playlist is
 * either built straight from resource arrays or, when Playlist.isExpandable says so, loaded,
 * expanded and saved through Radio127520_PlaylistManager, whose broadcasts reach a receiver that
 * is registered here. Repeat and shuffle changes go to both the local playlist and the service's
 * playlist and are stored in a named preferences file, while the list's scroll position goes to
 * the activity's own preferences. Long-pressing a row opens a context menu whose item ids carry
 * the row position; its choices start the ringtone or cache services, or show a fetching dialog
 * whose preparation starts a background task that fills the track info fields. The service binding
 * and the three receivers are set up in onStart and released in onStop, and a null receiver field
 * means that receiver is not registered.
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
import android.content.res.AssetManager;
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
import android.widget.ListAdapter;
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
 * Implements View.OnClickListener, and onCreate registers it on the play, pause and stop buttons;
 * onClick also handles the prev, next, shuffle and repeat ids whenever a view with one of those
 * ids sends its click here.
 */
public class Radio127520 extends SherlockListActivity
    implements View.OnClickListener {

    /**
     * Dispatches on the view id. Each action that goes to the service needs audioService to be
     * non-null, and when it is null the click does nothing. Prev and next are the exception: if
     * the service is not playing this playlist, they move the activity's own playlist instead.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                // The service gets this playlist and is refreshed before the play intent is sent,
                // so the TRACK_INDEX extra indexes the list the activity shows. The index falls
                // back to 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    // The intent uses the service's own action string and class, so the command
                    // goes through startService rather than through the binding. PLAYER_TYPE 3 is
                    // the same value that onStart puts on the bind intent.
                    final Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                    startService(i);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }
            else if (id == R.id.prev) {
                // When the service is already playing this same playlist, stepping is handed to
                // the service. Otherwise only the local current index moves, and
                // notifyDataSetChanged makes the rows redraw against the new index.
                boolean playingPlaylist = isPlayingPlaylist();

                if (playingPlaylist) {
                    // isPlayingPlaylist has already checked that audioService is non-null, so it
                    // can be dereferenced here.
                    final Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                }
                else if (playlist != null) {
                    playlist.previous();
                    // The cast requires the list adapter to be a BaseAdapter. refreshList installs
                    // a PlaylistAdapter, so that class must fit this cast.
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // Mirrors the prev branch: the service steps forward when it plays this playlist,
                // otherwise the local playlist advances and a toast reports a missing playlist.
                boolean playingPlaylist = isPlayingPlaylist();

                if (playingPlaylist) {
                    final Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                }
                else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // SEQUENTIAL turns into SHUFFLE, and any other mode turns into SEQUENTIAL.
                // getPlaylistMode reads the local playlist first, so when one exists its mode
                // decides which way the toggle goes.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // The current repeat mode is read from the same preferences file that
                // setRepeatMode writes, with OFF as the default. Each tap moves OFF to ONE_TRACK,
                // ONE_TRACK to ALL_TRACKS, and ALL_TRACKS to OFF. valueOf throws
                // IllegalArgumentException if the stored string is not a RepeatMode constant name.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * True only when the service is bound, the activity has a playlist, and isSamePlaylist matches
     * it against the service's playlist. The controls and updatePlayPauseButtons use this to
     * decide whether the service's state belongs to this screen.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null &&
               this.playlist != null &&
               playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Sets the repeat mode on the service and on the local playlist, each only when present, then
     * stores the enum name under REPEAT_MODE. onClick reads it back from there on the next tap.
     * commit writes synchronously. The options menu passes a null message, which shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        // Copies the field into a local once, so the null check and the call use the same
        // reference.
        Playlist pl = playlist;
        if (pl != null) {
            pl.setRepeatMode(repeatMode);
        }

        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies the mode to the local playlist and also to the service's own playlist object, which
     * is fetched separately and need not be the same instance. The mode's name is then stored
     * under PLAYLIST_MODE in the shared preferences file. A null or empty message skips the toast.
     */
    private void setPlaylistMode(PlaylistMode shuffleMode, String message) {

        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
        }
        final Playlist playlist2 = (audioService != null)? audioService.getPlaylist() : null;
        if (playlist2 != null) {
            playlist2.setPlaylistMode(shuffleMode);
        }

        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * onStart runs on every return to the foreground. It binds the service, registers the three
     * receivers and refreshes the now-playing controls. onStop undoes each of these steps.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarTheme);

        // playerMode is read again from the podcast preferences on each start, so changes made
        // elsewhere take effect without recreating the activity.
        playerMode = PodcastPreferences.getDefaultPlayMode(this);

        // Checking both serviceBound and bindRequested stops a second onStart from issuing another
        // bind while the first one is still pending. onStop clears both flags only after an
        // unbind.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // BIND_AUTO_CREATE creates the service if it is not running. The connection object was
            // constructed with this activity, so the binding result comes back through it.
            final Intent i = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The receiver is created only while the field is null, so calling onStart twice without
        // onStop cannot register it twice.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            // A broadcast matches this filter as long as it carries no categories or only the
            // default category, because an intent's categories must all appear in the filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio127520AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            // Listens for the two results of a ringtone request, success or error, which
            // setAsRingtone starts through SetRingtoneService.
            final IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio127520SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Covers the five outcomes the playlist manager broadcasts for the load, save and
            // expand requests this activity sends.
            final IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio127520PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // On the first start the binding is usually still pending and audioService is null, so
        // this only updates the controls when the service is already connected.
        updateNowPlaying();
    }

    /**
     * Tears down in the reverse of onStart: it saves the playlist if needed, cancels the info
     * task, unbinds, unregisters and nulls each receiver so the next onStart registers it again,
     * drops cached views, and removes the refresh spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The save happens only for an expandable playlist, and is skipped while the manager is
        // still saving or expanding so the two requests do not overlap.
        if (playlistIsExpandable) {
            if (!Radio127520_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // Cancels any pending info task and drops the reference so a later stop does not cancel it
        // again.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        // bindRequested is cleared together with serviceBound, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clearing the cached views makes setTrackTitle and resetSeekBar look them up with
        // findViewById on next use. updateNowPlaying also rewrites the title when trackTitleView
        // is null.
        trackTitleView = null;
        seekBar = null;

        hideProgress();

        ActivityHooks.onStop(this);
    }

    /**
     * On return from the stopped state, an expandable playlist is refreshed according to the
     * manager's stored status. EXPANDED repeats the expansion. SAVED reloads the saved file,
     * accepted if it is at most one day old: 24 * 60 * 60 * 1000 = 86,400,000 ms. Any other status
     * leaves the playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            ActivityHooks.onRestart();

            final PlaylistStatus status = Radio127520_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000); // 1 day
            }
        }
    }

    /**
     * Saves the list scroll state, the item whose info is being fetched, the track info dialog
     * fields, the progress and refresh flags, expandability and the status text. onCreate reads
     * these back, except listState, which onRestoreInstanceState reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        // The list state is kept in the field as well as the bundle. onResume applies it and then
        // clears it.
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            // pendingItem is put as a Parcelable. When onCreate finds it again it treats a fetch
            // as in progress and reloads the playlist with a max age of 0.
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is captured only while the track info dialog is showing and its scroll
        // view can be found. Otherwise the bundle has no TrackInfoScrollY and onCreate falls back
        // to 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);

        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * The framework calls this after onStart and before onResume, so the list state restored here
     * is applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The saved list state is applied once and then cleared, so later resumes keep the user's
     * current scroll position.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    /**
     * ActivityHooks.onPause runs before super.onPause. The list position is written on every
     * pause, and configChanging is cleared here; onRetainNonConfigurationInstance sets it.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();

        savePreferences();

        configChanging = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The framework calls this only when the activity is being recreated for a configuration
        // change, so configChanging marks that kind of teardown.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores the first visible row and its top edge in pixels relative to the list. If the list
     * has no children, the top is 0. refreshList restores the pair with setSelectionFromTop. For
     * example, if row 7 is first and scrolled 12 px above the edge, the method stores listIndex 7
     * and listTop -12, and the restore puts row 7 back at -12. getPreferences keeps a file private
     * to this activity.
     */
    private void savePreferences() {
        final ListView listView = getListView();
        final int listIndex = listView.getFirstVisiblePosition();
        final View topView = listView.getChildAt(0);
        final int listTop = topView == null ? 0 : topView.getTop();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // The player state name and current index are written only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The share item is set up only when shareVisible is true, otherwise it is removed. The
     * refresh item is kept only when refreshNeeded is true, which onCreate sets for expandable
     * playlists. If showProgress was called before the menu existed, progressPending is still
     * true, and the spinner is put on the refresh item now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareVisible) {
            String shareHistory = "share_history.xml";
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.a(shareHistory);
                    final Intent intent = buildShareIntent();
                    shareActionProvider.a(intent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The spinner needs the refresh menu item. If the menu is not built yet, the request is
     * recorded in progressPending, and onCreateOptionsMenu shows the spinner once the item exists.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Always clears progressPending, even with no refresh item, so a later menu creation does not
     * bring back a spinner for work that has already finished.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Returns true for items it consumes. Anything still unhandled at the end goes first to
     * ActionBarHelper.handleOptionsItem and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    final Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                handled = true;
            }
            break;

            // The scroll position is saved first, so the list returns to the same place after the
            // expanded playlist replaces the adapter's data.
            case R.id.refresh: {
                savePreferences();
                expandPlaylist();
                handled = true;
            }
            break;

            case R.id.share: {
                final Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
            }
            break;

            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
            }
            break;

            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            }
            break;

            // The repeat choices apply, and count as handled, only when a local playlist exists.
            // Otherwise the item falls through to the helper and the superclass.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
            }
            break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            }
            break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            }
            break;

            case R.id.goto_current_track: {
                if (playlist != null) {
                    final AudioService service = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }
            break;
        }

        if (!handled) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                handled = true;
            }
            else {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Adds listOffset, which starts at 0, to the tapped row to get the playlist index, and skips
     * negative results. With offset 0, tapping row 3 plays index 3.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        final int pos = position + this.listOffset;

        if (pos >= 0) {
            playTrack(pos);
        }

        super.onListItemClick(list, view, position, id);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = this.audioService;
    }

    /**
     * The playlist is handed over through the manager's static setter before the SAVE intent is
     * sent, not as an intent extra. The file name is the same one that loadPlaylist and
     * expandPlaylist use.
     */
    final void savePlaylist() {
        final Intent i = new Intent("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.action.SAVE", null, this, Radio127520_PlaylistManager.class);
        i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127520_playlist.json");

        Radio127520_PlaylistManager.setCurrentPlaylist(this.playlist);

        startService(i);
    }

    /**
     * The last title passed to setTrackTitle, kept so onSaveInstanceState can store it and
     * onCreate can show it again after recreation.
     */
    String statusText;

    /**
     * Acts only when the service is bound and playing this playlist. The title is written only
     * when trackTitleView is null, meaning after onStop or playTrack cleared it. The time text
     * shows the service position, or 0:00 when it is -1 or there is no current track. While
     * playing, progressUpdater is posted to run one second later on the time view.
     */
    final void updateNowPlaying() {
        if (audioService != null) {
            final boolean playingPlaylist = isPlayingPlaylist();

            if (playingPlaylist) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // The local is named duration but holds getPosition(); -1 means there is no
                    // position, and that shows as 0:00.
                    final int duration = audioService.getPosition();
                    if (duration != -1) {
                        final String text2 = TimeFormatter.format(duration);
                        setTimeText(text2);
                    }
                    else {
                        setTimeText("0:00");
                    }

                    boolean isPlaying = audioService.isPlaying();
                    // The delayed post needs the time view, so until setTimeText has found it no
                    // repeating update is scheduled.
                    if (isPlaying && timeCurrent != null) {
                        timeCurrent.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    setTimeText("0:00");
                }

                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            }
        }
    }

    /**
     * Looked up lazily by setTimeText. updateNowPlaying also uses it as the view that runs the
     * delayed progressUpdater posts.
     */
    TextView timeCurrent;

    void setTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * Resets the seek bar to 0 and the time text to 0:00. Both views are looked up lazily, and
     * each step is skipped if its view is absent from the layout.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Needs both the indicator and the time view. After stopping, it forces the time text visible,
     * so the text ends up shown whatever state the toggling left it in.
     */
    void stopTimeBlink() {
        if (progressIndicator != null && timeCurrent != null) {
            progressIndicator.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressIndicator != null) {
            progressIndicator.start();
        }
    }

    private TextView trackTitleView;

    /**
     * statusText is updated even when no title view exists, so the value is still saved and
     * restored.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Created with this activity and posted by updateNowPlaying one second after each refresh
     * while playback runs.
     */
    Runnable progressUpdater = new ProgressUpdateTask(this);

    /**
     * The flag is combined with isPlayingPlaylist, so when the service is playing a different
     * playlist the screen shows play. When both buttons exist, exactly one is visible. For
     * example, if the service plays another list, true becomes false, play shows and pause is
     * hidden.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && this.isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the local index first, then reads the row item from the adapter, and returns when that
     * item is null. Otherwise it hands the playlist to the service, refreshes it, turns auto-play
     * off and sends a play intent carrying the position.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem track = (AudioItem)this.getListAdapter().getItem(position);
        if (track == null) {
            return;
        }

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
            startService(intent);

            // Clearing the cached title view makes the next updateNowPlaying write the new track's
            // title.
            trackTitleView = null;

            // When not yet bound, the same play intent is also used to bind, and the controls
            // update once the connection reports back. When already bound, they update
            // immediately.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }

        }
    }

    // Hands the given playlist to the service, keeping the service's current track where possible.
    void syncServicePlaylist(Playlist pl) {
        // Needs both the service and pl. If the service has no playlist, pl is set directly. If
        // the service's list matches the activity's playlist, only the playback state is copied.
        // Otherwise pl must be the same playlist as the service's, or nothing is handed over.
        if (audioService != null && pl != null) {
            final Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.isSamePlaylist(pl)) {
                        return;
                    }
                    // The service's index is kept only when it points at the item the service is
                    // actually playing. Otherwise the current item is looked up in pl, by object
                    // and then by URI. For example, if the service says index 4 but its current
                    // item sits at 2 in pl, pl moves to 2. With no current item the index becomes
                    // -1, and isValidIndex then leaves pl unchanged.
                    int index = serviceList.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = pl.indexOf(item);
                            if (index == -1) {
                                index = pl.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (pl.isValidIndex(index)) {
                        pl.setCurrentIndex(index);
                    }
                }
                pl.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(pl);
            audioService.refresh();
        }
    }

    /**
     * Managed dialogs are created once per id and reused. The track info view is kept in
     * trackInfoView because onPrepareDialog fills it and onSaveInstanceState reads its scroll
     * offset. Ids not listed here go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOGID_ABOUT:
                dialog = DialogFactory.create(this);
                break;

            case DIALOGID_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new ChannelDialogClickListener(this));
                builder.setOnCancelListener(new ChannelDialogCancelListener(this));

                dialog = builder.create();

                break;

            // An indeterminate progress dialog shown while track info loads. Its cancel listener
            // gets this activity, so cancelling can reach the fetch state held here.
            case DIALOGID_FETCHING: {
                ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;

                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);

                dlg.setOnCancelListener(new Radio127520CancelListener(this));
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Runs on every showDialog, after onCreateDialog. For track info it fills the view only while
     * showingTrackInfo is set. For fetching it starts the background work for pendingItem, which
     * the track info context menu sets before calling showDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOGID_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows the track_has_no_title string instead of a
                    // blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                {
                    // Each of the following sections follows one rule: a non-empty value shows its
                    // heading, divider and text, and an empty or null value hides all three so no
                    // empty heading is left.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View divider = trackInfoView.findViewById(R.id.artist_line);
                    TextView tv = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }

                {
                    View heading = trackInfoView.findViewById(R.id.album_heading);
                    View divider = trackInfoView.findViewById(R.id.album_line);
                    TextView tv = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }

                {
                    View heading = trackInfoView.findViewById(R.id.year_heading);
                    View divider = trackInfoView.findViewById(R.id.year_line);
                    TextView tv = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }

                {
                    View heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View divider = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }

                {
                    View heading = trackInfoView.findViewById(R.id.description_heading);
                    View divider = trackInfoView.findViewById(R.id.description_line);
                    TextView tv = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            // Posted rather than run now, so it executes after the view has been
                            // laid out with the new description text.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Radio127520ScrollRunnable(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == DIALOGID_FETCHING) {
            // Live streams fetch their URL only when isNewHtml reports it differs from lastHtml.
            // Otherwise info is applied at once with ShoutcastInfo.empty(). Other tracks read
            // their file, either from the app's assets or remotely. A null pendingItem posts an
            // error toast instead.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    final String realUrl = item.getUri();
                    if (this.isNewHtml(realUrl)) {
                        pendingItem = item;
                        final ChannelItemLoadListener listener = new ChannelItemLoadListener(this, item);
                        final AsyncLoader loader = new AsyncLoader(listener);
                        fetchTask = loader;
                        loader.execute(realUrl);
                    }
                    else {
                        fetchTrackInfo(item, ShoutcastInfo.empty());
                    }
                }
                else {
                    pendingItem = item;

                    final ShowTrackInfoCallbackAlt callback = new ShowTrackInfoCallbackAlt(this, item);

                    if (item.isAsset()) {
                        final AssetLoadTask atask = new AssetLoadTask(callback);
                        fetchTask = atask;
                        AssetManager assets = getAssets();
                        try {
                            String assetUrl = item.getUri();
                            // Asset paths are prefixed with the playlist folder when one is set,
                            // and an empty folder counts as none. For example, folder "tracks" and
                            // URI "a.mp3" open "tracks/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                assetUrl = folder + "/" + assetUrl;
                            }
                            AssetFileDescriptor assetFd = assets.openFd(assetUrl);
                            atask.execute(assetFd);
                        }
                        catch (IOException ex) {
                            // If the asset cannot be opened, the fetch state is cleared and the
                            // item's own info is still applied through a posted task, so the
                            // dialog does not wait for a load that never started.
                            ex.printStackTrace();
                            fetchTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                ApplyTrackInfoTask t = new ApplyTrackInfoTask(this, item);
                                handler.post(t);
                            }
                        }
                    }
                    else {
                        final RemoteFileTask rtask = new RemoteFileTask(callback);
                        fetchTask = rtask;
                        rtask.execute(item.getUri());
                    }
                }
            }
            else {
                if (handler != null) {
                    ShowTrackInfoErrorToastTask t = new ShowTrackInfoErrorToastTask(this);
                    handler.post(t);
                }
            }
        }
    }

    /**
     * Clears the fetch state first, so a new fetch can start, then posts PlayTrackTask to the
     * handler. The handler was created with the activity, so the task runs on that thread's looper
     * after the current callback returns.
     */
    void fetchTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
        fetchTask = null;
        pendingItem = null;

        if (handler != null) {
            PlayTrackTask task2 = new PlayTrackTask(this, item, shoutcastInfo);
            handler.post(task2);
        }
    }

    /**
     * Empty info is detected by reference comparison with ShoutcastInfo.empty(), so only that
     * exact instance, or null, takes the plain path. Otherwise a non-empty song title is appended
     * after a blank line, giving for example "Station", a blank line, then "Song". Five stats
     * lines are built, with status non-zero meaning online. Artist, album and year are always
     * cleared, and the description comes from the item.
     */
    void applyTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            final String newline = System.getProperty("line.separator");
            if (shoutcastInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + shoutcastInfo.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(shoutcastInfo.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(shoutcastInfo.getCurrentListeners()),
                            Integer.valueOf(shoutcastInfo.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(shoutcastInfo.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(shoutcastInfo.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(shoutcastInfo.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null URL counts as not new. lastHtml is volatile, so a value written from another thread
     * is seen here.
     */
    boolean isNewHtml(String url) {
        return url != null && !url.equals(lastHtml);
    }

    /**
     * Uses the title, or the URI when the title is empty, or an empty string when both are empty.
     * A title gets a parenthesis with the parts that are present: a title "Song" with artist "A"
     * and year "1999" but no album gives "Song (A, 1999)". Only in the title case is the URI
     * appended after a space when shouldShareUri is true. The result is always wrapped in the
     * listening_to string.
     */
    private String describeItem(AudioItem item) {
        String desc = "";
        if (item != null) {
            desc = item.getTitle();
            if (desc == null || desc.length() <= 0) {
                desc = item.getUri();
                if (desc == null || desc.length() <= 0) {
                    desc = "";
                }
                else {
                    desc = item.getUri();
                }
            }
            else {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean gotArtist = (artist != null && artist.length() > 0)? true : false;
                final boolean gotAlbum = (album != null && album.length() > 0)? true : false;
                final boolean gotYear = (year != null && year.length() > 0)? true : false;
                if (gotArtist || gotAlbum || gotYear) {
                    desc += " (";
                    if (gotArtist) {
                        desc += artist;
                        if (gotAlbum) {
                            desc += ", " + album;
                        }
                        if (gotYear) {
                            desc += ", " + year;
                        }
                    }
                    else if (gotAlbum) {
                        desc += album;
                        if (gotYear) {
                            desc += ", " + year;
                        }
                    }
                    else if (gotYear) {
                        desc += year;
                    }
                    desc += ")";
                }
                if (item.shouldShareUri()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, desc);
    }

    /**
     * Prefers the service's now-playing text, unless it equals the no_track string, and adds the
     * item's URI when it may be shared. This branch is used whenever the service has a current
     * track, whichever playlist it comes from. Without that, the local playlist's current item is
     * described. If the text is still empty, the app title fills it.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackTitle);
            }
            final AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        }
        else if (playlist != null){
            int pos = playlist.getCurrentIndex();
            if (pos != -1) {
                text = describeItem(playlist.getCurrentItem());
            }
        }
        if (text.length() == 0) {
            String appName = ActionBarHelper.getTitle(this, actionBarTheme);
            text = getString(R.string.listening_to, appName);
        }

        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, text);

        return i;
    }

    final void expandPlaylist() {
        // Uses the application context, so the intent does not tie the manager service to this
        // activity instance.
        final Intent i = new Intent("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127520_PlaylistManager.class);

        String playlistName = "Radio127520/radio_playlist_509354_542436_127520";
        // The new playlist takes the current shuffle mode, has repeat off, and is owned by this
        // class name. It goes to the manager through the static setter, together with the four
        // resource array ids, the shared file name and a request to save after expanding.
        final Playlist pl = new PlaylistExpander(this).setName(playlistName)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(this.getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();
        if (pl != null) {
            Radio127520_PlaylistManager.setCurrentPlaylist(pl);
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127520_track_files);
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127520_track_titles);
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127520_track_descriptions);
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127520_track_types);
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127520_playlist.json");
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            // The spinner stays until hideProgress runs, so the manager's reply has to end it.
            showProgress();
        }
        else {
            // If the expander returns no playlist, the list is rebound to the playlist it already
            // has, so the screen stays usable.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The shuffle toggle in onClick relies on this order: with a local playlist present, the
     * service's mode is not consulted when deciding which way to flip.
     */
    final PlaylistMode getPlaylistMode() {
        // Taken from the playlist, then the service, and otherwise sequential.
        PlaylistMode playlistMode = null;

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Defaults to true when no TelephonyManager is available. Only PHONE_TYPE_NONE counts as a
     * device without telephony, which hides the ringtone menu entry and refuses ringtone requests.
     */
    private boolean hasTelephony() {
        boolean result = true;

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because context menus are registered only on the list view in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The menu is built only for a valid playlist index. Each item's id stores the raw row
        // position, and onContextItemSelected adds listOffset again to find the track.
        final int pos = info.position + this.listOffset;

        if (playlist != null && playlist.isValidIndex(pos)) {
            final AudioItem i = playlist.getItem(pos);
            if (i != null) {
                String trackName = i.getTitle();

                menu.setHeaderTitle(trackName);

                // The track info entry is added only when the row has an item. A null item gets
                // the generic header and no info entry.
                menu.add(MENUGROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone, notification and alarm entries depend on flags that start false, and
            // the ringtone entry also needs telephony. Share starts enabled.
            if (ringtoneEnabled) {
                if (hasTelephony()) {
                    menu.add(MENUGROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationEnabled) {
                menu.add(MENUGROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(MENUGROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }


            if (shareEnabled) {
                menu.add(MENUGROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }

        }
    }

    /**
     * An item id of -1 goes to the superclass. Otherwise the id is a row position made absolute
     * with listOffset, and the group chooses the action. Every known group returns true even when
     * its flag or a missing service means nothing happened.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;

        int pos = item.getItemId();
        if (pos != -1) {
            final int posAdjusted = this.listOffset + pos;

            switch (item.getGroupId()) {
                case MENUGROUP_RINGTONE:
                    // The enable flags are checked again here, so a disabled type is not acted on
                    // even if its group id arrives.
                    if (ringtoneEnabled) {
                        setAsRingtone(posAdjusted, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENUGROUP_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsRingtone(posAdjusted, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENUGROUP_ALARM:
                    if (alarmEnabled) {
                        setAsRingtone(posAdjusted, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENUGROUP_SHARE:
                    if (shareEnabled) {
                        Intent i = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(posAdjusted);
                            if (audioItem != null) {
                                String title = describeItem(audioItem);
                                if (title.length() == 0) {
                                    String appName = ActionBarHelper.getTitle(this, actionBarTheme);
                                    title = getString(R.string.listening_to, appName);
                                }
                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, title);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                // Track info only records the item and shows the fetching dialog. The actual load
                // starts in onPrepareDialog for DIALOGID_FETCHING.
                case MENUGROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem channelItem = playlist.getItem(posAdjusted);
                        if (channelItem != null) {
                            channelItem.getTrackType().isLiveStream();

                            pendingItem = channelItem;
                            showDialog(DIALOGID_FETCHING);
                        }
                    }
                    break;
                case MENUGROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem atrack = playlist.getItem(posAdjusted);
                        // Only downloadable items that are not live streams are cached. A bound
                        // cache service is called directly. Without one, a DOWNLOAD intent carries
                        // the URI, and its AUTOPLAY extra matches the third argument on the direct
                        // path: true here, false for background downloads.
                        if (atrack != null && atrack.isDownloadable() && !atrack.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(atrack.getUri(), false, true);
                            }
                            else {
                                Intent ii = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                ii.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", atrack.getUri());
                                ii.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                                startService(ii);
                            }
                        }
                    }
                    break;
                case MENUGROUP_BACKGROUND_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem atrack = playlist.getItem(posAdjusted);
                        if (atrack != null && atrack.isDownloadable() && !atrack.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(atrack.getUri(), false, false);
                            }
                            else {
                                Intent ii = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                ii.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", atrack.getUri());
                                ii.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                                startService(ii);
                            }
                        }
                    }
                    break;
                case MENUGROUP_BACKGROUND_DOWNLOAD_CANCEL:
                    {
                        // Cancelling needs a bound cache service and has no intent fallback.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem atrack = playlist.getItem(posAdjusted);
                            if (atrack != null) {
                                audioCacheService.cancelDownload(atrack.getUri());
                            }
                        }
                    }
                    break;
                case MENUGROUP_BACKGROUND_DOWNLOAD_DELETE:
                    if (playlist != null) {
                        AudioItem atrack = playlist.getItem(posAdjusted);
                        if (atrack != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(atrack.getUri());
                            }
                            else {
                                Intent ii = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                ii.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", atrack.getUri());
                                startService(ii);
                            }
                        }
                    }
                    break;
                case MENUGROUP_PLAY_NO_BUFFER:
                    playTrack(posAdjusted);
                    break;
                case MENUGROUP_PLAY_BUFFER:
                    playTrack(posAdjusted);
                    break;
                case MENUGROUP_PAUSE:
                    // Pause and stop act only when the service plays this same playlist and the
                    // chosen row is its current index, so a long-press on another row cannot
                    // interrupt playback.
                    if (audioService != null && playlist != null) {
                        boolean current = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(posAdjusted);
                        if (current) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            final Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                case MENUGROUP_STOP:
                    if (audioService != null && playlist != null) {
                        boolean current = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(posAdjusted);
                        if (current) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            final Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                case MENUGROUP_CACHE_STATE:
                    // For the current track, the player is reset and its cached progress set to 0.
                    // For any other track, only the cached progress is reset, and only when the
                    // cache service is bound. The rows redraw only if something changed.
                    if (audioService != null && playlist != null) {
                        boolean needsUpdate = false;
                        boolean current = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(posAdjusted);
                        if (current) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            needsUpdate = true;
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(posAdjusted), 0);
                            }
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(posAdjusted), 0);
                            needsUpdate = true;
                        }
                        if (needsUpdate) {
                            final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Requires mounted external storage, a valid index and a non-null item. Live streams are
     * refused, and so is the ringtone type on devices without telephony. Otherwise the item, the
     * playlist folder and the type go to SetRingtoneService, whose result broadcasts reach
     * setRingtoneReceiver.
     */
    private void setAsRingtone(final int itemNumber, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                final AudioItem file = playlist.isValidIndex(itemNumber)? playlist.getItem(itemNumber) : null;
                if (file != null) {
                    if (file.getTrackType().isLiveStream()) {
                        String typeName = ringtoneTypeName(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", file);
                        i.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(i);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String typeName = ringtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings and throws IllegalArgumentException
     * for any other value. The callers in this class pass only those three.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String typeName = null;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeName;
    }

    /**
     * Reuses one Toast, setting its text and showing it again, rather than creating a new toast
     * for each message. Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * A max age of 0 is passed from onCreate while track info is showing or being fetched.
     * onRestart passes one day. The manager's answer comes back as a loaded or not-loaded
     * broadcast.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        final Intent i = new Intent("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.action.LOAD", null, this, Radio127520_PlaylistManager.class);
        i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127520_playlist.json");
        i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(i);
    }

    /**
     * Builds the screen, wires the controls and restores saved fields, then either starts a
     * playlist load or builds the playlist directly, depending on expandability and on whether the
     * manager is already busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final ViewStub playbackControls = (ViewStub)findViewById(R.id.music_controls);
        if (playbackControls != null) {
            playbackControls.setLayoutResource(R.layout.radio_controls);
            // With NO_ID, the inflated controls keep the id from their own layout, so later
            // findViewById calls for play, pause and track_title still work.
            playbackControls.setInflatedId(View.NO_ID);
            View stream_controls = playbackControls.inflate();
            if (stream_controls != null) {
                TextView view = (TextView)stream_controls.findViewById(R.id.track_title);
                if (view != null) {
                    try {
                        // A color string that fails to parse leaves the title view's default
                        // color, because the exception is caught and ignored.
                        int textColor = ColorParser.parse("#bebebe");
                        view.setTextColor(textColor);
                    }
                    catch (IllegalArgumentException ex) {
                    }
                }
            }
            else {
                // If the stub produces no view, the controls area is hidden.
                playbackControls.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // -1 marks the theme as not yet resolved, so the helper is asked only once per instance.
        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getThemeId(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setHomeIcon(supportActionBar, false, actionBarStyler.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, supportActionBar, actionBarTheme);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127520_background_image);
        }

        final View background_frosting = findViewById(R.id.background_frosting);
        if (background_frosting != null) {
            // An ARGB color with alpha 0x7f, so the frosting is roughly half transparent over the
            // background image.
            background_frosting.setBackgroundColor(0x7f333333);
        }

        boolean gettingTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String text = "got mLastBad7Html: " + lastHtml;

            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                gettingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The restored title is put back on the controls at once, before any service
            // connection exists.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;

        // If the manager is idle, expandability decides the path. An expandable playlist enables
        // the refresh item and starts a load, and any other playlist is built straight from the
        // four resource arrays and bound to the list.
        if (!Radio127520_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio127520_track_types, R.array.Radio127520_track_files);

            if (playlistIsExpandable) {
                refreshNeeded = true;
                // While track info was showing or being fetched, a max age of 0 is requested.
                // Otherwise a saved playlist up to one day old (86,400,000 ms) is accepted.
                long maxAgeMilliseconds = (showingTrackInfo || gettingTrackInfo)? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAgeMilliseconds);
            }
            else {
                String playlistName = "Radio127520/radio_playlist_509354_542436_127520";
                playlist = new PlaylistExpander(this).setName(playlistName)
                        .setTracks(this, R.array.Radio127520_track_files, R.array.Radio127520_track_titles, R.array.Radio127520_track_descriptions, R.array.Radio127520_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                refreshList(listView);
            }
        }
        else {
            // While the manager is busy, expandability is computed only on a fresh start, because
            // saved state already restored it. An expansion in progress shows the spinner again.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio127520_track_types, R.array.Radio127520_track_files);
                refreshNeeded = playlistIsExpandable;
            }
            if (Radio127520_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout rootView = (LinearLayout)findViewById(R.id.contentLayout);

        ActivityHooks.onCreate(this, rootView);

        ScreenHelper.setup(this);

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Cancels any running track info fetch and drops the service reference. It also clears both
     * drawables of the background image so the bitmap is no longer held by this instance.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        final AudioService old = this.audioService;
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }

        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * The first call creates a PlaylistAdapter with this screen's row layout. Later calls swap the
     * playlist into the existing adapter, which the cast requires to be a PlaylistAdapter. The
     * saved scroll position is then applied, and defaults of 0 and 0 mean the top of the list.
     */
    final void refreshList(ListView listView) {
        if (listView != null) {
            final ListAdapter adapter = this.getListAdapter();

            if (adapter == null) {
                this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127520));
            }
            else {
                PlaylistAdapter listAdapter2 = (PlaylistAdapter)getListAdapter();
                if (listAdapter2 != null) {
                    listAdapter2.setPlaylist(playlist);
                }
            }

            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);

                listView = getListView();
                listView.setSelectionFromTop(listIndex, listTop);
            }

            // A pending sync starts track 0 when the service is idle, or when it is active on a
            // different playlist. The flag is then cleared so this happens at most once per
            // request.
            if (pendingSync && playlist != null && audioService != null) {
                boolean syncPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !syncPlaylist)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Each instance gets its own connection object, created with this activity. onStart binds with
     * it and onStop unbinds with it.
     */
    private final ServiceConnection audioConnection = new AudioServiceConnection8(this);
    private final ServiceConnection cacheConnection = new CacheServiceConnection10(this);

    /**
     * Group ids tag context menu items so onContextItemSelected can tell the actions apart. They
     * only need to be distinct from one another.
     */
    private static final int MENUGROUP_RINGTONE = 1;
    private static final int MENUGROUP_NOTIFICATION = 2;
    private static final int MENUGROUP_ALARM = 3;
    private static final int MENUGROUP_SHARE = 4;
    private static final int MENUGROUP_TRACK_INFO = 6;
    private static final int MENUGROUP_PLAY_NO_BUFFER = 14;
    private static final int MENUGROUP_PLAY_BUFFER = 15;
    private static final int MENUGROUP_PAUSE = 16;
    private static final int MENUGROUP_STOP = 17;
    private static final int MENUGROUP_CACHE_STATE = 18;
    private static final int MENUGROUP_BACKGROUND_DOWNLOAD = 12;
    private static final int MENUGROUP_BACKGROUND_DOWNLOAD_CANCEL = 13;
    private static final int MENUGROUP_BACKGROUND_DOWNLOAD_DELETE = 19;
    private static final int MENUGROUP_DOWNLOAD_AND_PLAY = 11;

    /**
     * -1 means not yet resolved, and onCreate replaces it with the theme id from ActionBarHelper.
     */
    int actionBarTheme = -1;
    private PlayerType playerMode = PlayerType.STREAM;
    private Toast toast = null;

    boolean connecting, serviceBound = false;
    Playlist playlist;
    private boolean bindRequested = false;
    /**
     * Cleared in onCreate and read and cleared in refreshList. When set, the next list refresh
     * starts track 0 unless the service is already busy with this same playlist.
     */
    boolean pendingSync;

    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = false;

    boolean showTimeNext = false;

    /**
     * Created on the thread that constructs the activity, so posted track info tasks run on that
     * thread's looper.
     */
    private final Handler handler = new Handler();
    TrackInfoLoader infoLoader;

    AudioService audioService;
    AudioCacheService audioCacheService;

    SeekBar seekBar;
    private ImageButton playButton, pauseButton, stopButton;
    private ImageView backgroundImage;

    private boolean configChanging;
    private Parcelable listState;
    private MenuItem refreshItem;
    private boolean progressPending;
    private boolean refreshNeeded;
    private boolean playlistIsExpandable;

    private Radio127520AudioServiceReceiver audioServiceReceiver;
    private Radio127520SetRingtoneReceiver setRingtoneReceiver;
    private Radio127520PlaylistManagerReceiver playlistManagerReceiver;

    private Radio127520CacheSyncTask infoTask;

    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;
    int trackInfoScrollY;
    /**
     * Compared by isNewHtml to decide whether a live stream URL needs fetching again. It is saved
     * and restored with the instance state.
     */
    volatile String lastHtml;
    /**
     * The item whose info is being fetched. It must be set before the fetching dialog is shown,
     * and it is cleared when the fetch finishes or fails.
     */
    AudioItem pendingItem;
    TrackInfoTask fetchTask;
    private View trackInfoView;
    private int rotation = -1;
    /**
     * Added to every list position before indexing the playlist. It starts at 0.
     */
    private int listOffset;
    /**
     * Created with a ToggleIndicatorTask bound to this activity. startTimeBlink and stopTimeBlink
     * start and stop it.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new ToggleIndicatorTask(this));

    /**
     * Static, so every instance of this activity shares one styler.
     */
    private static ActionBarStyler actionBarStyler = new ActionBarStyler();
    private static boolean initialized = true;

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog. They only
     * need to be distinct.
     */
    private static final int DIALOGID_ABOUT = 0;
    private static final int DIALOGID_TRACK_INFO = 2;
    private static final int DIALOGID_FETCHING = 3;
}
