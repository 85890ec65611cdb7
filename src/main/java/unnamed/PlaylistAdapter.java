/*
 * Shows a caller-supplied header followed by one row per playlist, so adapter positions run one
 * ahead of list indices. Rows use a list or grid layout depending on span and show the name and a
 * pluralised song count in two typefaces. Taps and long presses go to an optional listener.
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
 * Position 0 is the header view (view type -1); each playlist follows on its own row.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Negative, so it cannot clash with the playlist row type 0.
     */
    public static final int TYPE_HEADER = -1;
    private static final int TYPE_PLAYLIST = 0;

    private FragmentActivity activity;
    private ArrayList<Playlist> items;
    private Typeface titleFont;
    private Typeface countFont;
    private View header;
    private int span;
    private Listener listener;

    public PlaylistAdapter(FragmentActivity activity, ArrayList<Playlist> items, Typeface titleFont, Typeface countFont, View header, int span) {
        this.activity = activity;
        this.items = items;
        this.titleFont = titleFont;
        this.countFont = countFont;
        this.header = header;
        this.span = span;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_PLAYLIST;
    }

    @Override
    public int getItemCount() {
        // One extra for the header, so a null or empty list still gives 1 and the header still
        // shows; three playlists give 4.
        return (items != null ? items.size() : 0) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same header view is handed to each new adapter, so it leaves its old parent.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            // Full width and wrapped height; RecyclerView params replace any params left from a
            // previous parent type.
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        View layout = LayoutInflater.from(activity).inflate(span == 1 ? R.layout.item_list_playlist : R.layout.item_grid_playlist, parent, false);
        return new PlaylistViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder is never bound, so it shows whatever the caller put into that view.
        if (!(holder instanceof PlaylistViewHolder)) {
            return;
        }
        // Undoes the header offset: adapter position 1 maps to index 0.
        final Playlist playlist = items.get(position - 1);
        PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
        viewHolder.nameView.setText(playlist.getName());
        // Songs that are still null count as zero.
        int count = playlist.getSongs() != null ? playlist.getSongs().size() : 0;
        // getQuantityString picks the plural form from count and also formats count into the text,
        // which is why it is passed twice; 1 and 5 may use different wording.
        viewHolder.countView.setText(activity.getResources().getQuantityString(R.plurals.format_num_song, count, count));
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlaylistClick(playlist);
                }
            }
        });
        viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onPlaylistLongClick(view, playlist);
                }
                // Returning true consumes the long press even with no listener, so no click
                // follows it.
                return true;
            }
        });
    }

    public interface Listener {
        void onPlaylistClick(Playlist playlist);

        void onPlaylistLongClick(View view, Playlist playlist);
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameView;
        public TextView countView;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.layout_root);
            nameView = (TextView) itemView.findViewById(R.id.tv_playlist);
            countView = (TextView) itemView.findViewById(R.id.tv_num_song);
            nameView.setTypeface(titleFont);
            countView.setTypeface(countFont);
        }
    }
}
