/*
 * A lazily created singleton that loads layout settings and genres from asset JSON, queries the
 * media store for music files under external storage, and keeps playlists in memory backed by one
 * JSON string in a private preferences file. loadSettings must run first, because it stores the
 * context that reloading, saving, scanning and deleting need. Playlist edits change the objects in
 * place and then rewrite the whole list. Songs are matched by id together with their local flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

/**
 * Holds the app's lists: layout settings and genres from the assets, the device's songs and the
 * playlists, which are kept as JSON in SharedPreferences.
 */
public class PlaylistManager {
    private static final String PREFS_NAME = "playlists";
    private static final String KEY_PLAYLISTS = "playlists";
    private static PlaylistManager instance;

    /**
     * Application context set by loadSettings; while it is null, playlists load as null, saves do
     * nothing and the media-store delete is skipped.
     */
    private Context context;
    private LayoutSettings layoutSettings;
    private ArrayList<TrackSummary> genres;
    private ArrayList<Song> myMusicTracks;
    /**
     * Null means not loaded; getPlaylists reloads from preferences on demand.
     */
    private ArrayList<Playlist> playlists;
    private Playlist currentPlaylist;
    private TrackSummary currentTrackSummary;
    private int cacheSize;

    public static synchronized PlaylistManager getInstance() {
        if (instance == null) {
            instance = new PlaylistManager();
        }
        return instance;
    }

    public String getStoragePath() {
        // Only mounted external storage counts; otherwise null, so loadTracks stores an empty list
        // and scanMedia does nothing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    public void loadSettings(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        // readAsset gives null on a read error, and that null is passed to the parser as is.
        layoutSettings = TrackParser.parseLayoutSettings(readAsset(context, "layout_settings.json"));
    }

