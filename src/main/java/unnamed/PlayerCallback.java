/*
 * Receives playback events: play state, loading, errors, stop, position and status updates.
 */
package unnamed;

public interface PlayerCallback {
    void onPlayStateChanged(boolean playing);

    void onLoading();

    void onLoadingDismissed();

    void onError();

    void onStopped();

    void onPositionUpdated(int pos);

    void onStatusUpdated();
}
