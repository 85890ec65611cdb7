/*
 * A lazily created process-wide singleton holding the current song, the playing list, the audio
 * session id and three flags: ready, loading and playing. The setters only store values and
 * nothing here keeps the flags consistent with each other, except onStopped, which clears all
 * three together.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Playback state shared by the screens and the service.
 */
public class PlayerManager {
    private static PlayerManager instance;

    private Song currentSong;
    private ArrayList<Song> playingList;
    private boolean ready;
    private boolean loading;
    private boolean playing;
    private int audioSessionId;

    /**
     * Synchronized so that two threads cannot each create an instance on first access; the getters
     * and setters are not synchronized.
     */
    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public void setCurrentSong(Song currentSong) {
        this.currentSong = currentSong;
    }

    public ArrayList<Song> getPlayingList() {
        return playingList;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to it show up here.
     */
    public void setPlaylist(ArrayList<Song> playingList) {
        this.playingList = playingList;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void onStopped() {
        playing = false;
        ready = false;
        loading = false;
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }
}
