/*
 * Read-only column and span counts for the list screens; each field starts at one and there are no
 * setters.
 */
package unnamed;

public class LayoutSettings {
    private int trackColumns = 1;
    private int genreColumns = 1;
    private int myMusicColumns = 1;
    private int spanCount = 1;

    public int getTrackColumns() {
        return trackColumns;
    }

    public int getGenreColumns() {
        return genreColumns;
    }

    public int getMyMusicColumns() {
        return myMusicColumns;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