    public void loadGenres(Context context) {
        genres = TrackParser.parseGenres(readAsset(context, "genres.json"));
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void scanMedia() {
        String path = getStoragePath();
        if (context != null && path != null) {
            // Scans the storage root with no completion callback, so the results reach the media
            // store after this returns.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    public void loadTracks(Context context) {
        ArrayList<Song> tracks = new ArrayList<Song>();
        String path = getStoragePath();
        if (path != null) {
            Cursor cursor = null;
            try {
                String[] columns = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};
                // Only music entries whose path starts with the storage root plus a slash; a root
                // of /sdcard gives the LIKE argument /sdcard/%.
                String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND "
                        + MediaStore.Audio.Media.DATA + " LIKE ?";
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        columns, selection, new String[]{path + "/%"}, null);
                // The query can return null, so the loop guards the cursor.
                while (cursor != null && cursor.moveToNext()) {
                    // Column indices are looked up by name on each row; Song receives id, title,
                    // artist, duration, path and album id in that order.
                    tracks.add(new Song(cursor.getLong(cursor.getColumnIndexOrThrow(columns[0])),
                            cursor.getString(cursor.getColumnIndexOrThrow(columns[1])),
                            cursor.getString(cursor.getColumnIndexOrThrow(columns[2])),
                            cursor.getLong(cursor.getColumnIndexOrThrow(columns[3])),
                            cursor.getString(cursor.getColumnIndexOrThrow(columns[4])),
                            cursor.getLong(cursor.getColumnIndexOrThrow(columns[5]))));
                }
            } catch (Exception e) {
                // A failure part way through keeps the songs already read.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        myMusicTracks = tracks;
        // Each track scan also reparses the stored playlists, replacing the in-memory playlist
        // objects.
        reloadDatabase();
    }

    public ArrayList<Song> getMyMusicTracks() {
        return myMusicTracks;
    }

    public ArrayList<Song> filterTracks(Context context, ArrayList<Song> tracks, int span) {
        // A shallow copy the caller can reorder freely; null stays null.
        return tracks != null ? new ArrayList<Song>(tracks) : null;
    }

    public ArrayList<Song> searchTracks(String query) {
        ArrayList<Song> result = new ArrayList<Song>();
        ArrayList<Song> tracks = myMusicTracks;
        if (tracks == null) {
            return result;
        }
        // Case-insensitive substring match on title or artist. A null query becomes an empty
        // string, which any non-null title or artist contains, so all those songs match.
        String q = query != null ? query.toLowerCase(Locale.US) : "";
        for (Song song : tracks) {
            if (contains(song.getTitle(), q) || contains(song.getArtist(), q)) {
                result.add(song);
            }
        }
        return result;
    }

    private static boolean contains(String text, String q) {
        // Locale.US keeps lower-casing independent of the device language.
        return text != null && text.toLowerCase(Locale.US).contains(q);
    }

    public LayoutSettings getLayoutSettings() {
        return layoutSettings;
    }

    public ArrayList<TrackSummary> getGenres() {
        return genres;
    }

    public Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public void setCurrentPlaylist(Playlist currentPlaylist) {
        this.currentPlaylist = currentPlaylist;
    }

    public TrackSummary getCurrentTrackSummary() {
        return currentTrackSummary;
    }

    public void setCurrentTrackSummary(TrackSummary currentTrackSummary) {
        this.currentTrackSummary = currentTrackSummary;
    }

    /**
     * Every song held by the playlists, each once, in playlist order.
     */
    public synchronized ArrayList<Song> getFavorites() {
        ArrayList<Song> result = new ArrayList<Song>();
        // Goes through getPlaylists, so unloaded playlists are read from preferences first.
        ArrayList<Playlist> lists = getPlaylists();
        if (lists != null) {
            HashSet<String> seen = new HashSet<String>();
            for (Playlist playlist : lists) {
                if (playlist.getSongs() != null) {
                    for (Song song : playlist.getSongs()) {
                        // The key joins the local flag and the id, so true:42 and false:42 are
                        // different songs; add returns false for a repeat, so only the first
                        // occurrence is kept.
                        if (seen.add(song.isLocal() + ":" + song.getId())) {
                            result.add(song);
                        }
                    }
                }
            }
        }
        return result;
    }

    public synchronized ArrayList<Playlist> getPlaylists() {
        // The first call after release, or before any load, reparses the stored JSON; without a
        // context the field stays null and the next call tries again.
        if (playlists == null) {
            reloadDatabase();
        }
        return playlists;
    }

    public synchronized void addPlaylist(Playlist playlist) {
        // If nothing could be loaded a fresh list is started; without a context the new playlist
        // stays in memory only.
        if (getPlaylists() == null) {
            playlists = new ArrayList<Playlist>();
        }
        playlists.add(playlist);
        savePlaylists();
    }

    public synchronized void renamePlaylist(Playlist playlist, String name) {
        // Changes the object in place and saves the whole list; the duplicate-name check lives in
        // isPlaylistNameExisted.
        playlist.setName(name);
        savePlaylists();
    }

    public synchronized void deletePlaylist(Playlist playlist) {
        if (getPlaylists() != null) {
            // Walks backwards so a removal does not shift the entries still to be checked; every
            // playlist with this id is removed.
            for (int i = playlists.size() - 1; i >= 0; i--) {
                if (playlists.get(i).getId() == playlist.getId()) {
                    playlists.remove(i);
                }
            }
            savePlaylists();
        }
    }

    public synchronized boolean isPlaylistNameExisted(String name) {
        ArrayList<Playlist> lists = getPlaylists();
        if (name == null || lists == null) {
            return false;
        }
        for (Playlist playlist : lists) {
            // Compares trimmed names ignoring case, so " Rock" and "rock" count as the same.
            if (playlist.getName() != null && playlist.getName().trim().equalsIgnoreCase(name.trim())) {
                return true;
            }
        }
        return false;
    }

    public void addSongToPlaylist(Context context, Song song, Playlist playlist, boolean save, Callback callback) {
        synchronized (this) {
            if (playlist.getSongs() == null) {
                playlist.setSongs(new ArrayList<Song>());
            }
            // A song already present, by id and local flag, is not added again and nothing is
            // saved; with save false the addition stays in memory until a later save.
            if (indexOf(playlist.getSongs(), song) < 0) {
                playlist.getSongs().add(song);
                if (save) {
                    savePlaylists();
                }
            }
        }
        // Runs outside the lock on the calling thread, whether or not anything changed.
        if (callback != null) {
            callback.onDone();
        }
    }

    public void removeSongFromPlaylist(Song song, Playlist playlist, Callback callback) {
        synchronized (this) {
            // A null playlist or song list is skipped, but the callback still runs.
            if (playlist != null && playlist.getSongs() != null) {
                int index = indexOf(playlist.getSongs(), song);
                if (index >= 0) {
                    playlist.getSongs().remove(index);
                    savePlaylists();
                }
            }
        }
        if (callback != null) {
            callback.onDone();
        }
    }

    // local and online ids are separate numberings, so both the id and the kind must match
    private static int indexOf(ArrayList<Song> songs, Song song) {
        for (int i = 0; i < songs.size(); i++) {
            Song s = songs.get(i);
            if (s.getId() == song.getId() && s.isLocal() == song.isLocal()) {
                return i;
            }
        }
        return -1;
    }

    public boolean canDeleteSong(Song song) {
        // Only local songs whose file exists qualify.
        return song != null && song.isLocal() && new File(song.getPath()).exists();
    }

    public void deleteSong(final Song song, final Callback callback) {
        // File and media-store deletion run on the shared executor, off the calling thread.
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new File(song.getPath()).delete();
                    if (context != null) {
                        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(song.getId())});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs in every case, including when the deletion above threw.
                removeDeletedSong(song);
                if (callback != null) {
                    // Posted to the main looper, so the callback may touch views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDone();
                        }
                    });
                }
            }
        });
    }

    private synchronized void removeDeletedSong(Song song) {
        if (myMusicTracks != null) {
            // a new list, so readers of the old one are not disturbed
            ArrayList<Song> tracks = new ArrayList<Song>(myMusicTracks);
            int index = indexOf(tracks, song);
            if (index >= 0) {
                tracks.remove(index);
            }
            myMusicTracks = tracks;
        }
        // Then the song's entry is taken out of each playlist and the list saved once.
        if (getPlaylists() != null) {
            for (Playlist playlist : playlists) {
                if (playlist.getSongs() != null) {
                    int index = indexOf(playlist.getSongs(), song);
                    if (index >= 0) {
                        playlist.getSongs().remove(index);
                    }
                }
            }
            savePlaylists();
        }
    }

    public synchronized void ensureDefaults(int capacity) {
        // Seeds an empty JSON array only when no playlists key exists, so stored data is never
        // overwritten; capacity only presizes the list and does not change the JSON.
        if (context != null && !getPrefs().contains(KEY_PLAYLISTS)) {
            getPrefs().edit().putString(KEY_PLAYLISTS, new Gson().toJson(new ArrayList<Playlist>(capacity))).apply();
        }
    }

    public synchronized void reloadDatabase() {
        // Discards the in-memory playlists and reparses the stored JSON; without a context the
        // field becomes null.
        playlists = context != null ? TrackParser.parsePlaylists(getPrefs().getString(KEY_PLAYLISTS, null)) : null;
    }

    public ArrayList<Playlist> sortPlaylists(Context context, ArrayList<Playlist> list, int span) {
        if (list == null) {
            return null;
        }
        // Sorts a copy and leaves the caller's list untouched; null names compare as empty
        // strings, so they sort first.
        ArrayList<Playlist> sorted = new ArrayList<Playlist>(list);
        Collections.sort(sorted, new Comparator<Playlist>() {
            @Override
            public int compare(Playlist p1, Playlist p2) {
                String n1 = p1.getName() != null ? p1.getName() : "";
                String n2 = p2.getName() != null ? p2.getName() : "";
                return n1.compareToIgnoreCase(n2);
            }
        });
        return sorted;
    }

    public synchronized void release() {
        // Keeps the context and layout settings, so getPlaylists reloads from storage on next use.
        myMusicTracks = null;
        playlists = null;
        genres = null;
        currentPlaylist = null;
        currentTrackSummary = null;
    }

    private SharedPreferences getPrefs() {
        // Needs context set; each caller checks it first.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private synchronized void savePlaylists() {
        if (context == null || playlists == null) {
            return;
        }
        // trackIds is rebuilt from each playlist's songs, then Gson writes the whole list, songs
        // included.
        for (Playlist playlist : playlists) {
            ArrayList<Long> ids = new ArrayList<Long>();
            if (playlist.getSongs() != null) {
                for (Song song : playlist.getSongs()) {
                    ids.add(song.getId());
                }
            }
            playlist.setTrackIds(ids);
        }
        getPrefs().edit().putString(KEY_PLAYLISTS, new Gson().toJson(playlists)).apply();
    }

    private static String readAsset(Context context, String name) {
        StringBuilder builder = new StringBuilder();
        Reader reader = null;
        try {
            InputStream in = context.getAssets().open(name);
            // Decodes UTF-8 in 4096-character chunks; any read error gives null instead of partial
            // text.
            reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }
}
