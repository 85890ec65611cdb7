/*
 * Commands arrive as start intents whose action is PREFIX plus a suffix, and results leave as
 * broadcasts built by playerIntent. PlayerManager's loading, ready and playing flags are the
 * shared state. play() clears ready and playing, sets loading and, for a remote song, looks up the
 * stream URL on a pool thread before posting back to the main handler. startPlayer uses a result
 * only while loading is still set and the song is still current. Seek and toggle wait for ready,
 * which onPrepared sets. Completion, NEXT and PREVIOUS go through pickSong and then moveTo, which
 * calls play() again.
 */
package com.alritor.music.playservice;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Random;

import unnamed.PlayerManager;
import unnamed.PlayerSettings;
import unnamed.Song;
import unnamed.SoundCloudApi;
import unnamed.StringUtils;
import unnamed.ThreadPoolManager;

/**
 * Plays PlayerManager's current song and broadcasts every state change under
 * ACTION_BROADCAST_PLAYER, with the state in the "action" extra.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * PREFIX is put before both the actions onStartCommand accepts and the ones it broadcasts, so
     * senders and receivers must use the same string.
     */
    private static final String PREFIX = "super.android.musiconline.stream";
    private MediaPlayer player;
    private Handler handler;
    private final Random random = new Random();

    /**
     * It posts itself again every second only while a player exists and PlayerManager reports
     * playing. Once either check fails, the chain stops until startPositionUpdates posts it again.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null && PlayerManager.getInstance().isPlaying()) {
                sendBroadcast(playerIntent(".action.UPDATE_POS").putExtra("value", player.getCurrentPosition()));
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            // The time has run out, so the dialog shows the timer off again.
            PlayerSettings.setSleepMinutes(MusicService.this, 0);
            stopPlayback();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an action, does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            if (action.equals(PREFIX + ".action.PLAY")) {
                play();
            } else if (action.equals(PREFIX + ".action.TOGGLE_PLAYBACK")) {
                togglePlayback();
            } else if (action.equals(PREFIX + ".action.NEXT")) {
                moveTo(pickSong(true, false));
            } else if (action.equals(PREFIX + ".action.PREVIOUS")) {
                moveTo(pickSong(false, false));
            } else if (action.equals(PREFIX + ".action.ACTION_SEEK")) {
                // A seek is skipped until onPrepared has set ready. The value is a position in
                // milliseconds, as MediaPlayer.seekTo takes it.
                if (player != null && PlayerManager.getInstance().isReady()) {
                    player.seekTo(intent.getIntExtra("value", 0));
                }
            } else if (action.equals(PREFIX + ".action.ACTION_UPDATE_SLEEP_MODE")) {
                // A new time replaces the running one; 0 minutes only cancels it.
                handler.removeCallbacks(sleepTask);
                int minutes = PlayerSettings.getSleepMinutes(this);
                if (minutes > 0) {
                    // The long constant keeps the product in long; for example, 30 minutes gives
                    // 1,800,000 ms.
                    handler.postDelayed(sleepTask, minutes * 60000L);
                }
            }
        }
        // With START_NOT_STICKY the system does not recreate a killed service until a new start
        // intent arrives.
        return START_NOT_STICKY;
    }

    private void play() {
        final Song song = PlayerManager.getInstance().getCurrentSong();
        if (song == null) {
            return;
        }
        // The old player is released and the flags are reset before loading, so toggle and seek
        // are refused until the new song is prepared.
        releasePlayer();
        PlayerManager.getInstance().setPlaying(false);
        PlayerManager.getInstance().setReady(false);
        PlayerManager.getInstance().setLoading(true);
        broadcast(".action.LOADING");
        if (song.isLocal()) {
            startPlayer(song, song.getPath());
        } else {
            // The URL lookup runs off the main thread. Its result is posted to handler, which
            // onCreate made on the main thread, so every MediaPlayer call stays on that thread.
            ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final String url = SoundCloudApi.getStreamUrl(song.getId());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startPlayer(song, url);
                        }
                    });
                }
            });
        }
    }

    private void startPlayer(Song song, String source) {
        // A URL that arrives after another song was chosen, or after a stop, is dropped.
        if (song != PlayerManager.getInstance().getCurrentSong() || !PlayerManager.getInstance().isLoading()) {
            return;
        }
        // A source that StringUtils.isEmpty rejects, such as a failed lookup, ends in an ERROR
        // broadcast.
        if (StringUtils.isEmpty(source)) {
            onPlayError();
            return;
        }
        // If two lookups for the same song both pass the check above, this release still leaves
        // only one player.
        releasePlayer();
        try {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setDataSource(source);
            // prepareAsync returns at once; onPrepared or onError follows through the listeners
            // set above.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onPlayError();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The session id is stored before playback so that EqualizerActivity can build its
        // Equalizer on it.
        PlayerManager.getInstance().setAudioSessionId(mp.getAudioSessionId());
        mp.start();
        PlayerManager.getInstance().setLoading(false);
        PlayerManager.getInstance().setReady(true);
        PlayerManager.getInstance().setPlaying(true);
        broadcast(".action.DIMISS_LOADING");
        broadcast(".action.PLAY");
        startPositionUpdates();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Passing completed as true lets repeat one return the same song; a null pick stops
        // playback instead.
        Song next = pickSong(true, true);
        if (next == null) {
            stopPlayback();
        } else {
            moveTo(next);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onPlayError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void togglePlayback() {
        if (player == null || !PlayerManager.getInstance().isReady()) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            PlayerManager.getInstance().setPlaying(false);
            // Pausing ends the position broadcasts; resuming restarts them.
            handler.removeCallbacks(positionUpdater);
            broadcast(".action.PAUSE");
        } else {
            player.start();
            PlayerManager.getInstance().setPlaying(true);
            broadcast(".action.PLAY");
            startPositionUpdates();
        }
    }

    /**
     * The song after (forward) or before the current one, or null for none. Repeat one replays
     * the song on completion only; shuffle picks another song at random; past either end of the
     * list only repeat all wraps around.
     */
    private Song pickSong(boolean forward, boolean completed) {
        ArrayList<Song> songs = PlayerManager.getInstance().getPlayingList();
        Song current = PlayerManager.getInstance().getCurrentSong();
        if (songs == null || songs.isEmpty()) {
            return null;
        }
        int repeatMode = PlayerSettings.getRepeatMode(this);
        // Mode 1 applies only on completion, so NEXT and PREVIOUS still move to another song.
        if (completed && repeatMode == 1 && current != null) {
            return current;
        }
        int index = songs.indexOf(current);
        int size = songs.size();
        if (PlayerSettings.isShuffleEnabled(this) && size > 1) {
            // Drawing from size minus one and shifting picks at or past the current index skips
            // the current song. For example, with index 2 and size 5, picks 0 to 3 map to 0, 1, 3
            // and 4. If the current song is not in the list, index is -1 and all 5 can be drawn.
            int pick = random.nextInt(index < 0 ? size : size - 1);
            return songs.get(index >= 0 && pick >= index ? pick + 1 : pick);
        }
        int next = index + (forward ? 1 : -1);
        if (next < 0 || next >= size) {
            if (repeatMode != 2) {
                return null;
            }
            // Only repeat mode 2 wraps. With size 5, forward from 4 gives (5+5)%5 = 0, and
            // backward from 0 gives (-1+5)%5 = 4.
            next = (next + size) % size;
        }
        return songs.get(next);
    }

    private void moveTo(Song song) {
        if (song == null) {
            return;
        }
        PlayerManager.getInstance().setCurrentSong(song);
        // NEXT and UPDATE_STATUS go out before play() sends LOADING.
        broadcast(".action.NEXT");
        broadcast(".action.UPDATE_STATUS");
        play();
    }

    private void stopPlayback() {
        releasePlayer();
        // This differs from onPlayError only in the broadcast action, STOP here versus ERROR.
        PlayerManager.getInstance().onStopped();
        broadcast(".action.STOP");
    }

    private void onPlayError() {
        releasePlayer();
        PlayerManager.getInstance().onStopped();
        broadcast(".action.ERROR");
    }

    private void startPositionUpdates() {
        // Removing the runnable first keeps a single update chain, so resuming twice does not
        // double the rate.
        handler.removeCallbacks(positionUpdater);
        handler.post(positionUpdater);
    }

    private void releasePlayer() {
        // Every release also ends the position broadcasts.
        handler.removeCallbacks(positionUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void broadcast(String action) {
        sendBroadcast(playerIntent(action));
    }

    private Intent playerIntent(String action) {
        // Every broadcast has this one action; the state goes in the "action" extra, and position
        // updates add a "value" extra.
        Intent intent = new Intent(PREFIX + ".action.ACTION_BROADCAST_PLAYER");
        intent.putExtra("action", PREFIX + action);
        return intent;
    }

    @Override
    public void onDestroy() {
        // The null token removes every pending runnable, including the sleep timer and any posted
        // startPlayer call.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        PlayerManager.getInstance().onStopped();
        super.onDestroy();
    }
}
