/*
 * Robolectric tests for the device-music list: the empty view, tap to play, search filtering,
 * sharing and deleting. setUp mounts storage before every test so that the rows addSong inserts
 * reach the media store. The helpers lay rows out and open a row's popup menu. They also fire a
 * menu item through its listener, unwrap chooser intents and poll until rows match.
 */
package com.alritor.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.fragment.FragmentDetailTracks;
import com.alritor.music.playservice.MusicService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import unnamed.PlayerManager;
import unnamed.Playlist;
import unnamed.TrackParser;

@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {
    /**
     * Expected row texts. Red Sun is added with a null artist and is expected to read "Unknown".
     */
    static final String BLUE = "Blue Sky - Ann - \u22ee", RED = "Red Sun - Unknown - \u22ee", GREEN = "Green Sea - Joanna - \u22ee";

    @Before
    public void setUp() {
        Device.mount();
    }

    @Test
    public void noSongsShowsTheEmptyView() {
        // Takes fragment 0 as the device-music page and waits until its progress bar is gone.
        View page = Device.start().getSupportFragmentManager().getFragments().get(0).getView();
        Device.waitFor(() -> page.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_result).getVisibility());
    }

    @Test
    public void tapPlaysTheWholeList() throws Exception {
        File blue = Device.addSong("Blue Sky", "Ann");
        Device.addSong("Red Sun", null);
        MainActivity main = Device.start();
        // Taps Red Sun, row 1. The player must hold it as the current song, with both songs queued
        // and Blue Sky first.
        row(StartTest.myMusic(main), 1).performClick();
        PlayerManager player = PlayerManager.getInstance();
        assertEquals("Red Sun", player.getCurrentSong().getTitle());
        assertEquals(blue.getPath(), player.getPlayingList().get(0).getPath());
        assertEquals(2, player.getPlayingList().size());
        Intent service = shadowOf(Device.app()).getNextStartedService();
        assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
        // The tap is expected to start MusicService with this PLAY action.
        assertEquals("super.android.musiconline.stream.action.PLAY", service.getAction());
    }

    @Test
    public void searchFiltersKeepsOnSubmitAndRestoresOnClose() throws Exception {
        Device.addSong("Blue Sky", "Ann");
        Device.addSong("Red Sun", null);
        Device.addSong("Green Sea", "Joanna");
        MainActivity main = Device.start();
        RecyclerView list = StartTest.myMusic(main);
        SearchView search = main.searchView;
        search.setIconified(false);
        // "SKY" matches only Blue Sky, so matching ignores case. "ann" then matches Ann and also
        // Joanna, because "Joanna" contains "ann".
        search.setQuery("SKY", false);
        waitForRows(list, BLUE);
        search.setQuery("ann", false);
        waitForRows(list, BLUE, GREEN);
        // Submitting is expected to collapse the search box and keep the filtered rows.
        search.setQuery("ann", true);
        Device.idle();
        assertTrue(search.isIconified());
        assertEquals(Arrays.asList(BLUE, GREEN), Device.rows(list));
        search.setIconified(false);
        // Closing through the close button must collapse the box and bring back all three rows.
        search.findViewById(android.support.design.R.id.search_close_btn).performClick();
        assertTrue(search.isIconified());
        waitForRows(list, BLUE, RED, GREEN);
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyView() throws Exception {
        Device.addSong("Blue Sky", "Ann");
        MainActivity main = Device.start();
        RecyclerView list = StartTest.myMusic(main);
        main.searchView.setIconified(false);
        main.searchView.setQuery("zzz", false);
        // With no match the list has zero rows, and the no-result view in the list's parent must
        // show.
        waitForRows(list);
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.tv_no_result).getVisibility());
    }

    @Test
    public void shareSendsTheFileOrTitleAndLink() throws Exception {
        File blue = Device.addSong("Blue Sky", "Ann");
        MainActivity main = Device.start();
        PopupMenu menu = menu(StartTest.myMusic(main), 0);
        click(menu, R.id.action_share);
        // A local song shares its file uri as EXTRA_STREAM.
        assertEquals(Uri.fromFile(blue), chosen(main).getParcelableExtra(Intent.EXTRA_STREAM));

        Playlist playlist = new Playlist(1, "Online");
        // The online track's JSON uses single quotes and sets only an id, a title and a link.
        String json = "[{'id':7,'title':'Far Away','permalink_url':'https://x.com/far'}]";
        playlist.setSongs(TrackParser.parseTrackStream(new ByteArrayInputStream(json.getBytes())));
        main.openPlaylist(playlist, 12);
        menu = menu(tracks(main), 0);
        // A song without a local file hides Delete and shares "title\nlink".
        assertFalse(menu.getMenu().findItem(R.id.action_delete_song).isVisible());
        click(menu, R.id.action_share);
        assertEquals("Far Away\nhttps://x.com/far", chosen(main).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteRemovesFileRowAndListing() throws Exception {
        File blue = Device.addSong("Blue Sky", "Ann");
        Device.addSong("Red Sun", null);
        MainActivity main = Device.start();
        RecyclerView list = StartTest.myMusic(main);
        PopupMenu menu = menu(list, 0);
        assertTrue(menu.getMenu().findItem(R.id.action_delete_song).isVisible());
        // Delete asks first. Confirming must remove the row, show the done toast, delete the file
        // and leave one provider row.
        click(menu, R.id.action_delete_song);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.info_delete_song), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForRows(list, RED);
        assertEquals(main.getString(R.string.info_delete_song_done), ShadowToast.getTextOfLatestToast());
        assertFalse(blue.exists());
        assertEquals(1, Device.app().getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void deleteHiddenForASongWhoseFileIsGone() throws Exception {
        // The file is deleted before start while its media row stays, and the menu must then hide
        // Delete.
        Device.addSong("Blue Sky", "Ann").delete();
        MainActivity main = Device.start();
        PopupMenu menu = menu(StartTest.myMusic(main), 0);
        assertFalse(menu.getMenu().findItem(R.id.action_delete_song).isVisible());
    }

    static void waitForRows(RecyclerView list, String... rows) {
        // With no expected rows, this waits until the list shows none.
        Device.waitFor(() -> Arrays.asList(rows).equals(Device.rows(list)));
    }

    static View row(RecyclerView list, int i) {
        // Lays the list out so that child i exists.
        Device.rows(list);
        return list.getChildAt(i);
    }

    static PopupMenu menu(RecyclerView list, int i) {
        // Taps the row's menu icon and returns the latest popup that was created.
        row(list, i).findViewById(R.id.img_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void click(PopupMenu menu, int id) {
        // Calls the popup's listener directly with the item, without the menu being shown.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    static Intent chosen(MainActivity main) {
        // Each share must go through a chooser, and the intent it wraps is returned.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static RecyclerView tracks(MainActivity main) {
        // The fragment is looked up once and is not waited for. Only its adapter is polled.
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(FragmentDetailTracks.TAG)
                .getView().findViewById(R.id.list_datas);
        Device.waitFor(() -> list.getAdapter());
        return list;
    }
}
