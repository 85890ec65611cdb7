/*
 * Holds the parsed charts answer and flattens it into a song list, skipping entries with no track;
 * an absent collection gives null, an empty one an empty list.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The charts answer: {"collection":[{"track":{...}}]}.
 */
public class HotTracksResponse {
    private ArrayList<Item> collection;

    public ArrayList<Song> getTracks() {
        if (collection == null) {
            return null;
        }
        ArrayList<Song> tracks = new ArrayList<Song>();
        for (Item item : collection) {
            if (item != null && item.track != null) {
                tracks.add(item.track);
            }
        }
        return tracks;
    }

    private static class Item {
        private Song track;
    }
}
