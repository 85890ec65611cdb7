/*
 * Base for RecyclerView adapters over a list of songs; it keeps the host activity and the list for
 * subclasses, which supply the view holders and binding.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import com.alritor.music.FragmentActivity;

import java.util.ArrayList;

public abstract class BaseTrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected FragmentActivity activity;
    protected ArrayList<Song> items;

    public BaseTrackAdapter(FragmentActivity activity, ArrayList<Song> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
