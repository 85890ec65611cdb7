/*
 * Checks the path from SplashActivity to MainActivity. With storage mounted, the main screen shows
 * three tabs and lists the songs. With storage unmounted, a dialog offers settings or cancel. A
 * refused storage permission ends the splash with a toast. The settings case keeps the
 * ActivityController so it can pause and resume the splash after mounting storage and granting the
 * permission, then waits for MainActivity to be started.
 */
package com.alritor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alritor.cloudmusicplayer.premium.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashReachesMainScreenListingTheSongs() throws Exception {
        Device.mount();
        Device.addSong("Blue Sky", "Ann");
        Device.addSong("Red Sun", null);
        MainActivity main = Device.start();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals("My Music", tabs.getTabAt(0).getText());
        assertEquals("Genres", tabs.getTabAt(1).getText());
        assertEquals("Playlists", tabs.getTabAt(2).getText());
        // A song added with a null artist is listed as Unknown, and each row ends with the menu
        // mark.
        assertEquals(Arrays.asList("Blue Sky - Ann - \u22ee", "Red Sun - Unknown - \u22ee"), Device.rows(myMusic(main)));
    }

    /**
     * Takes the main screen's first fragment as the My Music tab and waits until its list has an
     * adapter; PlayerTest and StartExample use it too.
     */
    static RecyclerView myMusic(final MainActivity main) {
        return Device.waitFor(() -> {
            RecyclerView list = (RecyclerView) main.getSupportFragmentManager().getFragments().get(0)
                    .getView().findViewById(R.id.list_datas);
            return list.getAdapter() != null ? list : null;
        });
    }

    @Test
    public void noStoragePathShowsInfoAndCancelFinishes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SplashActivity splash = Device.launch(true);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.info_error_sdcard), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(splash.isFinishing());
        // Cancel finishes the splash without starting any other activity.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noStoragePathSettingsThenCardMountedGoesOnToMainScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button opens the system memory card settings.
        assertEquals(Settings.ACTION_MEMORY_CARD_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        Device.mount();
        shadowOf(Device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pausing and resuming makes the splash check storage and permission again, and both now
        // pass.
        controller.pause().resume();
        // The next activity may start only after later queued work, hence the wait.
        Intent next = Device.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedPermissionToastsAndFinishes() {
        Device.mount();
        SplashActivity splash = Device.launch(false);
        assertEquals(splash.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
