/*
 * Completion hook that PlaylistManager invokes after song and playlist operations.
 */
package unnamed;

public interface Callback {
    void onDone();
}
