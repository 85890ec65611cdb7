/*
 * Robolectric tests for MainActivity: the about dialog, the rate prompt, back navigation, the url
 * page, the launch analytics event, stored backgrounds and reloading on network change. The local
 * start() enters touch mode, mounts storage and adds one device song, "Blue Sky" by Ann, before
 * running Device.start. The After method leaves touch mode again. The helpers wrap key events,
 * popped started intents and list lookups.
 */
package com.alritor.music;

import static org.junit.Assert.*;
import static com.alritor.music.Device.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.graphics.drawable.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.app.*;
import android.support.v7.widget.*;
import android.view.*;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.*;
import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.fragment.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import soundcloud.SoundCloudStandIn;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    // on a touch screen
    static MainActivity start() throws Exception {
        // Touch mode is set before the activity is built, so the screen starts in it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        mount();
        // Each call adds another row, so a test that starts four times ends with four "Blue Sky"
        // rows over one file.
        addSong("Blue Sky", "Ann");
        return Device.start();
    }

    @After
    public void leaveTouchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /**
     * Pops the oldest started intent, so each call consumes one.
     */
    static Intent started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    static int back(MainActivity main) {
        // Sends back as a down and up pair, as a key press would, then idles.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            main.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        idle();
        // Counts every dialog shown so far in the test, not just new ones. A result of 0 means
        // none has appeared yet.
        return ShadowDialog.getShownDialogs().size();
    }

    /**
     * Polls for a list_datas view under the parent that already has an adapter.
     */
    static RecyclerView list(View parent) {
        return waitFor(() -> {
            RecyclerView list = (RecyclerView) parent.findViewById(R.id.list_datas);
            return list != null && list.getAdapter() != null ? list : null;
        });
    }

    static View tab(MainActivity main, int i) {
        return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(i).getView();
    }

    static void tapFirst(RecyclerView list) {
        // Lays the list out first so that child 0 exists to be clicked.
        rows(list);
        list.getChildAt(0).performClick();
        idle();
    }

    @Test
    public void aboutShowsVersionAndEachButtonOpensItsLinkAndCloses() throws Exception {
        MainActivity main = start();
        // For each of the three buttons, reopens About from the toolbar menu and checks the
        // version text. It then taps the button, expects an ACTION_VIEW intent with an http link,
        // and expects the dialog gone.
        for (int button : new int[]{R.id.bt_gplus, R.id.bt_www, R.id.bt_twitter}) {
            ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_about, 0);
            idle();
            FragmentManager fm = main.getSupportFragmentManager();
            DialogFragment about = (DialogFragment) fm.findFragmentByTag(AboutDialog.class.getName());
            assertEquals("Cloud Music Player\nVersion 2.2 (build 13)", texts(about.getDialog().findViewById(R.id.tv_message)));
            about.getDialog().findViewById(button).performClick();
            idle();
            Intent link = started(main);
            assertTrue(link.getAction().equals(Intent.ACTION_VIEW) && link.getDataString().startsWith("http"));
            assertNull(fm.findFragmentByTag(AboutDialog.class.getName()));
        }
    }

    @Test
    public void rateFromThirdLaunchMarksRatedOpensStoreAndIsNotBuiltAgain() throws Exception {
        start();
        start();
        // No rate dialog is expected after the first two starts, and one is expected after the
        // third.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity main = start();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting is expected to mark the app rated and open its Play Store details page for
        // this package.
        assertTrue(PlayerSettings.isRated(main));
        Intent store = started(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
        start();
        // A fourth start must show no new dialog, so the latest one is still the same object. The
        // stored launch count is expected to stay at 3.
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, app().getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0));
    }

    @Test
    public void backClosesPlayerThenListThenAsksAndYesFinishes() throws Exception {
        MainActivity main = start();
        Playlist mix = new Playlist(1, "Mix");
        // Builds a playlist from the device songs the playlist manager found, here the one "Blue
        // Sky".
        mix.setSongs(new ArrayList<Song>(main.playlistManager.getMyMusicTracks()));
        main.openPlaylist(mix, 12);
        RecyclerView list = list(main.findViewById(R.id.layout_container));
        tapFirst(list);
        assertTrue(main.findViewById(R.id.layout_listen_bg).isShown() && !list.isShown());
        // Expected sequence: the first back closes the player and shows the list again. The second
        // returns to the tabs. The third shows the exit dialog as the first dialog of the test.
        assertEquals(0, back(main));
        assertTrue(main.findViewById(R.id.layout_listen_bg) == null && list.isShown());
        assertEquals(0, back(main));
        assertTrue(main.findViewById(R.id.tab_layout).isShown());
        assertEquals(1, back(main));
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.info_close_app), texts(exit.getContentView()));
        // Confirming is expected to finish the activity and clear the running flag.
        exit.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(main.isFinishing());
        assertFalse(PlayerSettings.isRunning(main));
    }

    @Test
    public void urlPageShowsUnderItsHeader() throws Exception {
        MainActivity main = start();
        // Expects openUrlPage to start ShowUrlActivity. The page is built from that intent and
        // must show the header and load the url in its WebView.
        main.openUrlPage("Header", "http://example.invalid/page");
        ShowUrlActivity page = Robolectric.buildActivity(ShowUrlActivity.class, started(main)).setup().get();
        assertEquals("Header", texts(page.findViewById(R.id.tv_header)));
        assertEquals("http://example.invalid/page", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void startSendsAppLaunchEvent() throws Exception {
        start();
        ArrayList<JSONObject> events = AnalyticsManager.getInstance().getEvents();
        // Takes the most recently recorded event, which must be "App Launch" with its version and
        // a timeStamp. A timeStamp must also be among the super properties.
        JSONObject launch = events.get(events.size() - 1), props = launch.getJSONObject("properties");
        assertEquals("App Launch", launch.getString("event"));
        assertEquals("1.0", props.getString("App Version"));
        assertTrue(props.has("timeStamp") && AnalyticsManager.getInstance().getSuperProperties().has("timeStamp"));
    }

    @Test
    public void storedBackgroundShowsOnMainAndPlayerNoneGivesColour() throws Exception {
        MainActivity main = start();
        // With nothing stored, the main background is the plain colBackground colour.
        assertEquals(main.getResources().getColor(R.color.colorBackground),
                ((ColorDrawable) main.findViewById(R.id.layout_bg).getBackground()).getColor());
        File image = new File(app().getCacheDir(), "bg.png");
        // Writes a 16 x 16 png into the cache dir, whose file uri is then stored as the
        // "background" setting.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", image);
        // commit writes synchronously, so the next start reads the new value.
        app().getSharedPreferences("player_settings", 0).edit()
                .putString("background", Uri.fromFile(image).toString()).commit();
        MainActivity next = Device.start();
        waitFor(() -> next.findViewById(R.id.layout_bg).getBackground() instanceof BitmapDrawable);
        // Opening a device song must show the same image behind the player as well.
        tapFirst(list(tab(next, 0)));
        waitFor(() -> next.findViewById(R.id.layout_listen_bg).getBackground() instanceof BitmapDrawable);
    }

    static void network(MainActivity main, NetworkInfo active) {
        // A null NetworkInfo means no connection. The broadcast makes receivers react, and idle
        // lets them finish.
        shadowOf((ConnectivityManager) main.getSystemService("connectivity")).setActiveNetworkInfo(active);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void networkBackReloadsOpenGenreList() throws Exception {
        MainActivity main = start();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        tapFirst(list(tab(main, 1)));
        FragmentDetailTracks genre = (FragmentDetailTracks) main.getSupportFragmentManager().findFragmentByTag(FragmentDetailTracks.TAG);
        View empty = genre.getView().findViewById(R.id.tv_no_result);
        // No server is up yet, so the genre list ends empty once loading stops.
        waitFor(() -> !genre.isProgressVisible() && empty.isShown());
        SoundCloudStandIn soundCloud = SoundCloudStandIn.start();
        try {
            // Saves the current active network so it can be restored later as the "back online"
            // state.
            NetworkInfo wifi = ((ConnectivityManager) main.getSystemService("connectivity")).getActiveNetworkInfo();
            network(main, null);
            assertTrue(empty.isShown());
            network(main, wifi);
            // Only the reconnect should trigger a reload, which now reaches the server and fills
            // the list.
            assertEquals("Gravel Road Anthem - The Loose Hinges - \u22ee", rows(list(genre.getView())).get(0));
        } finally {
            // Stops the server even when an assertion fails.
            soundCloud.stop();
        }
    }
}
