/*
 * Drives the music player through MainActivity's views under Robolectric: tapping a song, pausing,
 * seeking, sharing, closing, moving between songs under each repeat mode and shuffle, a song that
 * cannot be opened, the sleep timer and the equalizer screen. play() registers media for the
 * songs, tapFirst() starts the app and taps the first My Music row, and idleFor() hands every
 * started-service intent to one MusicService before advancing the main looper's clock. All waiting
 * is simulated time, so the positions in the assertions follow from the milliseconds idled.
 * state() folds the title, position, play-button text and PlayerManager's flag into one comparable
 * string.
 */
package com.alritor.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.playservice.MusicService;
import com.triggertrap.seekarc.SeekArc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PlayerManager;
import unnamed.PlayerSettings;
import unnamed.Song;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Tails for state(): each begins with the space between the position and the play button's
     * text, then holds that text and the isPlaying flag, so "One 00:05" + PLAYING ends in " true".
     */
    static final String PLAYING = " \u275a\u275a true", STOPPED = " \u25b6 false";
    /**
     * Created lazily by idleFor() for the first started intent and reused afterwards, so every
     * command in a test reaches the same service instance.
     */
    MusicService service;
    MainActivity main;

    /** The device's equalizer: levels from -15 to 15 dB. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Only the level-range query is answered here. The request's first int, read in native
         * byte order, is compared with PARAM_LEVEL_RANGE, and the reply is a 4-byte buffer of two
         * shorts, -1500 and 1500 millibels, flipped so it reads from the start. Every other
         * parameter falls through to ShadowEqualizer's default.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            return parameter.order(ByteOrder.nativeOrder()).getInt(0) != Equalizer.PARAM_LEVEL_RANGE
                    ? super.getDefaultParameter(parameter) : Optional.of(ByteBuffer.allocate(4)
                    .order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).flip());
        }
    }

    /** Starts the app with 3-minute songs the player knows and taps the first. */
    void play(String... titles) throws Exception {
        Device.mount();
        for (String title : titles) {
            // Each song's path gets a 180000 ms duration and a 100 ms preparation delay in
            // ShadowMediaPlayer; songThePlayerCannotOpenShowsError adds a song without this step.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Device.addSong(title, "Ann").getPath()),
                    new ShadowMediaPlayer.MediaInfo(180000, 100));
        }
        tapFirst();
    }

    void tapFirst() {
        main = Device.start();
        Device.rows(StartTest.myMusic(main));
        StartTest.myMusic(main).getChildAt(0).performClick();
        // 200 ms of simulated time is longer than the 100 ms preparation delay, so the tapped song
        // has been prepared before the caller checks it.
        idleFor(200);
    }

    /** Hands the intents started for the service to one service, then runs the clock. */
    void idleFor(long ms) {
        Intent intent;
        // Robolectric queues started-service intents instead of running a service, so this loop
        // drains the queue into onStartCommand (flags 0, start id 1) before the clock moves. Work
        // the service posts is then run by the looper idle below.
        while ((intent = shadowOf(Device.app()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MusicService.class).create().get();
            }
            service.onStartCommand(intent, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idleFor(200);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    String state() {
        return text(R.id.tv_current_song) + " " + text(R.id.tv_current_time) + " "
                + text(R.id.btn_play) + " " + PlayerManager.getInstance().isPlaying();
    }

    @Test
    public void tappedSongPlaysPausesSeeksAndCloses() throws Exception {
        play("One", "Two");
        idleFor(5000);
        // play() already idled 200 ms, so 5.2 s of playback show as 00:05. After the pause, five
        // more seconds leave it there, and one second after resuming it reads 00:06.
        assertEquals("One 00:05" + PLAYING, state());
        click(R.id.fb_play);
        idleFor(5000);
        assertEquals("One 00:05" + STOPPED, state());
        click(R.id.fb_play);
        idleFor(1000);
        assertEquals("One 00:06" + PLAYING, state());
        View slider = main.findViewById(R.id.seekBar1);
        // A lone ACTION_UP at half the slider's width seeks to the middle of the 180 s song, which
        // the screen shows as 01:30.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth() / 2F, 1, 0));
        idleFor(1000);
        assertEquals("One 01:30" + PLAYING, state());
        click(R.id.img_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        click(R.id.btn_close);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_pager).getVisibility());
    }

    @Test
    public void nextPreviousAndSongEndFollowRepeatAndShuffle() throws Exception {
        play("A", "B", "C");
        ArrayList<Song> songs = main.playlistManager.getMyMusicTracks();
        // repeat mode, song playing, what happens, song playing then ("-" for none)
        for (String row : new String[]{"0 A next B", "0 C next C", "0 A prev A", "0 C end -",
                "1 B next C", "1 B prev A", "1 B end B", "2 C next A", "2 A prev C", "2 C end A"}) {
            String[] cells = row.split(" ");
            // Each click on the repeat box moves to the next stored mode, so the loop stops on the
            // mode that the row names.
            while (PlayerSettings.getRepeatMode(main) != Integer.parseInt(cells[0])) {
                click(R.id.cb_repeat);
            }
            // The row's letter indexes the My Music list, e.g. 'C' - 'A' = 2.
            main.playTrack(songs.get(cells[1].charAt(0) - 'A'), songs);
            // An end row idles 180200 ms, 200 ms past the 180000 ms duration, so the song
            // finishes. The other rows wait 200 ms and then press next or previous.
            idleFor(row.contains("end") ? 180200 : 200);
            if (!row.contains("end")) {
                click(row.contains("next") ? R.id.btn_next : R.id.btn_prev);
            }
            String now = PlayerManager.getInstance().isPlaying() ? text(R.id.tv_current_song) : "-";
            // Only the last character is replaced by the observed title or "-", so expected songs
            // must be one letter long. The table pins the rules. Mode 0 stops after the last song
            // and neither wraps nor moves past an end. Mode 1 replays the song at its end, but
            // next and previous still move. Mode 2 wraps both ways.
            assertEquals(row, row.substring(0, row.length() - 1) + now);
        }
        click(R.id.cb_shuffle);
        // With shuffle on in this three-song list, each of six alternating next and previous
        // clicks must change the title.
        for (int i = 0; i < 6; i++) {
            String before = text(R.id.tv_current_song);
            click(i % 2 == 0 ? R.id.btn_next : R.id.btn_prev);
            assertNotEquals(before, text(R.id.tv_current_song));
        }
    }

    @Test
    public void songThePlayerCannotOpenShowsError() throws Exception {
        Device.mount();
        Device.addSong("Broken", "Ann");
        tapFirst();
        assertEquals(main.getString(R.string.info_play_song_error), ShadowToast.getTextOfLatestToast());
        // The position text is empty here, hence two spaces between the title and the stopped
        // tail.
        assertEquals("Broken " + STOPPED, state());
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        play("Long");
        click(R.id.cb_repeat); // repeat one: only the timer ends the song
        click(R.id.img_sleep_mode);
        SeekArc arc = (SeekArc) ShadowDialog.getLatestDialog().findViewById(R.id.seek_sleep);
        // The arc is set to 1 before 0 because SeekArc returns early when the progress does not
        // change, so setting 0 from 0 would not reach the listener. After 0, six minutes pass and
        // playback continues.
        arc.setProgress(1);
        arc.setProgress(0);
        idleFor(6 * 60000);
        assertTrue(PlayerManager.getInstance().isPlaying());
        // Progress 2 is expected to stop the song after exactly ten minutes. It still plays 1 s
        // before that, and at the mark the position is back to 00:00 and the stored sleep minutes
        // are reset to 0.
        arc.setProgress(2);
        idleFor(10 * 60000 - 1000);
        assertTrue(PlayerManager.getInstance().isPlaying());
        idleFor(1000);
        assertEquals("Long 00:00" + STOPPED, state());
        assertEquals(0, PlayerSettings.getSleepMinutes(main));
    }

    @Test
    @Config(shadows = DeviceEqualizer.class)
    public void equalizerSetsBandLevels() throws Exception {
        play("Song");
        click(R.id.img_equalizer);
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The screen's private equalizer field is read by reflection, so band levels are checked
        // on the Equalizer itself rather than through the views.
        Equalizer equalizer = ReflectionHelpers.getField(screen, "equalizer");
        ViewGroup bands = (ViewGroup) screen.findViewById(R.id.layout_bands);
        assertEquals(2 * equalizer.getNumberOfBands(), bands.getChildCount());
        ((SeekBar) bands.getChildAt(3)).setProgress(2100);
        assertEquals(0, equalizer.getBandLevel((short) 0));
        assertEquals(600, equalizer.getBandLevel((short) 1));
    }
}
