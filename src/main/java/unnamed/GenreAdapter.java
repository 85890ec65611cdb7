/*
 * Binds genre summaries to RecyclerView rows. Each row shows the summary's name in the typeface
 * given at construction and forwards taps on its clickable view to an optional listener. The
 * listener can be set or replaced after rows are bound, because the click handler reads the field
 * only when a tap happens.
 */
package unnamed;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.FragmentActivity;

import java.util.ArrayList;

/**
 * Genre rows: the list layout for span 1, the grid layout otherwise.
 */
public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity activity;
    private ArrayList<TrackSummary> items;
    private Typeface typeface;
    private int span;
    private OnGenreClickListener listener;

    /**
     * span has no setter, so switching between list and grid means building a new adapter.
     */
    public GenreAdapter(FragmentActivity activity, ArrayList<TrackSummary> items, Typeface typeface, int span) {
        this.activity = activity;
        this.items = items;
        this.typeface = typeface;
        this.span = span;
    }

    public void setListener(OnGenreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(activity).inflate(span == 1 ? R.layout.item_list_genre : R.layout.item_grid_genre, parent, false);
        return new GenreViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The summary is captured as final, so the handler reports the item bound here; each
        // rebind installs a fresh handler for the new position.
        final TrackSummary summary = items.get(position);
        GenreViewHolder viewHolder = (GenreViewHolder) holder;
        viewHolder.nameView.setText(summary.getName());
        viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGenreClick(summary);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public interface OnGenreClickListener {
        void onGenreClick(TrackSummary summary);
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public View clickView;

        public GenreViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_genre);
            // card_view in the grid layout, layout_root in the list layout
            clickView = itemView.findViewById(R.id.card_view);
            if (clickView == null) {
                clickView = itemView.findViewById(R.id.layout_root);
            }
            // The typeface is set once when the holder is created, and it persists as the holder
            // is reused for other positions.
            nameView.setTypeface(typeface);
        }
    }
}
