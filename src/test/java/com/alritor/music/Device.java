/*
 * Test helpers that act as the device. mount() marks external storage as mounted and registers
 * MediaStoreProvider under the "media" authority. addSong writes a file and inserts its row
 * through the content resolver, so it needs mount() first. launch and start drive SplashActivity
 * through its permission callback to MainActivity. waitFor, idle, rows and texts let tests run the
 * main looper and read list rows as strings.
 */
package com.alritor.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The device's part for the tests and the start example: storage, permission, media store. */
public class Device {

    /** The device's media store: audio rows in an in-memory table. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The database is in memory and is made in onCreate, so each registration starts with an
         * empty audio table.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names follow MediaStore.Audio.Media, so projections and selections
            // written against those constants run against this table.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT,"
                    + " duration INTEGER, _data TEXT, album_id INTEGER, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The uri is ignored: every query reads the audio table, with the selection and order
            // passed straight to SQLite.
            return db.query("audio", columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The uri is ignored, so only the selection limits the delete, and a null selection
            // removes every row.
            return db.delete("audio", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and always report 0 rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Mounted storage and a media store. */
    public static void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The provider is registered under the authority of the MediaStore uris, so resolver calls
        // on them reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A song file under the storage path and its media-store row. */
    public static File addSong(String title, String artist) throws Exception {
        // Two songs with the same title share one file but get two rows.
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // 64 zero bytes are enough for the file to exist with content.
        out.write(new byte[64]);
        out.close();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("duration", 180000);
        values.put("_data", file.getAbsolutePath());
        // Album id 0 means a Song built from this row gets no cover uri, since getCoverUri needs
        // albumId > 0.
        values.put("album_id", 0);
        values.put("is_music", 1);
        app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Starts SplashActivity as the launcher does, in a new app process, and answers its permission request. */
    public static SplashActivity launch(boolean grant) {
        // Clears the rate library's static singleton, so each launch builds it anew as a fresh
        // process would. Its shared preferences are kept.
        org.robolectric.util.ReflectionHelpers.setStaticField(hotchemi.android.rate.AppRate.class, "singleton", null);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (grant) {
            // The permission is granted in the shadow app before the callback, so later permission
            // checks inside the app also pass.
            shadowOf(app()).grantPermissions(permissions);
        }
        // No dialog is shown, so the callback is called directly with the answer the user would
        // have given.
        splash.onRequestPermissionsResult(1001, permissions, new int[]{grant
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return splash;
    }

    /** The whole start: splash, permission granted, the main screen it opens. */
    public static MainActivity start() {
        final SplashActivity splash = launch(true);
        // The splash may start MainActivity later, so this polls until a started intent appears.
        Intent next = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(splash).getNextStartedActivity();
            }
        });
        // MainActivity is built from the splash's own intent, which keeps any extras it set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Runs the main looper until the condition gives a non-null, non-false value. */
    public static <T> T waitFor(Callable<T> condition) {
        try {
            // Tries up to 500 rounds of idle plus a 10 ms sleep, about five seconds, before
            // failing. A Boolean false counts as not ready, so a condition can return either a
            // flag or the object it waits for.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                T value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Any exception from the condition fails at once instead of being retried. A null view
            // inside a condition therefore ends the test.
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** Lets pool threads finish and the main looper run what they posted. */
    public static void idle() {
        // Runs a fixed 20 rounds of about 10 ms each and waits on no condition, so slower
        // background work may still be running when it returns.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The texts of a list's rows, each row's text views joined with " - ". */
    public static List<String> rows(RecyclerView list) {
        // Measuring and laying out at exactly 1080 x 4000 makes the RecyclerView create a child
        // view for every row that fits. getChildCount counts only those children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * A TextView passed in directly gives its text even if it is hidden. In a group, only visible
     * direct children with non-empty text are joined. A row with the texts "Blue Sky", "Ann" and a
     * third label reads "Blue Sky - Ann - " followed by that label.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = texts(group.getChildAt(i));
                if (!child.isEmpty() && group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    text.append(text.length() > 0 ? " - " : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
