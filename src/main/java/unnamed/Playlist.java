/*
 * A named playlist with an id, the songs it holds and a list of their ids. trackIds starts empty
 * while songs starts null. PlaylistManager rebuilds trackIds from songs before saving, and artist
 * and title have getters only.
 */
package unnamed;

import java.util.ArrayList;

public class Playlist {
    private long id;
    private String name;
    private String artist;
    private String title;
    private ArrayList<Long> trackIds;
    private ArrayList<Song> songs;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
        this.trackIds = new ArrayList<Long>();
    }

    /**
     * PlaylistManager.deletePlaylist matches playlists by this id.
     */
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    public ArrayList<Long> getTrackIds() {
        return trackIds;
    }

    public void setTrackIds(ArrayList<Long> trackIds) {
        this.trackIds = trackIds;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }
}
