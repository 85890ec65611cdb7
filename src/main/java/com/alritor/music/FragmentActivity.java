/*
 * Gathers behaviour for screens that extend this activity: font and icon-colour setup, a
 * background image or colour, confirmation, progress, playlist and sleep-timer dialogs, a tracked
 * stack of fragments, and messaging with MusicService. Commands go to the service as intents whose
 * action is a fixed prefix plus a suffix. Player events come back as broadcasts that carry such an
 * action in an "action" extra, and PlayerReceiver turns them into PlayerCallback calls or into the
 * onFavoriteAction and onSongDeleted hooks, both empty here. onCreate must run before the dialog
 * helpers, because it loads the fonts and builds the reusable progress dialog. The fragment stack
 * records entries only after createFragmentList has been called, and receivers registered through
 * the register methods stay until onDestroy unregisters them.
 */
package com.alritor.music;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.abtractclass.fragment.DBFragment;
import com.alritor.music.playservice.MusicService;
import com.alritor.music.view.DividerItemDecoration;
import com.triggertrap.seekarc.SeekArc;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import unnamed.AppUtils;
import unnamed.Callback;
import unnamed.DeviceUtils;
import unnamed.ImageTarget;
import unnamed.IntentUtils;
import unnamed.PlayerCallback;
import unnamed.PlayerManager;
import unnamed.PlayerSettings;
import unnamed.Playlist;
import unnamed.PlaylistManager;
import unnamed.ScreenUtils;
import unnamed.SearchListener;
import unnamed.Song;
import unnamed.StringUtils;
import unnamed.TrackConstants;

