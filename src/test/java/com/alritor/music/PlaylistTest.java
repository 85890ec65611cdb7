/*
 * Exercises playlists through the main screen under Robolectric: creating them from the Playlists
 * tab, rejecting empty and duplicate names, adding songs through a track's popup menu and the
 * picker dialog, removing, renaming, deleting, keeping local and online songs across a restart,
 * and listing songs from several playlists once. The helpers build on each other. list() finds a
 * fragment's RecyclerView and row() takes one of its children. trackMenu() and playlistMenu() open
 * a popup and run one item, and pick() and name() act on the latest MaterialDialog. Row checks go
 * through assertRows(), which polls because the lists refresh after the actions return.
 */
package com.alritor.music;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.fragment.FragmentDetailTracks;
import com.alritor.music.fragment.FragmentGenre;
import com.alritor.music.fragment.FragmentMyMusic;
import com.alritor.music.fragment.FragmentPlaylist;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import soundcloud.SoundCloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * HEADER is the first row of the Playlists tab, ahead of the playlists. MENU ends every track
     * row, after the title and artist.
     */
    static final String HEADER = "Create new playlist - Create", MENU = " - \u22ee";
    /**
     * Fragment types that list() searches for: the Playlists tab, an opened list of tracks, and My
     * Music.
     */
    static final Class<?> TAB = FragmentPlaylist.class, TRACKS = FragmentDetailTracks.class, MINE = FragmentMyMusic.class;

    @Test
    public void headerCreatesPlaylistAndBadNamesCreateNothing() {
        Device.mount();
        MainActivity main = Device.start();
        assertRows(main, TAB, HEADER);
        create(main, "Road");
        create(main, "Morning");
        // An empty name shows the playlist error toast and adds nothing.
        create(main, "");
        assertEquals(main.getString(R.string.info_playlist_error), ShadowToast.getTextOfLatestToast());
        // " road " counts as the existing "Road", so case and surrounding spaces are ignored when
        // names are compared. The tab still lists the two names alphabetically, although Road was
        // created first.
        create(main, " road ");
        assertEquals(main.getString(R.string.info_playlist_name_existed), ShadowToast.getTextOfLatestToast());
        assertRows(main, TAB, HEADER, "Morning - 0 songs", "Road - 0 songs");
    }

    @Test
    public void pickerAddsSongsAndOpenedPlaylistRemovesOne() throws Exception {
        Device.mount();
        Device.addSong("Blue Sky", "Ann");
        Device.addSong("Red Sun", "Bob");
        MainActivity main = Device.start();
        create(main, "Zed");
        trackMenu(main, MINE, 0, R.id.action_add_playlist);
        // Item 0 of the picker is "Create new playlist", which opens the name dialog; naming it
        // Alpha puts the first song into the new playlist.
        pick(0);
        name("Alpha");
        trackMenu(main, MINE, 1, R.id.action_add_playlist);
        // The picker lists playlists in creation order, Zed before Alpha, while the tab sorts them
        // by name.
        assertEquals("[Create new playlist, Zed, Alpha]", latest().getItems().toString());
        pick(2);
        assertRows(main, TAB, HEADER, "Alpha - 2 songs", "Zed - 0 songs");
        // Row 0 is the header, so row 1 opens Alpha.
        row(main, TAB, 1).performClick();
        assertRows(main, TRACKS, "Blue Sky - Ann" + MENU, "Red Sun - Bob" + MENU);
        trackMenu(main, TRACKS, 0, R.id.action_remove_from_playlist);
        assertRows(main, TRACKS, "Red Sun - Bob" + MENU);
        main.onBackPressed();
        // Back on the tab, the count reads in the singular for one song.
        assertRows(main, TAB, HEADER, "Alpha - 1 song", "Zed - 0 songs");
    }

    @Test
    public void longPressPlaysAllRenamesAndDeletes() {
        Device.mount();
        MainActivity main = Device.start();
        create(main, "Mix");
        create(main, "Old");
        // The rows are header, Mix and Old, so row 2 is Old, and playing it while it is empty
        // shows the no-song toast.
        playlistMenu(main, 2, R.id.action_play_all);
        assertEquals(main.getString(R.string.info_nosong_playlist), ShadowToast.getTextOfLatestToast());
        playlistMenu(main, 2, R.id.action_rename_playlist);
        assertEquals("Old", ((EditText) latest().getCustomView()).getText().toString());
        name("Night");
        assertRows(main, TAB, HEADER, "Mix - 0 songs", "Night - 0 songs");
        // Row 1 is Mix, and it is removed only once the confirm dialog's positive button is
        // pressed.
        playlistMenu(main, 1, R.id.action_delete_playlist);
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        assertRows(main, TAB, HEADER, "Night - 0 songs");
    }

    @Test
    public void localAndOnlineSongsAreReadBackAfterRestart() throws Exception {
        Device.mount();
        Device.addSong("Blue Sky", "Ann");
        // The local SoundCloud server binds ports 80 and 443, so it is stopped in finally to free
        // them for the next test.
        SoundCloudStandIn server = SoundCloudStandIn.start();
        try {
            MainActivity main = Device.start();
            create(main, "Mix");
            trackMenu(main, MINE, 0, R.id.action_add_playlist);
            pick(1);
            // The first genre opens a track list filled from the server, and its first track goes
            // to Mix, item 1 of the picker.
            row(main, FragmentGenre.class, 0).performClick();
            trackMenu(main, TRACKS, 0, R.id.action_add_playlist);
            pick(1);
            main.onBackPressed();
            main.onBackPressed();
            latest().getActionButton(DialogAction.POSITIVE).performClick();
            // A second start reads the playlists back, and both the local and the online song must
            // still be there, local first.
            main = Device.start();
            assertRows(main, TAB, HEADER, "Mix - 2 songs");
            row(main, TAB, 1).performClick();
            assertRows(main, TRACKS, "Blue Sky - Ann" + MENU, "Gravel Road Anthem - The Loose Hinges" + MENU);
        } finally {
            server.stop();
        }
    }

    @Test
    public void favoritesListEachPlaylistSongOnce() throws Exception {
        Device.mount();
        Device.addSong("Blue Sky", "Ann");
        Device.addSong("Red Sun", "Bob");
        Device.addSong("Green Sea", "Cy");
        MainActivity main = Device.start();
        create(main, "Mix");
        create(main, "Zed");
        // Each pair is a My Music row and a picker item (0 create, 1 Mix, 2 Zed): Green Sea to
        // Zed, Blue Sky to Zed, then Green Sea to Mix.
        for (int[] add : new int[][]{{2, 2}, {0, 2}, {2, 1}}) {
            trackMenu(main, MINE, add[0], R.id.action_add_playlist);
            pick(add[1]);
        }
        main.openPlaylist(null, 15);
        // Green Sea sits in both playlists but appears once, ahead of Blue Sky.
        assertRows(main, TRACKS, "Green Sea - Cy" + MENU, "Blue Sky - Ann" + MENU);
    }

    /**
     * Waits for the Playlists tab's list before pressing the add button and filling in the name
     * dialog.
     */
    static void create(MainActivity main, String name) {
        list(main, TAB);
        main.findViewById(R.id.btn_add_playlist).performClick();
        name(name);
    }

    static void playlistMenu(MainActivity main, int row, int item) {
        row(main, TAB, row).performLongClick();
        menu(item);
    }

    static void trackMenu(MainActivity main, Class<?> type, int row, int item) {
        row(main, type, row).findViewById(R.id.img_menu).performClick();
        menu(item);
    }

    /**
     * Runs the item on the most recent popup menu and lets queued work finish, so callers see its
     * result.
     */
    static void menu(int item) {
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        Device.idle();
    }

    static MaterialDialog latest() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Positions count the picker's rows from 0, with the create item included.
     */
    static void pick(int position) {
        RecyclerView items = latest().getRecyclerView();
        Device.rows(items);
        items.getChildAt(position).performClick();
        Device.idle();
    }

    static void name(String text) {
        MaterialDialog dialog = latest();
        ((EditText) dialog.getCustomView()).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Device.idle();
    }

    static View row(MainActivity main, Class<?> type, int row) {
        RecyclerView list = list(main, type);
        Device.rows(list);
        return list.getChildAt(row);
    }

    /**
     * The lambda gives null while no fragment of the type, or of a subclass, has a view whose
     * list_datas list has an adapter. Otherwise it returns the first such list in the fragment
     * manager's order.
     */
    static RecyclerView list(MainActivity main, Class<?> type) {
        return Device.waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                RecyclerView list = type.isInstance(fragment) && fragment.getView() != null
                        ? (RecyclerView) fragment.getView().findViewById(R.id.list_datas) : null;
                if (list != null && list.getAdapter() != null) {
                    return list;
                }
            }
            return null;
        });
    }

    /**
     * Idles and re-reads up to 100 times until the rows match, then asserts on the last read, so a
     * mismatch shows the final rows. rows starts null, so at least one read happens even when
     * nothing is expected.
     */
    static void assertRows(MainActivity main, Class<?> type, String... expected) {
        List<String> rows = null;
        for (int i = 0; i < 100 && !Arrays.asList(expected).equals(rows); i++) {
            Device.idle();
            rows = Device.rows(list(main, type));
        }
        assertEquals(Arrays.asList(expected), rows);
    }
}
