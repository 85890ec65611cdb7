/*
 * RecyclerView adapter that shows Song items as list or grid rows and reports taps to an
 * OnTrackClickListener. The constructor's viewType picks the row layout for the whole adapter: 2
 * inflates the grid layout, anything else the list layout. Binding fills title, artist and cover,
 * and wires the row and menu button to the listener. The listener field is read only when a tap
 * happens, so setListener works before or after rows are bound.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.FragmentActivity;
import com.alritor.music.view.MaterialIconView;

import java.util.ArrayList;
import java.util.Locale;

public class TrackAdapter extends BaseTrackAdapter implements TrackConstants {
    public static final String TAG = TrackAdapter.class.getSimpleName();
    private int viewType; // 2 grid, otherwise list

    private LayoutInflater inflater;

    private Typeface titleTypeface;
    private Typeface artistTypeface;

    private OnTrackClickListener listener;

    public TrackAdapter(FragmentActivity activity, ArrayList<Song> objects, Typeface titleTypeface, Typeface artistTypeface, int viewType) {
        super(activity, objects);
        this.titleTypeface = titleTypeface;
        this.items = objects;
        this.artistTypeface = artistTypeface;
        this.viewType = viewType;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(OnTrackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Song song = items.get(position);

        if (holder instanceof TrackViewHolder) {
            final TrackViewHolder viewHolder = (TrackViewHolder) holder;
            viewHolder.titleView.setText(song.getTitle());
            String artistName = song.getArtist();
            // handle unknown artist
            if (StringUtils.isEmpty(artistName) || artistName.toLowerCase(Locale.US).contains("<unknown>")) {
                artistName = activity.getString(R.string.title_unknown);
            }
            viewHolder.artistView.setText(artistName);
            String coverUrl = song.getCoverUrl();
            // Cover order is a non-empty URL, else the Uri, else the default drawable. Setting the
            // default explicitly also replaces a cover left from a song previously bound to a
            // recycled view.
            if (!TextUtils.isEmpty(coverUrl)) {
                ImageLoader.loadImage(activity, viewHolder.coverImage, coverUrl, R.drawable.ic_rect_music_default);
            } else {
                Uri uri = song.getCoverUri();
                if (uri != null) {
                    ImageLoader.loadImage(activity, viewHolder.coverImage, uri,
                            R.drawable.ic_rect_music_default);
                } else {
                    viewHolder.coverImage.setImageResource(R.drawable.ic_rect_music_default);
                }
            }

            // Layouts that contain card_view get the click on the card; others fall back to
            // layout_root.
            if (viewHolder.cardView != null) {
                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // song is captured per bind, so a recycled view reports the song it
                            // was most recently bound to.
                            listener.onItemClick(song);
                        }
                    }
                });
            } else {
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(song);
                        }
                    }
                });
            }


            viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The menu button itself is passed so the listener has a view to anchor
                        // to.
                        listener.onMenuClick(viewHolder.menuButton, song);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only type 0 gets a holder; getItemViewType returns 0 for every position.
        if (viewType == 0) {
            // The stored viewType field, not this parameter, chooses between the grid and list
            // layout.
            View layout = inflater.inflate(this.viewType == 2 ? R.layout.item_grid_track : R.layout.item_list_track, parent, false);
            holder = new TrackViewHolder(layout);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        Song item = items.get(position);
        int type = 0;
        // Local and remote songs both map to type 0.
        if (item.isLocal()) {
            type = 0;
        }
        return type;
    }

    public interface OnTrackClickListener {
        void onMenuClick(View anchor, Song song);

        void onItemClick(Song song);
    }

    /**
     * As an inner, non-static class it can read the adapter's typefaces. Its views are looked up
     * once per holder and reused on every bind.
     */
    public class TrackViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView coverImage;
        public MaterialIconView menuButton;
        public TextView titleView;
        public TextView artistView;
        public CardView cardView;


        public TrackViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.img_songs);
            menuButton = (MaterialIconView) itemView.findViewById(R.id.img_menu);
            titleView = (TextView) itemView.findViewById(R.id.tv_song);
            artistView = (TextView) itemView.findViewById(R.id.tv_singer);
            // findViewById returns null when the layout lacks card_view, and onBindViewHolder
            // checks for that before using it.
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            rootView = itemView.findViewById(R.id.layout_root);

            titleView.setTypeface(titleTypeface);
            artistView.setTypeface(artistTypeface);
        }
    }
}
