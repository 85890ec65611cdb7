/*
 * Holds one track, which is either a SoundCloud result or a device song. The constructor sets only
 * the device fields, so the API fields stay null or zero unless filled elsewhere. isLocal decides
 * which kind a song is by whether it has a path.
 */
package unnamed;

import android.content.ContentUris;
import android.net.Uri;

/**
 * A track: SoundCloud fields as the API names them, plus the local fields of a device song.
 */
public class Song {
    private long id;
    private String title;
    private long duration;
    private String genre;
    private String permalink_url;
    private String artwork_url;
    private String stream_url;
    /**
     * The nested User carries only a username, which getArtist falls back to.
     */
    private User user;

    private String path;
    private String artist;
    private long albumId;

    public Song(long id, String title, String artist, long duration, String path, long albumId) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.path = path;
        this.albumId = albumId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * An empty artist counts as missing, just as null does. So a song with neither an artist nor a
     * user gives null.
     */
    public String getArtist() {
        if (!StringUtils.isEmpty(artist)) {
            return artist;
        }
        return user != null ? user.username : null;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public String getLink() {
        return permalink_url;
    }

    public String getCoverUrl() {
        return artwork_url;
    }

    public Uri getCoverUri() {
        if (isLocal() && albumId > 0) {
            return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        }
        return null;
    }

    public boolean isLocal() {
        // A null path and an empty path both make the song remote.
        return !StringUtils.isEmpty(path);
    }

    private static class User {
        private String username;
    }
}
