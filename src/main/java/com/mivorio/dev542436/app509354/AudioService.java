/*
 * Runs the playback of one Playlist, or of a single URL, inside a service. Each action that
 * arrives through onStartCommand calls one method. A new track goes through playItem, which sets
 * the data source and calls prepareAsync, and onPrepared then seeks to the saved position and
 * starts the player. The actions, the MediaPlayer callbacks and onAudioFocusChange all share
 * playerState, currentItem, autoPlay and focusState, and setPlayerState broadcasts every state
 * change. stopPlayer is the path back to Stopped: it saves the position, resets the player, drops
 * the foreground notification and gives up the focus.
 */
package com.mivorio.dev542436.app509354;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a Playlist with a MediaPlayer. Screens bind to it (ServiceBinder), hand it their playlist
 * and start it with its actions: play (extra TRACK_INDEX), pause, stop, next, previous, skip (end
 * the track as if it had finished), rewind (back to the track's start), a URL outside the
 * playlist (the intent's data), and pause-if-playing / play-if-paused around an interstitial. At
 * a track's end the playlist's repeat and shuffle modes pick the next one. A file track resumes
 * where it was left; a cached copy (AudioCacheService) is played instead of the remote file.
 *
 * It broadcasts STATE_CHANGED (extra STATE, a PlaybackState name), NOW_PLAYING_TEXT_CHANGED,
 * POSITION_CHANGED (extra SEEK_POSITION, seconds) every second while playing, TRACK_CHANGED and ERROR
 * (extra ERROR_MESSAGE), and shows a notification while playing.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * onStartCommand compares each intent's action with this prefix plus a name, e.g. ACTION +
     * "PLAY", so intents sent to the service must use the same strings.
     */
    private static final String ACTION = "com.mivorio.dev542436.app509354.audio.action.";
    /**
     * Prefix of every broadcast name that broadcast() builds, e.g. BROADCAST + "STATE_CHANGED".
     */
    private static final String BROADCAST = "com.mivorio.dev542436.app509354.broadcast.";
    /**
     * Prefix of the extras read from start intents and put into broadcasts.
     */
    private static final String EXTRA = "com.mivorio.dev542436.app509354.extra.";
    /**
     * Every updateNotification call reuses this id, so a new text replaces the notification shown
     * instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";
    /** Volume while another app may play over this one (ducking). */
    private static final float DUCK_VOLUME = 0.1f;

    /**
     * Created by the first playItem and reused for later tracks after reset(); it becomes null
     * again only in releasePlayer.
     */
    AudioPlayer player;
    /**
     * Changed only through setPlayerState, so each change is broadcast to the screens.
     */
    PlayerState playerState = PlayerState.Stopped;
    /**
     * Ducking lowers the volume in startPlayer and onAudioFocusChange; NoFocus comes back on a
     * focus loss or when stopPlayer abandons the focus.
     */
    FocusState focusState = FocusState.NoFocus;
    AudioFocusHelper audioFocus;

    private Playlist playlist;
    /** The track in the player; null when stopped. */
    private AudioItem currentItem;
    /**
     * Empty while stopped; playItem sets it to the track's title, and every change is broadcast.
     */
    private String nowPlayingText = "";
    /** Resume when the audio focus comes back after a pause for its loss. */
    private boolean autoPlay;
    /** Where the track being prepared starts, in ms. */
    private int startPosition;
    /** Where each file track was left, in ms, by URI. */
    private final Map<String, Integer> savedPositions = new HashMap<String, Integer>();
    /**
     * Made for the first live stream and then kept; it is not reference counted, so one release
     * undoes any number of acquires.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * Bound to the main looper, so the position ticker runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker reschedules itself only while playing, so any other state ends the
            // ticking on its own; startPlayer posts it again.
            if (playerState == PlayerState.Playing) {
                broadcastPosition(getPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkState.attach(this);
        audioFocus = new AudioFocusHelper(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                play(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getNextAction().equals(action)) {
                next();
            } else if (getPreviousAction().equals(action)) {
                previous();
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getRewindAction().equals(action)) {
                rewind();
            } else if ((ACTION + "URL").equals(action)) {
                playUrl(intent);
            } else if ((ACTION + "PAUSE_IF_PLAYING").equals(action)) {
                pauseIfPlaying();
            } else if ((ACTION + "PLAY_IF_PAUSED").equals(action)) {
                playIfPaused(intent);
            }
        }
        // After the system kills the service, it is not recreated unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    // action strings

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    public String getSkipAction() {
        return ACTION + "SKIP";
    }

    public String getRewindAction() {
        return ACTION + "REWIND";
    }

    // what the screens read and set

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Takes in a playlist just handed over: when it holds the track in the player, that track
     * becomes its current one, so next and previous go on from it. Tells the screens the track
     * may have changed.
     */
    public void refresh() {
        if (playlist != null && currentItem != null) {
            // This is -1 when the new playlist does not hold the track, e.g. a URL played with
            // playUrl; the playlist then keeps its own current index.
            int index = playlist.indexOf(currentItem);
            if (index != -1) {
                playlist.setCurrentIndex(index);
            }
        }
        // Sent even when nothing changed, so the screens always read the track again after a
        // handover.
        sendBroadcast(broadcast("TRACK_CHANGED"));
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        // With no playlist handed over, the screens see sequential mode.
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    /** Whether to resume when the audio focus comes back; a user's action clears it first. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** The track in the player, or AudioItem.empty() when stopped. */
    public AudioItem getCurrentItem() {
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    String getTrackTitle() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    public PlaybackState getState() {
        // Relies on PlaybackState having a constant for each PlayerState name; otherwise valueOf
        // throws IllegalArgumentException.
        return PlaybackState.valueOf(playerState.name());
    }

    public boolean isPlaying() {
        return playerState == PlayerState.Playing;
    }

    public boolean isPaused() {
        return playerState == PlayerState.Paused;
    }

    public boolean isIdle() {
        return playerState == PlayerState.Stopped;
    }

    /** Preparing, playing or paused. */
    public boolean isActive() {
        return playerState != PlayerState.Stopped;
    }

    public boolean isStreaming() {
        return currentItem != null && currentItem.getTrackType().isLiveStream();
    }

    /** Position in the track in seconds, as the screens show it, or -1 when the player has none. */
    public int getPosition() {
        // The player's ms are truncated: 65400 ms gives 65. The SEEK_TO check limits the read to a
        // player in a state that has a position.
        return player != null && player.canPerform(PlayerCommand.SEEK_TO) ? player.getCurrentPosition() / 1000 : -1;
    }

    /** Forgets where the track in the player was left and takes it back to its start. */
    public void resetPlayer() {
        if (currentItem != null) {
            savedPositions.remove(currentItem.getUri());
        }
        rewind();
    }

    private void releasePlayer() {
        // The ticker goes first, so no tick ever reads a released player.
        handler.removeCallbacks(positionTicker);
        if (player != null) {
            player.release();
            player = null;
        }
        releaseWifiLock();
    }

    // the actions

    /**
     * Plays the playlist's track TRACK_INDEX (its current one when the extra is absent): a paused
     * track resumes, a track already playing goes on, another one starts.
     */
    void play(Intent intent) {
        requestAudioFocus();
        // Without a playlist, or with an empty one, the action does nothing beyond the focus
        // request.
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        // Without the extra, the playlist's current track is played.
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex());
        if (!playlist.isValidIndex(index)) {
            // An index out of range falls back to the first track: TRACK_INDEX 7 in a three-track
            // playlist plays track 0.
            index = 0;
        }
        AudioItem item = playlist.getItem(index);
        playlist.setCurrentIndex(index);
        // If the same track is playing or preparing, it is left alone, since onPrepared will start
        // it; only a paused one is resumed. Any other case loads the track afresh.
        if (item != null && item.isSameAs(currentItem) && playerState != PlayerState.Stopped) {
            if (playerState == PlayerState.Paused) {
                resume();
            }
        } else if (item != null) {
            playItem(item);
        }
    }

    /** Pauses a playing track. Unless asked by the user it resumes when the audio focus returns. */
    void pause(boolean byUser) {
        // player is non-null here, because only startPlayer sets Playing and it checks the player
        // first.
        if (playerState == PlayerState.Playing && player.canPerform(PlayerCommand.PAUSE)) {
            player.pause();
            // A user's pause clears autoPlay, so a returning focus won't restart what the user
            // stopped; a pause for a focus loss or an interstitial sets it.
            autoPlay = !byUser;
            handler.removeCallbacks(positionTicker);
            setPlayerState(PlayerState.Paused);
            // Drops the foreground state and its notification; resume shows the notification
            // again.
            stopForeground(true);
            onPlaybackPaused();
        }
    }

    void stop() {
        stopPlayer();
        onAfterStop();
    }

    void next() {
        // MANUAL marks the step as the user's, unlike AUTOMATIC in skip; when advance returns
        // false, nothing changes.
        if (playlist != null && playlist.advance(AdvanceReason.MANUAL)) {
            playItem(playlist.getCurrentItem());
        }
    }

    void previous() {
        // When previous returns false, the track in the player goes on unchanged.
        if (playlist != null && playlist.previous()) {
            playItem(playlist.getCurrentItem());
        }
    }

    /** Ends the track as if it had finished: the playlist's modes decide what plays next. */
    void skip() {
        if (currentItem == null) {
            return;
        }
        // Checked before currentItem is cleared. A track played from a URL is not in the playlist,
        // so its end stops playback.
        boolean inPlaylist = playlist != null && playlist.indexOf(currentItem) != -1;
        // The track is over: nothing of it is kept to resume.
        savedPositions.remove(currentItem.getUri());
        // Cleared before playItem so onBeforePlay does not save the finished track's position
        // again, and stopPlayer below finds nothing to save.
        currentItem = null;
        // AUTOMATIC lets the playlist's repeat and shuffle modes choose what follows; when it
        // returns false, playback stops and the screens get position 0.
        if (inPlaylist && playlist.advance(AdvanceReason.AUTOMATIC)) {
            playItem(playlist.getCurrentItem());
        } else {
            stopPlayer();
            onPlaybackStopped();
        }
    }

    void rewind() {
        // The seek happens only when the player can seek, and the screens are told position 0 at
        // once rather than at the next tick.
        if (player != null && player.canPerform(PlayerCommand.SEEK_TO)) {
            player.seekTo(0);
            broadcastPosition(0);
        }
    }

    /** Plays the URL in the intent's data, outside the playlist. */
    void playUrl(Intent intent) {
        String url = intent.getDataString();
        if (url != null) {
            requestAudioFocus();
            // Played as a FILE track, so, like any file track, its position is saved and restored
            // by its URI.
            playItem(new AudioItem(url, url, "", "", "", "", AudioSource.FILE));
        }
    }

    void pauseIfPlaying() {
        if (playerState == PlayerState.Playing) {
            // pause(false) sets autoPlay, so a returning audio focus resumes the track.
            pause(false);
        }
    }

    void playIfPaused(Intent intent) {
        // Only a paused track is played, so an interstitial that found nothing playing starts
        // nothing afterwards.
        if (playerState == PlayerState.Paused) {
            play(intent);
        }
    }

    // the player

    /** Loads item into the player and prepares it; onPrepared starts it. */
    private void playItem(AudioItem item) {
        // Runs while currentItem is still the old track, so that track's position is saved before
        // reset() loses it.
        onBeforePlay();
        // No tick may read the player while it is being reset and prepared.
        handler.removeCallbacks(positionTicker);
        if (player == null) {
            player = new AudioPlayer(this);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Keeps the CPU awake during playback while the screen is off.
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        } else {
            // Returns the player to its idle state, the only state in which setDataSource is
            // accepted.
            player.reset();
        }
        // Set before the data source so that a failure's message names this track.
        currentItem = item;
        // Cleared because resumeStream is not called for a live stream; without this, a stream
        // would start at the previous track's position.
        startPosition = 0;
        setNowPlayingText(item.getTitle());
        sendBroadcast(broadcast("TRACK_CHANGED"));
        try {
            if (item.isAsset()) {
                AssetFileDescriptor afd = getAssets().openFd(assetPath(item));
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The player has what it needs once setDataSource returns, so the descriptor can
                // be closed here.
                afd.close();
            } else {
                player.setDataSource(sourceOf(item));
            }
        } catch (IOException e) {
            // On a failure the state never reaches Preparing; playbackFailed stops everything.
            playbackFailed(e.getMessage());
            return;
        }
        // Set before prepareAsync so isActive is true during preparation and play() does not load
        // the same track again.
        setPlayerState(PlayerState.Preparing);
        if (item.getTrackType().isLiveStream()) {
            // A live stream holds the Wi-Fi lock and starts wherever the stream is.
            startStream(item.getUri());
        } else {
            Integer position = savedPositions.get(item.getUri());
            // A file track left at 42000 ms starts again at 42 s; one never played starts at 0.
            resumeStream(item.getUri(), position != null ? position : 0);
        }
        // Returns at once; onPrepared later seeks and starts the track.
        player.prepareAsync();
    }

    private String assetPath(AudioItem item) {
        String folder = playlist != null ? playlist.getFolder() : "";
        // Folder "music" and URI "a.mp3" give "music/a.mp3"; with no playlist or an empty folder,
        // the URI is used as it stands.
        return folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
    }

    /** The cached copy of a file track when AudioCacheService has it, else its URI. */
    private String sourceOf(AudioItem item) {
        if (item.isDownloadable()) {
            // Only downloadable tracks are looked up, and the cached path is used only if a file
            // already exists there; otherwise the URI is played.
            String cached = AudioCacheMap.NONE.createPath(item.getUri());
            if (new File(cached).exists()) {
                return cached;
            }
        }
        return item.getUri();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The seek comes before the start so a resumed track does not play its first moments.
        if (startPosition > 0) {
            player.seekTo(startPosition);
        }
        resume();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished track is handled as a skip: its saved position is dropped and the playlist
        // picks what follows.
        skip();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playbackFailed(null);
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards, which would skip to the next track.
        return true;
    }

    /** Tells the screens the track can't be played, and stops. */
    private void playbackFailed(String detail) {
        // The title comes from currentItem, which stopPlayer clears only after the broadcast.
        String message = getString(R.string.audio_error_playing, getTrackTitle());
        if (detail != null && detail.length() > 0) {
            message = message + ": " + detail;
        }
        Intent intent = broadcast("ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
        sendBroadcast(intent);
        // The error is broadcast before stopPlayer clears the track and sends STATE_CHANGED
        // Stopped.
        stopPlayer();
        onPlaybackStopped();
    }

    /** Shows the playing notification and starts the player. */
    private void resume() {
        // The text is the title with the playing label in brackets; startForeground runs before
        // the player starts.
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayer();
    }

    /** Starts (or resumes) the prepared player at the volume it has with the focus held. */
    void startPlayer() {
        if (player != null && player.canPerform(PlayerCommand.START)) {
            // Under a ducked focus the track starts at volume 0.1, otherwise at full volume.
            float volume = focusState == FocusState.Ducking ? DUCK_VOLUME : 1.0f;
            player.setVolume(volume, volume);
            player.start();
            setPlayerState(PlayerState.Playing);
            // Any pending tick is removed first, so only one ticker runs after repeated starts;
            // the post sends the position at once.
            handler.removeCallbacks(positionTicker);
            handler.post(positionTicker);
        }
    }

    private void stopPlayer() {
        handler.removeCallbacks(positionTicker);
        // The position must be read before reset(), which loses it.
        if (currentItem != null && playerState != PlayerState.Stopped) {
            savePosition();
        }
        if (player != null) {
            player.reset();
        }
        currentItem = null;
        // Cleared so that a later focus gain does not resume a stopped track.
        autoPlay = false;
        releaseWifiLock();
        stopForeground(true);
        // The focus is abandoned only when held or ducked, then marked NoFocus so the next play
        // asks for it again.
        if (audioFocus != null && focusState != FocusState.NoFocus) {
            audioFocus.abandonFocus();
            focusState = FocusState.NoFocus;
        }
        setPlayerState(PlayerState.Stopped);
        setNowPlayingText("");
    }

    private void savePosition() {
        // Live streams have no position to come back to; the SEEK_TO check limits
        // getCurrentPosition to a player that has one.
        if (!currentItem.getTrackType().isLiveStream() && player.canPerform(PlayerCommand.SEEK_TO)) {
            savedPositions.put(currentItem.getUri(), player.getCurrentPosition());
        }
    }

    /** Sets the player's state and broadcasts it when it changed. */
    void setPlayerState(PlayerState state) {
        // Only changes are broadcast, so setting Playing twice sends a single STATE_CHANGED.
        if (playerState != state) {
            playerState = state;
            Intent intent = broadcast("STATE_CHANGED");
            intent.putExtra(EXTRA + "STATE", state.name());
            sendBroadcast(intent);
        }
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        Intent intent = broadcast("NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", text);
        sendBroadcast(intent);
    }

    private void broadcastPosition(int position) {
        Intent intent = broadcast("POSITION_CHANGED");
        intent.putExtra(EXTRA + "SEEK_POSITION", position);
        sendBroadcast(intent);
    }

    private Intent broadcast(String name) {
        Intent intent = new Intent(BROADCAST + name);
        // Limits delivery to receivers in this app's package.
        intent.setPackage(getPackageName());
        return intent;
    }

    /** Shows text in the ongoing notification that keeps the service in the foreground. */
    void updateNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a notification needs a channel; low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build();
        // Each call replaces the notification under NOTIFICATION_ID and keeps the service in the
        // foreground.
        startForeground(NOTIFICATION_ID, notification);
    }

    // audio focus

    void requestAudioFocus() {
        if (focusState != FocusState.Focused) {
            // A refused request leaves focusState as it was, so the next play asks again.
            if (audioFocus != null && audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
                focusState = FocusState.Focused;
            }
        }
    }

    /** Volumes the player gets back when the focus returns after ducking. */
    int getResumeLeftVolume() {
        return 1;
    }

    int getResumeRightVolume() {
        return 1;
    }

    /**
     * A transient loss pauses with autoPlay set, so the following AUDIOFOCUS_GAIN resumes the
     * track. A full loss pauses as if by the user, so only a user's play starts it again. Ducking
     * only lowers the volume.
     */
    void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            focusState = FocusState.Focused;
            if (player != null) {
                // Restores full volume after ducking, even when nothing is playing.
                player.setVolume(getResumeLeftVolume(), getResumeRightVolume());
            }
            // autoPlay is cleared so that one gain resumes the track only once.
            if (autoPlay && playerState == PlayerState.Paused) {
                autoPlay = false;
                resume();
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            focusState = FocusState.Ducking;
            if (player != null) {
                player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // pause(false) leaves the track ready to resume when the focus returns.
            focusState = FocusState.NoFocus;
            pause(false);
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            focusState = FocusState.NoFocus;
            // pause(true) clears autoPlay, so after a permanent loss the track never resumes by
            // itself.
            pause(true);
            break;
        default:
            break;
        }
    }

    // hooks a subclass may change

    /** Before another track is loaded: the one in the player keeps where it was left. */
    protected void onBeforePlay() {
        if (currentItem != null && playerState != PlayerState.Stopped) {
            savePosition();
        }
    }

    /** After the stop action: the service ends once no screen is bound to it. */
    protected void onAfterStop() {
        stopSelf();
    }

    /** After a pause: the screens get the position the track stopped at. */
    protected void onPlaybackPaused() {
        broadcastPosition(getPosition());
    }

    /** After playback ended by itself (end of the playlist, an error): the position goes to 0. */
    protected void onPlaybackStopped() {
        broadcastPosition(0);
    }

    /** A live stream is about to be prepared: the Wi-Fi stays on while it plays. */
    protected void startStream(String url) {
        if (wifiLock == null) {
            wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-AudioService");
            wifiLock.setReferenceCounted(false);
        }
        // Acquiring a held, non-counted lock again has no further effect.
        wifiLock.acquire();
    }

    /** A file track is about to be prepared: it starts at position ms. */
    protected void resumeStream(String url, long position) {
        // Narrowed to int for the seek in onPrepared.
        startPosition = (int) position;
    }

    private void releaseWifiLock() {
        // The isHeld check skips a lock that was never acquired or is already released.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
