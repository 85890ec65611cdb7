package unnamed;

import java.util.ArrayList;

/**
 * A genre: its name and the charts query; tracks stay null until set.
 */
public class TrackSummary {
    private String name;
    private String query;
    private transient ArrayList<Song> tracks;

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public ArrayList<Song> getTracks() {
        return tracks;
    }
}