public class FragmentActivity extends AppCompatActivity implements TrackConstants{
    public static final String logTag = FragmentActivity.class.getSimpleName();
    public PlaylistManager playlistManager;
    /**
     * Stack of fragments added through commitFragment, newest last; it stays null until
     * createFragmentList is called, and until then addFragment ignores additions.
     */
    public ArrayList<Fragment> fragments;
    public SearchView searchView;
    public Typeface regularFont, lightFont, boldFont, italicFont;
    /**
     * Tint for action bar icons such as the back arrow and the search view controls, read from
     * resources in onCreate.
     */
    public int actionBarIconColor;
    public int iconColor;
    /**
     * When true, player broadcasts about favourites, playlists and deleted songs are passed to
     * onFavoriteAction and onSongDeleted; when false they are dropped, and the create-playlist
     * path broadcasts instead of calling the hook.
     */
    public boolean playerMode;
    public Drawable backArrow;
    public BlurTransformation blurTransformation;
    /**
     * Set on every pause so that the next onResume reloads the background.
     */
    private boolean paused;
    /**
     * False until the first onResume, which forces the first background load.
     */
    private boolean backgroundLoaded;
    private ImageTarget backgroundTarget;
    /**
     * Item labels of the open playlist picker, with slot 0 the create-playlist entry; reset to
     * null after a selection or a cancel.
     */
    private String[] playlistNames;
    private ConnectivityReceiver connectivityReceiver;
    private ConnectivityListener connectivityListener;
    /**
     * Chooses the back-key behaviour in onKeyDown: the exit dialog when false, the double-press
     * rule when true. Only setMenuOpen changes it.
     */
    private boolean menuOpen;
    /**
     * Both stay 0 when ScreenUtils does not return a two-element size.
     */
    private int displayWidth;
    private int displayHeight;
    private Dialog progressDialog;
    /**
     * Time of the last counted back press and the number of presses in the current window, both
     * used by handleBackPress.
     */
    private long lastBackPressTime;
    private int backPressCount;
    /**
     * Non-null only while a player receiver is registered; onDestroy checks it before
     * unregistering.
     */
    private PlayerReceiver playerReceiver;
    private PlayerCallback playerCallback;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a 32-bit window format, keeps the soft keyboard hidden on entry and leaves the
        // layout unresized when the keyboard appears.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Fonts are loaded from assets once per activity instance, and every dialog built later
        // takes its typefaces from these fields.
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        italicFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
        // Must follow the font loading, because the progress dialog's message view takes
        // lightFont; with the order swapped it would receive null.
        initProgressDialog();
        playlistManager = PlaylistManager.getInstance();
        setTranslucentStatusBar(true);
        // One blur transformation backed by Glide's bitmap pool, public so screens can reuse it
        // for their image loads.
        blurTransformation = new BlurTransformation(this, Glide.get(this).getBitmapPool());
        actionBarIconColor = getResources().getColor(R.color.icon_action_bar_color);
        iconColor = getResources().getColor(R.color.icon_color);
        backArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        // The back arrow is tinted with SRC_ATOP, so it keeps its own alpha shape and takes the
        // action bar icon colour.
        backArrow.setColorFilter(actionBarIconColor, PorterDuff.Mode.SRC_ATOP);
        int[] deviceSize = ScreenUtils.getScreenSize(this);
        // The size is used only when it is present with exactly a width and a height; otherwise
        // both fields keep 0.
        if (deviceSize != null && deviceSize.length == 2) {
            displayWidth = deviceSize[0];
            displayHeight = deviceSize[1];
        }
    }


    /**
     * Adds or clears the translucent status bar flag; on versions before KitKat the call does
     * nothing.
     */
    public void setTranslucentStatusBar(boolean enable) {

        if (DeviceUtils.isKitKatOrAbove()) {
            if (enable) {

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Loads a new drawable from iconId and either tints it with color using SRC_ATOP or removes
     * any filter. It then sets it as the background of a Button or as the image of an ImageView,
     * and views of any other kind are left unchanged.
     */
    public void tintView(View view, int color, int iconId, boolean clear) {
        Drawable background = getResources().getDrawable(iconId);
        if (clear) {
            background.clearColorFilter();
        } else {
            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if (view instanceof Button) {
            view.setBackgroundDrawable(background);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(background);
        } else if (view instanceof ImageButton) {
            ((ImageView) view).setImageDrawable(background);
        }
    }

    /**
     * Fills the view with id layout_bg with an image that Glide loads from the URL stored in
     * PlayerSettings, or with a flat colour when no URL is stored. Layouts without that view are
     * skipped, and any exception is printed and swallowed so a failed background does not stop the
     * screen.
     */
    public void loadBackground() {
        try {
            RelativeLayout bgView = (RelativeLayout) findViewById(R.id.layout_bg);
            if (bgView != null) {
                // The target is kept in a field; its override only forwards to ImageTarget.
                backgroundTarget = new ImageTarget(this, bgView) {
                    @Override
                    protected void onBitmapLoaded(Bitmap resource) {
                        super.onBitmapLoaded(resource);
                    }
                };
                String bgUrl = PlayerSettings.getBackground(this);
                Log.e("DCM","=============>getBackground="+bgUrl);
                // While the stored image loads, default_bg_app is shown as the placeholder.
                if (!TextUtils.isEmpty(bgUrl)) {
                    Glide.with(this)
                            .load(Uri.parse(bgUrl))
                            .asBitmap()
                            .placeholder(R.drawable.default_bg_app)
                            .into(backgroundTarget);
                } else {
                    // Without a stored background, the splash screen gets the primary colour and
                    // every other screen gets the background colour.
                    if (FragmentActivity.this instanceof SplashActivity) {
                        bgView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        bgView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the pause so that the following onResume reloads the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume loads because backgroundLoaded is false, and each later resume follows
        // a pause. In practice the background is reloaded on every return to the screen, so a
        // changed background setting is picked up.
        if (paused || !backgroundLoaded) {
            paused = false;
            backgroundLoaded = true;
            loadBackground();
        }
    }


    /**
     * Sets up the rating prompt and shows it only when its conditions are met. It returns at once
     * if the user has already accepted.
     */
    public void showRateDialog() {
        if (PlayerSettings.isRated(this)) {
            return;
        }
        // The prompt becomes eligible from install day 0 once the app has been launched 3 times,
        // with a reminder interval of 1 and a later button but no never button. monitor() records
        // this launch, and the next call shows the dialog only if those thresholds are reached.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setShowNeverButton(false)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        // -1 is the platform's positive-button value. The rated flag is stored
                        // before the store page for this package opens, so the prompt is not
                        // offered again; other buttons leave the flag unset.
                        switch (which) {
                            case -1:
                                PlayerSettings.setRated(FragmentActivity.this, true);
                                IntentUtils.openUrl(FragmentActivity.this,
                                        String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
                                break;
                            default:
                                break;
                        }
                    }
                })
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it was registered, and its field is cleared so it
        // cannot be unregistered a second time.
        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. An open search is closed first. Otherwise, with the
        // menu closed it asks for confirmation; with it open it needs a double press.
        boolean back = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back = true;
                if (searchView != null && !searchView.isIconified()) {
                    closeSearch();
                } else if (!menuOpen) {
                    showExitDialog();
                } else {
                    handleBackPress();
                }
                break;
            default:
                // Keys other than back get the default handling, and its result is returned.
                back = super.onKeyDown(keyCode, event);
                break;
        }
        return back;
    }


    /**
     * Screens report whether their menu is open, which decides between the exit dialog and the
     * double-press rule when back is pressed.
     */
    public void setMenuOpen(boolean opened) {
        menuOpen = opened;
    }

    /**
     * Exits on a second back press within 2000 ms of the counted first one. Presses at 0 ms and
     * 1500 ms give a delta of 1500, so logout and finish run. Presses at 0 ms and 2500 ms reset
     * the count, and the second press then acts as a new first press with its own toast.
     */
    private void handleBackPress() {
        if (backPressCount >= 1) {
            long delta = System.currentTimeMillis() - lastBackPressTime;
            if (delta <= 2000) {
                // logout runs before finish so the running flag is cleared and the playlist
                // manager is released before the activity goes away.
                logout();
                finish();
                return;
            } else {
                backPressCount = 0;
            }
        }
        lastBackPressTime = System.currentTimeMillis();
        showToastRes(R.string.info_press_again_to_exit);
        backPressCount += 1;
    }

    /**
     * Builds, but does not show, a two-button dialog in the app's dialog colours and fonts. A
     * logoID of -1 means no icon, and either callback may be null. autoDismiss closes the dialog
     * on either button, and the matching onDone runs after the builder's default handling.
     */
    public MaterialDialog createConfirmDialog(int logoID, int titleID, int btnOkID, int btnCloseID, String message, final Callback confirmCallback, final Callback closeCallback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(titleID);
        if (logoID != -1) {
            builder.iconRes(logoID);
        }
        builder.content(message);
        builder.backgroundColor(getResources().getColor(R.color.dialog_bg_color));
        builder.titleColor(getResources().getColor(R.color.main_color_text));
        builder.contentColor(getResources().getColor(R.color.main_color_text));
        builder.positiveColor(getResources().getColor(R.color.colorAccent));
        builder.negativeColor(getResources().getColor(R.color.main_color_secondary_text));
        builder.negativeText(btnCloseID);
        builder.positiveText(btnOkID);
        builder.autoDismiss(true);
        builder.typeface(boldFont, lightFont);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (confirmCallback != null) {
                    confirmCallback.onDone();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                if (closeCallback != null) {
                    closeCallback.onDone();
                }
            }
        });

        return builder.build();
    }

    /**
     * Only the confirm button has a callback; the close button just dismisses.
     */
    public void showConfirmDialog(int titleID, String message, int btnOkID, int btnCloseID, final Callback confirmCallback) {
        createConfirmDialog(-1, titleID, btnOkID, btnCloseID, message, confirmCallback, null).show();
    }

    /**
     * Like showConfirmDialog, but the close button also reports through closeCallback.
     */
    public void showDualConfirmDialog(int titleID, String message, int btnOkID, int btnCloseID, final Callback okCallback, final Callback closeCallback) {
        createConfirmDialog(-1, titleID, btnOkID, btnCloseID, message, okCallback, closeCallback).show();
    }

    /**
     * Asks before leaving: Yes logs out and finishes, while No only closes the dialog through its
     * empty callback.
     */
    public void showExitDialog() {
        createConfirmDialog(R.mipmap.ic_launcher, R.string.title_confirm, R.string.title_yes, R.string.title_no, getString(R.string.info_close_app), new Callback() {
            @Override
            public void onDone() {
                logout();
                finish();
            }
        }, new Callback() {
            @Override
            public void onDone() {

            }
        }).show();
    }

    /**
     * Builds the single progress dialog that showProgress and hideProgress reuse: no title, not
     * cancelable, and a key listener that swallows back so the user cannot close it while work
     * runs. Other keys fall through.
     */
    private void initProgressDialog() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.item_progress_bar);
        TextView tvMessage = (TextView) progressDialog.findViewById(R.id.tv_message);
        tvMessage.setTypeface(lightFont);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Request to show progress dialog
     */
    public void showLoading() {
        showLoadingRes(R.string.info_loading);
    }

    /**
     * Request to show progress dialog
     *
     * @param messageID progress message
     */
    public void showLoadingRes(int messageID) {
        showProgress(getString(messageID));
    }

    /**
     * The message is updated on every call, even when the dialog is already visible, and show is
     * called only if it is hidden, so repeated calls just change the text. Nothing happens before
     * onCreate has built the dialog.
     */
    public void showProgress(String message) {
        if (progressDialog != null) {
            TextView tvMessage = (TextView) progressDialog.findViewById(R.id.tv_message);
            tvMessage.setText(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Dismissing a dialog that is not showing has no effect, so callers need not check its state
     * first.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showToastRes(int messageID) {
        showToast(getString(messageID));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the player as not running in settings and releases the playlist manager; both exit
     * paths call this right before finish.
     */
    public void logout() {
        PlayerSettings.setRunning(this, false);
        playlistManager.release();
    }

    /**
     * Starts a new, empty stack and drops any previous one; until this runs, addFragment does
     * nothing.
     */
    public void createFragmentList() {
        fragments = new ArrayList<>();
    }

    /**
     * Appends under the list's own lock; a null fragment or an uncreated list is ignored.
     */
    public void addFragment(Fragment fragment) {
        if (fragment != null && fragments != null) {
            synchronized (fragments) {
                fragments.add(fragment);
            }
        }
    }

    /**
     * Turns a count of seconds into mm:ss and pads each part to two digits. Minutes are not
     * capped: 65 gives 01:05, 3725 gives 62:05 and 6000 gives 100:00.
     */
    public String formatTime(long time) {
        int minute = (int) (time / 60);
        int second = (int) (time % 60);
        String strMinute = String.valueOf(minute);
        String strSecond = String.valueOf(second);
        if (strMinute.length() < 2) {
            strMinute = "0" + strMinute;
        }
        if (strSecond.length() < 2) {
            strSecond = "0" + strSecond;
        }
        return strMinute + ":" + strSecond;
    }

    /**
     * Removes the newest entry from the stack. If it is a DBFragment, its onPopped is called and
     * true is returned; any other entry is still removed but false is returned, as it is for an
     * empty or uncreated stack.
     */
    public boolean popFragment(Callback callback) {
        if (fragments != null && fragments.size() > 0) {
            int lastPos = fragments.size() - 1;
            if (lastPos >= 0) {
                synchronized (fragments) {
                    Fragment fragment = fragments.remove(lastPos);
                    if (fragment != null) {
                        if (fragment instanceof DBFragment) {
                            DBFragment baseFragment = (DBFragment) fragment;
                            baseFragment.onPopped(this);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds the fragment and hides the one tagged hiddenTag; an id of 0 turns off hiding by id.
     */
    public void addFragmentWithHideTag(String tag, int containerID, String clazz, String hiddenTag, Bundle bundle) {
        commitFragment(tag, containerID, clazz, 0, hiddenTag, bundle);
    }

    /**
     * Adds the fragment and hides the fragment found by idToHide; a null tag turns off hiding by
     * tag.
     */
    public void addFragmentHidingId(String tag, int containerID, String clazz, int idToHide, Bundle bundle) {
        commitFragment(tag, containerID, clazz, idToHide, null, bundle);
    }

    /**
     * Instantiates clazz with bundle, records it in the stack, adds it to containerID under tag
     * and hides the fragment named by id or by tag, all in one transaction. If a fragment with a
     * non-empty tag is already present nothing happens, so the same screen is not added twice.
     */
    public void commitFragment(String tag, int containerID, String clazz, int idToHide, String tagToHide, Bundle bundle) {
        if (StringUtils.isEmpty(tag) || getSupportFragmentManager().findFragmentByTag(tag) == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The hidden fragment's id and tag are written into the bundle under id_fragment and
            // name_fragment so the new fragment can learn what it covers; with a null bundle this
            // step is skipped.
            if (bundle != null) {
                if (idToHide != 0) {
                    bundle.putInt("id_fragment", idToHide);
                }
                if (!StringUtils.isEmpty(tagToHide)) {
                    bundle.putString("name_fragment", tagToHide);
                }
            }
            Fragment fragment = Fragment.instantiate(this, clazz, bundle);
            // Recorded before the transaction, so the stack already lists the fragment while the
            // add is still pending.
            addFragment(fragment);
            ft.add(containerID, fragment, tag);
            if (idToHide != 0) {
                Fragment oldFragment = fm.findFragmentById(idToHide);
                if (oldFragment != null) {
                    ft.hide(oldFragment);
                }
            }
            if (!StringUtils.isEmpty(tagToHide)) {
                Fragment oldFragment = fm.findFragmentByTag(tagToHide);
                if (oldFragment != null) {
                    ft.hide(oldFragment);
                }
            }
            // commit is asynchronous, so the add and the hides take effect on a later main-thread
            // pass.
            ft.commit();
        }
    }

    /**
     * Shows a list whose first item creates a playlist and whose other items are the existing
     * playlists in order. For playlists A and B the items are create, A and B, and choosing
     * position 2 adds the song to playlists.get(1), which is B.
     */
    public void showPlaylistPicker(final Song song, final Callback callback) {
        final ArrayList<Playlist> playlists = playlistManager.getPlaylists();
        int count;
        if (playlists != null && playlists.size() > 0) {
            count = playlists.size() + 1;
            playlistNames = new String[count];
            playlistNames[0] = getResources().getStringArray(R.array.list_create_playlist)[0];
            for (int i = 1; i < count; i++) {
                Playlist playlist = playlists.get(i - 1);
                playlistNames[i] = playlist.getName();
            }
        } else {
            // With no playlists the whole create-playlist string array becomes the item list, and
            // every selection takes the create path.
            playlistNames = getResources().getStringArray(R.array.list_create_playlist);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColor(getResources().getColor(R.color.dialog_bg_color));
        builder.title(R.string.title_select_playlist);
        builder.titleColor(getResources().getColor(R.color.main_color_text));
        builder.items(playlistNames);
        builder.itemsColor(getResources().getColor(R.color.main_color_secondary_text));
        builder.positiveColor(getResources().getColor(R.color.colorAccent));
        builder.positiveText(R.string.title_cancel);
        builder.autoDismiss(true);
        builder.typeface(boldFont, regularFont);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Cancel only drops the label array.
                playlistNames = null;
            }
        });
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                if (playlists != null && playlists.size() > 0 && position > 0) {
                    playlistManager.addSongToPlaylist(FragmentActivity.this, song, playlists.get(position - 1), true, callback);
                } else {
                    // The create item opens the name dialog. After a successful save, the last
                    // entry of getPlaylists() is taken as the new playlist and the song is added
                    // to it.
                    showPlaylistNameDialog(false, null, new Callback() {
                        @Override
                        public void onDone() {
                            ArrayList<Playlist> playlists = playlistManager.getPlaylists();
                            playlistManager.addSongToPlaylist(FragmentActivity.this, song, playlists.get(playlists.size() - 1), true, callback);
                            // Player screens refresh through onFavoriteAction with type 9, while
                            // other screens announce the change with a playlist broadcast instead.
                            if (playerMode) {
                                onFavoriteAction(9);
                            } else {
                                broadcastPlayerAction(".action.ACTION_PLAYLIST");
                            }
                        }
                    });
                }
                playlistNames = null;
            }
        });
        builder.build().show();
    }

    /**
     * Empty hook for screens extending this class; the player receiver and the playlist actions
     * call it with a type code.
     */
    public void onFavoriteAction(int type) {

    }

    /**
     * Empty hook for screens extending this class; it receives type 11 and the deleted song's id.
     */
    public void onSongDeleted(int type, long songId) {

    }

    /**
     * Calls clear on each DBFragment in the stack; entries stay in the list, and fragments of
     * other types are skipped.
     */
    public void removeFragments() {
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DBFragment) {
                    DBFragment baseFragment = (DBFragment) fragment;
                    baseFragment.clear();
                }
            }
        }
    }

    /**
     * Asks for a name to create a playlist or, with isEdit, to rename playlist, which must then be
     * non-null because its name fills the field. The name is confirmed with the positive button or
     * the keyboard's Done action, both go through savePlaylist, and callback runs only after a
     * valid save.
     */
    public void showPlaylistNameDialog(final boolean isEdit, final Playlist playlist, final Callback callback) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_text, null);
        final EditText edPlaylist = (EditText) view.findViewById(R.id.ed_name);
        edPlaylist.setTextColor(getResources().getColor(R.color.main_color_text));
        edPlaylist.setHighlightColor(getResources().getColor(R.color.main_color_secondary_text));
        edPlaylist.setHint(R.string.title_playlist_name);
        if (isEdit) {
            edPlaylist.setText(playlist.getName());
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColor(getResources().getColor(R.color.dialog_bg_color));
        builder.title(R.string.title_playlist_name);
        builder.titleColor(getResources().getColor(R.color.main_color_text));
        builder.contentColor(getResources().getColor(R.color.main_color_text));
        builder.customView(view, false);
        builder.positiveColor(getResources().getColor(R.color.colorAccent));
        builder.positiveText(isEdit ? R.string.title_save : R.string.title_create);
        builder.negativeText(R.string.title_cancel);
        builder.negativeColor(getResources().getColor(R.color.main_color_secondary_text));
        builder.autoDismiss(true);
        builder.typeface(boldFont, regularFont);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // autoDismiss closes the dialog on this button even when savePlaylist rejects the
                // name, leaving a toast as the only feedback.
                super.onPositive(dialog);
                AppUtils.hideKeyboard(FragmentActivity.this, edPlaylist);
                String playlistName = edPlaylist.getText().toString();
                savePlaylist(isEdit, playlist, playlistName, callback);
            }
        });
        // Built before the editor listener is set so that the listener can dismiss it after Done.
        final MaterialDialog dialog = builder.build();
        edPlaylist.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String playlistName = edPlaylist.getText().toString();
                    savePlaylist(isEdit, playlist, playlistName, callback);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Opens the keyboard together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Rejects an empty name and any name the manager reports as existing, each with its own toast.
     * A new playlist gets the current time in milliseconds as its id and an empty song list, and
     * callback is reached only after an add or a rename.
     */
    private void savePlaylist(boolean isEdit, Playlist playlist, String playlistName, Callback callback) {
        if (StringUtils.isEmpty(playlistName)) {
            showToastRes(R.string.info_playlist_error);
        } else if (playlistManager.isPlaylistNameExisted(playlistName)) {

            showToastRes(R.string.info_playlist_name_existed);
        } else {
            if (!isEdit) {
                Playlist newPlaylist = new Playlist(System.currentTimeMillis(), playlistName);
                newPlaylist.setSongs(new ArrayList<Song>());
                playlistManager.addPlaylist(newPlaylist);
            } else {
                playlistManager.renamePlaylist(playlist, playlistName);
            }
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * Songs without a local path are shared as plain text, the title then a newline then the link.
     * Songs with a path are shared as a file stream of any type through a file URI.
     */
    public void shareTrack(Song track) {
        if (TextUtils.isEmpty(track.getPath())) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, (track.getTitle() + "\n" + track.getLink()));
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, "Share Via"));
        } else {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(track.getPath())));
            startActivity(Intent.createChooser(share, "Share Via"));
        }
    }

    /**
     * Sends the new position to the service as the int value of a seek action.
     */
    public void seekTo(int newPos) {
        sendServiceActionWithValue(".action.ACTION_SEEK", newPos);
    }

    /**
     * The intent action is the fixed prefix plus the given suffix. startService hands each intent
     * to the running service, or starts the service first.
     */
    public void sendServiceAction(String action) {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("super.android.musiconline.stream" + action);
        startService(intent);
    }

    /**
     * Like sendServiceAction, with value carried in the "value" extra.
     */
    public void sendServiceActionWithValue(String action, int value) {
        Intent intent = new Intent(FragmentActivity.this, MusicService.class);
        intent.setAction("super.android.musiconline.stream" + action);
        intent.putExtra("value", value);
        startService(intent);
    }

    /**
     * Registers the player receiver only once. While it is registered, later calls are ignored
     * together with their callback, until onDestroy unregisters it.
     */
    public void registerPlayerCallback(PlayerCallback callback) {
        if (playerReceiver == null) {
            playerCallback = callback;
            playerReceiver = new PlayerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("super.android.musiconline.stream.action.ACTION_BROADCAST_PLAYER");
            registerReceiver(playerReceiver, filter);
        }
    }

    /**
     * Broadcasts with the same action that the player receiver filters for, so a screen with a
     * registered receiver also handles its own broadcast. The suffix is prefixed and carried in
     * the "action" extra.
     */
    public void broadcastPlayerAction(String action) {
        Intent intent = new Intent("super.android.musiconline.stream.action.ACTION_BROADCAST_PLAYER");
        intent.putExtra("action", "super.android.musiconline.stream" + action);
        sendBroadcast(intent);
    }

    /**
     * Turns player broadcasts into callbacks, matching each event by the full value of its
     * "action" extra. Events with no callback set are dropped, except ERROR, which still shows a
     * toast, and STOP, which always notifies PlayerManager first. Any exception is printed and
     * swallowed.
     */
    private class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    if (!StringUtils.isEmpty(action) && action.equals("super.android.musiconline.stream" + ".action.ACTION_BROADCAST_PLAYER")) {
                        String playerAction = intent.getStringExtra("action");
                        if (!StringUtils.isEmpty(playerAction)) {
                            // NEXT and PAUSE both report a non-playing state.
                            if (playerAction.equals("super.android.musiconline.stream" + ".action.NEXT")) {
                                if (playerCallback != null) {
                                    playerCallback.onPlayStateChanged(false);
                                }
                            } else if (playerAction.equals("super.android.musiconline.stream" + ".action.LOADING")) {
                                if (playerCallback != null) {
                                    playerCallback.onLoading();
                                }
                            } else if (playerAction.equals("super.android.musiconline.stream" + ".action.DIMISS_LOADING")) {
                                if (playerCallback != null) {
                                    playerCallback.onLoadingDismissed();
                                }
                            } else if (playerAction.equals("super.android.musiconline.stream" + ".action.ERROR")) {
                                showToastRes(R.string.info_play_song_error);
                                if (playerCallback != null) {
                                    playerCallback.onError();
                                }
                            } else if (playerAction.equals("super.android.musiconline.stream" + ".action.PAUSE")) {
                                if (playerCallback != null) {
                                    playerCallback.onPlayStateChanged(false);
                                }
                            } else if (playerAction.equals("super.android.musiconline.stream" + ".action.STOP")) {
                                PlayerManager.getInstance().onStopped();
                                if (playerCallback != null) {
                                    playerCallback.onStopped();
                                }
                            } else if (playerAction.equals("super.android.musiconline.stream" + ".action.PLAY")) {
                                if (playerCallback != null) {
                                    playerCallback.onPlayStateChanged(true);
                                }
                            } else if (playerAction.equals("super.android.musiconline.stream" + ".action.UPDATE_POS")) {
                                // -1 is passed on when the broadcast has no value extra.
                                int updatePos = intent.getIntExtra("value", -1);
                                if (playerCallback != null) {
                                    playerCallback.onPositionUpdated(updatePos);
                                }
                            } else if (playerAction.equals("super.android.musiconline.stream" + ".action.UPDATE_STATUS")) {
                                if (playerCallback != null) {
                                    playerCallback.onStatusUpdated();
                                }
                            } else if (playerAction.equals("super.android.musiconline.stream" + ".action.ACTION_FAVORITE")) {
                                // Favourite, playlist and song-deletion events reach the hooks
                                // only in player mode; a missing type or song id arrives as -1.
                                if (playerMode) {
                                    int type = intent.getIntExtra("type", -1);
                                    onFavoriteAction(type);
                                }
                            } else if (playerAction.equals("super.android.musiconline.stream" + ".action.ACTION_PLAYLIST")) {
                                if (playerMode) {
                                    onFavoriteAction(9);
                                }
                            } else if (playerAction.equals("super.android.musiconline.stream" + ".action.ACTION_DELETE_SONG")) {
                                if (playerMode) {
                                    long playingId = intent.getLongExtra("KEY_SONG_ID", -1);
                                    onSongDeleted(11, playingId);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Track menu without playlist context, so the remove-from-playlist item is hidden.
     */
    public void showTrackMenu(View view, final Song song) {
        showTrackMenuWithPlaylist(view, song, null);
    }

    /**
     * Shows share, add-to-playlist, remove-from-playlist and delete actions for song, and reports
     * every click as handled.
     */
    public void showTrackMenuWithPlaylist(View view, final Song song, final Playlist playlist) {
        boolean canDelete = playlistManager.canDeleteSong(song);
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_track, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        shareTrack(song);
                        break;
                    case R.id.action_add_playlist:
                        showPlaylistPicker(song, new Callback() {
                            @Override
                            public void onDone() {
                                onFavoriteAction(9);
                            }
                        });
                        break;
                    case R.id.action_remove_from_playlist:
                        playlistManager.removeSongFromPlaylist(song, playlist, new Callback() {
                            @Override
                            public void onDone() {
                                // The refresh is posted to the UI thread so that onFavoriteAction
                                // runs there, whatever thread the manager calls back on.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFavoriteAction(9);
                                    }
                                });
                            }
                        });
                        break;
                    case R.id.action_delete_song:
                        confirmDeleteSong(song);
                        break;
                }
                return true;
            }
        });
        // Delete is offered only when the playlist manager allows it. Inside a playlist, remove
        // takes the place of add; elsewhere only add is shown.
        if (!canDelete) {
            popupMenu.getMenu().findItem(R.id.action_delete_song).setVisible(false);
        }
        if (playlist == null) {
            popupMenu.getMenu().findItem(R.id.action_remove_from_playlist).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.action_add_playlist).setVisible(false);
        }
        popupMenu.show();
    }

    /**
     * Confirm delete a song from device
     *
     * @param track
     */
    public void confirmDeleteSong(final Song track) {
        // After confirmation the progress dialog stays up until the manager reports the deletion
        // done. Then the toast, the hiding of the dialog and onSongDeleted with type 11 and the
        // song's id follow in that order.
        showConfirmDialog(R.string.title_confirm, getString(R.string.info_delete_song), R.string.title_ok, R.string.title_cancel, new Callback() {
            @Override
            public void onDone() {
                showLoading();
                playlistManager.deleteSong(track, new Callback() {
                    @Override
                    public void onDone() {
                        showToastRes(R.string.info_delete_song_done);
                        hideProgress();
                        onSongDeleted(11, track.getId());
                    }
                });
            }
        });
    }

    /**
     * Registers the connectivity receiver only once; while it is registered, later calls are
     * ignored together with their listener.
     */
    public void registerConnectivityListener(ConnectivityListener connectivityListener) {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(connectivityReceiver, filter);
            this.connectivityListener = connectivityListener;
        }
    }

    /**
     * On each connectivity broadcast it reads the current network state through AppUtils, not from
     * the intent's extras, and passes it to the listener.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (connectivityListener != null) {
                connectivityListener.onConnectivityChanged(AppUtils.isNetworkAvailable(FragmentActivity.this));
            }
        }
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    /**
     * Opens ShowUrlActivity with the header and URL under KEY_HEADER and KEY_SHOW_URL.
     */
    public void openUrlPage(String header, String url) {
        Intent intent = new Intent(this, ShowUrlActivity.class);
        intent.putExtra("KEY_HEADER", header);
        intent.putExtra("KEY_SHOW_URL", url);
        startActivity(intent);
    }

    /**
     * Walks the TabLayout's views: its first child holds one view group per tab, and every text
     * view inside a tab gets typeface. If the views are laid out differently a cast fails, and the
     * exception is printed and ignored.
     */
    public void applyTabFont(TabLayout tabLayout, final Typeface typeface) {
        try {
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof AppCompatTextView || tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(typeface);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each action bar helper does nothing when the activity has no support action bar.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Resolves the string resource and passes it to setActionBarTitle.
     */
    public void setActionBarTitleRes(int titleId) {
        String title = getResources().getString(titleId);
        setActionBarTitle(title);
    }

    public void removeActionBarElevation() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }
    }

    /**
     * Replaces the action bar background with a plain drawable of the given colour.
     */
    public void setActionBarColor(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable colorDrawable = new ColorDrawable(color);
            actionBar.setBackgroundDrawable(colorDrawable);
        }
    }

    /**
     * Connects the search item's SearchView to listener and tints its search, close and go buttons
     * and its text with the action bar icon colour. The inner views are found by the support
     * library's ids, and the go button is null-checked inside a try block. The menu item's action
     * view must be a SearchView.
     */
    public void setupSearchView(Menu menu, int menuID, final SearchListener listener) {
        MenuItem searchItem = menu.findItem(menuID);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        ImageView ivSearch = (ImageView) searchView.findViewById(android.support.design.R.id.search_button);
        tintView(ivSearch, actionBarIconColor, R.drawable.ic_search_white_24dp, false);
        ImageView ivClose = (ImageView) searchView.findViewById(android.support.design.R.id.search_close_btn);
        tintView(ivClose, actionBarIconColor, R.drawable.ic_close_white_24dp, false);
        EditText edSearch = (EditText) searchView.findViewById(android.support.design.R.id.search_src_text);
        edSearch.setTextColor(actionBarIconColor);
        edSearch.setHintTextColor(actionBarIconColor);
        try {
            ImageView ivGo = (ImageView) searchView.findViewById(android.support.design.R.id.search_go_btn);
            if (ivGo != null) {
                ivGo.setColorFilter(actionBarIconColor, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The search collapses before the listener receives the query, and returning true
                // marks the submit as handled.
                closeSearch();
                if (listener != null) {
                    listener.onSearchSubmit(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (listener != null) {
                    listener.onSearchTextChanged(newText);
                }
                return true;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchOpened();
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (listener != null) {
                    listener.onSearchClosed();
                }
                // Returning false lets SearchView do its normal collapse after the listener has
                // been told.
                return false;
            }
        });
        searchView.setQueryHint(getString(R.string.title_search_music));
        searchView.setSubmitButtonEnabled(true);
    }

    /**
     * Clears the query without submitting it, collapses the view and hides the keyboard; nothing
     * happens when the search is already collapsed.
     */
    public void closeSearch() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            AppUtils.hideKeyboard(this, searchView);
        }
    }

    /**
     * An open search takes the back press and closes, instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (searchView != null) {
            if (!searchView.isIconified()) {
                closeSearch();
                return;
            }
        }
        super.onBackPressed();
    }

    public String getCurrentFragmentTag() {
        if (fragments != null && fragments.size() > 0) {
            // This returns the tag of the top, newest entry in the stack. It is null when that
            // entry is not a DBFragment or the stack is empty.
            Fragment fragment = fragments.get(fragments.size() - 1);
            if (fragment instanceof DBFragment) {
                return fragment.getTag();
            }
        }
        return null;
    }

    /**
     * Shows an arc of 24 steps of five minutes each, so the range is 0 to 120 minutes and 0 means
     * off. The start step is the stored minutes divided by 5 with integer division, so 32 stored
     * minutes show as step 6.
     */
    public void showSleepTimerDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sleep_time, null);
        final TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
        tvInfo.setTypeface(regularFont);
        // The label shows the stored minutes, or the off text when they are 0 or below.
        if (PlayerSettings.getSleepMinutes(this) > 0) {
            tvInfo.setText(String.format(getString(R.string.format_minutes), String.valueOf(PlayerSettings.getSleepMinutes(this))));
        } else {
            tvInfo.setText(R.string.title_off);
        }
        SeekArc seekArc = (SeekArc) view.findViewById(R.id.seek_sleep);
        seekArc.setProgressColor(getResources().getColor(R.color.colorAccent));
        seekArc.setArcColor(getResources().getColor(R.color.main_color_secondary_text));
        seekArc.setMax(24);
        seekArc.setProgressWidth(getResources().getDimensionPixelOffset(R.dimen.tiny_margin));
        seekArc.setProgress(PlayerSettings.getSleepMinutes(this) / 5);
        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // Each movement is saved at once: step 6 stores 30 minutes and step 0 turns the
                // timer off.
                try {
                    // each step of the arc is five minutes
                    PlayerSettings.setSleepMinutes(FragmentActivity.this, progress * 5);
                    if (progress == 0) {
                        tvInfo.setText(R.string.title_off);
                    } else {
                        tvInfo.setText(String.format(getString(R.string.format_minutes), String.valueOf(PlayerSettings.getSleepMinutes(FragmentActivity.this))));
                    }
                    // The service is told to recompute its sleep mode only while the playing list
                    // is non-empty.
                    ArrayList<Song> playing = PlayerManager.getInstance().getPlayingList();
                    if (playing != null && playing.size() > 0) {
                        sendServiceAction(".action.ACTION_UPDATE_SLEEP_MODE");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColor(getResources().getColor(R.color.dialog_bg_color));
        builder.title(R.string.title_sleep_mode);
        builder.titleColor(getResources().getColor(R.color.main_color_text));
        builder.contentColor(getResources().getColor(R.color.main_color_secondary_text));
        builder.customView(view, false);
        builder.positiveColor(getResources().getColor(R.color.colorAccent));
        builder.positiveText(R.string.title_done);
        builder.autoDismiss(true);
        builder.typeface(boldFont, regularFont);
        // Done only closes the dialog, since the minutes were already saved while the arc moved.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
            }
        });
        builder.build().show();
    }

    public void openEqualizer() {
        startActivity(new Intent(this, EqualizerActivity.class));
    }

    /**
     * Sets up a vertical list with a fixed size; the divider decoration is added only when a
     * divider is given.
     */
    public void setupLinearList(RecyclerView list, Drawable divider) {
        if (divider != null) {
            list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, divider));
        }
        list.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(llm);
    }

    /**
     * Sets up a grid with numColums columns and a vertical divider. For a fragment whose class is
     * named FragmentTrending, item 0 spans two columns and every other item spans one, so with two
     * columns the first item fills a whole row.
     */
    public void setupGridList(RecyclerView list, int numColums, Fragment fragment) {
        list.setHasFixedSize(false);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, numColums);
        if (fragment.getClass().getSimpleName().equalsIgnoreCase("FragmentTrending")) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 ? 2 : 1;
                }
            });
        }
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.alpha_divider_verti)));
    }
}
