/*
 * Robolectric tests for the genre tab and the SoundCloud track lists, run against the server that
 * SoundCloudStandIn.start() brings up. Each test opens MainActivity through Device.start, selects
 * tab 1 to reach FragmentGenre, and taps rows to open FragmentDetailTracks. It then reads row
 * texts through Device.rows. The helpers poll with Device.waitFor because the lists fill in
 * asynchronously.
 */
package com.alritor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.fragment.FragmentDetailTracks;
import com.alritor.music.fragment.FragmentGenre;
import com.alritor.music.playservice.MusicService;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import soundcloud.SoundCloudStandIn;
import unnamed.Playlist;
import unnamed.SoundCloudApi;
import unnamed.TrackParser;

@RunWith(RobolectricTestRunner.class)
public class GenresTest {
    /**
     * This prefix plus a track id and ".wav" is the stream url the tests expect, for example AUDIO
     * + "1001.wav".
     */
    static final String AUDIO = "http://api.soundcloud.com/audio/";
    SoundCloudStandIn server;

    /**
     * Stops whatever server a test started. The server-down test never starts one and leaves the
     * field null.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void genreTappedListsItsTopTracksAndOnePlays() throws Exception {
        server = SoundCloudStandIn.start();
        Device.mount();
        MainActivity main = Device.start();
        RecyclerView genres = genres(main);
        assertEquals(Arrays.asList("Rock", "Pop", "Electronic", "Hip Hop", "Jazz", "Classical", "Ambient", "Country"),
                Device.rows(genres));
        // The rows call just before has laid the list out, so child 0 exists here.
        genres.getChildAt(0).performClick();
        RecyclerView tracks = tracks(main);
        assertEquals(Arrays.asList("Gravel Road Anthem - The Loose Hinges - \u22ee",
                "Amplifier Weather - Static Harbor - \u22ee", "Backroad Static - Static Harbor - \u22ee"), Device.rows(tracks));

        // Registers the stream url with a 214000 ms duration and no preparation delay, so
        // ShadowMediaPlayer knows that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + "1001.wav"), new ShadowMediaPlayer.MediaInfo(214000, 0));
        // A one-element array lets the listener lambda keep the shadow of the player the service
        // creates.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        tracks.getChildAt(0).performClick();
        // The tap only records a service start. The test builds MusicService from that intent and
        // delivers startCommand itself, with flags 0 and start id 1.
        Robolectric.buildService(MusicService.class, shadowOf(Device.app()).getNextStartedService()).create().startCommand(0, 1);
        Device.waitFor(() -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(AUDIO + "1001.wav"), player[0].getDataSource());
    }

    @Test
    public void playlistOfArtistAndTitleKeepsItsSearchResults() throws Exception {
        server = SoundCloudStandIn.start();
        Device.mount();
        MainActivity main = Device.start();
        // The parsed playlist carries an artist and a title. The test expects opening it to show
        // two search results and to store them as the playlist's songs, in row order.
        Playlist playlist = TrackParser.parsePlaylists(
                "[{\"id\":7,\"name\":\"Mix\",\"artist\":\"Static Harbor\",\"title\":\"Amplifier Weather\"}]").get(0);
        main.openPlaylist(playlist, 13);
        assertEquals(Arrays.asList("Amplifier Weather - Static Harbor - \u22ee", "Backroad Static - Static Harbor - \u22ee"),
                Device.rows(tracks(main)));
        assertEquals(2, playlist.getSongs().size());
        assertEquals("Backroad Static", playlist.getSongs().get(1).getTitle());
    }

    @Test
    public void streamUrlFromRedirectElseFromBody() throws Exception {
        server = SoundCloudStandIn.start();
        // Per the test name, id 1001 resolves through a redirect and id 1016 through the response
        // body. Unknown id 999 gives null.
        assertEquals(AUDIO + "1001.wav", SoundCloudApi.getStreamUrl(1001));
        assertEquals(AUDIO + "1016.wav", SoundCloudApi.getStreamUrl(1016));
        assertNull(SoundCloudApi.getStreamUrl(999));
    }

    @Test
    public void serverDownShowsEmptyGenreList() {
        // No server is running, so the genre opened at row 1 is expected to load nothing.
        Device.mount();
        MainActivity main = Device.start();
        RecyclerView genres = genres(main);
        Device.rows(genres);
        genres.getChildAt(1).performClick();
        // Waits until the fragment exists and its progress indicator is hidden, then returns the
        // fragment.
        FragmentDetailTracks detail = Device.waitFor(() -> {
            FragmentDetailTracks f = (FragmentDetailTracks) main.getSupportFragmentManager()
                    .findFragmentByTag(FragmentDetailTracks.TAG);
            return f != null && !f.isProgressVisible() ? f : null;
        });
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.tv_no_result).getVisibility());
        // Going back is expected to restore the tab bar and leave all eight genre rows in place.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(8, Device.rows(genres).size());
    }

    /**
     * Selecting tab 1 comes first. The poll then finds the FragmentGenre and returns its list once
     * an adapter is set.
     */
    static RecyclerView genres(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        return Device.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentGenre) {
                    RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.list_datas);
                    return list.getAdapter() != null ? list : null;
                }
            }
            return null;
        });
    }

    /**
     * Returns null until the tagged fragment and its list adapter both exist, so waitFor keeps
     * polling.
     */
    static RecyclerView tracks(MainActivity main) {
        return Device.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(FragmentDetailTracks.TAG);
            RecyclerView list = f != null ? (RecyclerView) f.getView().findViewById(R.id.list_datas) : null;
            return list != null && list.getAdapter() != null ? list : null;
        });
    }
}
