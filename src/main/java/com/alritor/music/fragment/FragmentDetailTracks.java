/*
 * Lists the tracks of one source, chosen by the integer type read from the fragment arguments. The
 * sources are the current playlist, a playlist searched online when it has no songs yet, the
 * favorites, or a track summary that falls back to online top tracks. reload fetches and filters
 * the list on a pool thread, then shows it on the UI thread with a new TrackAdapter or the empty
 * view. Tapping plays a track within the list shown; the menu receives the current playlist only
 * for type 12.
 */
package com.alritor.music.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.MainActivity;
import com.alritor.music.abtractclass.fragment.DBFragment;
import com.alritor.music.view.CircularProgressBar;

import java.util.ArrayList;

import unnamed.LayoutSettings;
import unnamed.Logger;
import unnamed.Playlist;
import unnamed.SoundCloudApi;
import unnamed.Song;
import unnamed.StringUtils;
import unnamed.ThreadPoolManager;
import unnamed.TrackAdapter;
import unnamed.TrackConstants;
import unnamed.TrackSummary;

public class FragmentDetailTracks extends DBFragment implements TrackConstants {
	public static final String TAG = FragmentDetailTracks.class.getSimpleName();
	private ArrayList<Song> tracks;
	private TrackAdapter adapter;
	private RecyclerView recyclerView;
	private TextView emptyView;
	private CircularProgressBar progressBar;
	private MainActivity activity;
	/**
	 * Columns per row from the layout settings, or 1 when none are stored. It chooses a linear or
	 * grid layout and is passed to filtering and to the adapter.
	 */
	private int spanCount;

	/**
	 * Stays 0 without arguments and becomes -1 when the key is absent. Both values fall to the
	 * default branch of queryTracks, so nothing is listed.
	 */
	private int type;

	@Override
	public View onInflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recyclerview, container,
				false);
	}

	@Override
	public void setupViews() {
		activity = (MainActivity) getActivity();
		emptyView = (TextView) rootView.findViewById(R.id.tv_no_result);
		emptyView.setTypeface(activity.regularFont);
		progressBar = (CircularProgressBar) rootView
				.findViewById(R.id.progressBar1);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.list_datas);
		final LayoutSettings layoutSettings = activity.playlistManager
				.getLayoutSettings();
		spanCount = layoutSettings != null ? layoutSettings.getTrackColumns()
				: 1;

		if (spanCount == 1) {
			activity.setupLinearList(recyclerView, null);
		} else {
			activity.setupGridList(recyclerView, 2, this);
		}

		reload();
	}

	@Override
	public void reload() {
		// Skips calls made before setupViews has run, because the activity and views are still
		// null then.
		if (activity == null || recyclerView == null) {
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Song> tracks = activity.playlistManager
						.filterTracks(activity, queryTracks(), spanCount);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						showTracks(tracks);

					}
				});
			}
		});
	}

	/**
	 * Runs on a pool thread, so the online searches here block only that thread. A null result
	 * means there is no source and ends in the empty view.
	 */
	private ArrayList<Song> queryTracks() {
		switch (type) {

		case 12:
			// tracks already held by the current playlist

			Playlist playlist = activity.playlistManager.getCurrentPlaylist();
			return playlist != null ? playlist.getSongs() : null;

		case 13:
			// playlist tracks, searched by artist and title when not loaded yet

			Playlist pl = activity.playlistManager.getCurrentPlaylist();

			if (pl == null) {
				return null;
			}

			ArrayList<Song> tracks = pl.getSongs();

			// Online search happens only when the playlist has no songs. The query is the encoded
			// artist and encoded title joined by a plus, passed with 0 and 25.
			if (tracks == null) {
				String query = StringUtils.encode(pl.getArtist()) + "+"
						+ StringUtils.encode(pl.getTitle());
				tracks = SoundCloudApi.searchTracks(query, 0, 25);

				Logger.log(TAG, "=========>size playlist="
						+ (tracks != null ? tracks.size() : 0));

				// Only a non-empty result is stored, so a later reload reuses it while an empty
				// search is retried next time.
				if (tracks != null && tracks.size() > 0) {
					pl.setSongs(tracks);
				}
			}

			return tracks;

		case 15:

			return activity.playlistManager.getFavorites();

		case 16:

			TrackSummary summary = activity.playlistManager
					.getCurrentTrackSummary();

			if (summary == null) {
				return null;
			}

			ArrayList<Song> songs = summary.getTracks();

			// Unlike the playlist case, these top tracks are not stored back into the summary, so
			// each reload fetches them again.
			if (songs == null) {
				String query = summary.getQuery();

				return SoundCloudApi.getTopTracks(query, 0, 50);
			}

			return songs;
		default:
			break;
		}

		return null;
	}

	private void showTracks(final ArrayList<Song> tracks) {
		// The old adapter is detached and the old list cleared before the new list is taken, so no
		// adapter keeps drawing discarded data.
		recyclerView.setAdapter(null);

		if (this.tracks != null) {
			this.tracks.clear();
			this.tracks = null;
		}

		this.tracks = tracks;

		if (tracks != null && tracks.size() > 0) {
			adapter = new TrackAdapter(activity, tracks, activity.boldFont,
					activity.lightFont, spanCount);
			recyclerView.setAdapter(adapter);
			adapter.setListener(new TrackAdapter.OnTrackClickListener() {
				@Override
				public void onItemClick(Song track) {
					// The tapped track plays with the whole shown list as its queue.
					activity.playTrack(track, tracks);
				}

				@Override
				public void onMenuClick(View anchor, Song track) {

					if (type != 12) {
						activity.showTrackMenu(anchor, track);
					} else {
						activity.showTrackMenuWithPlaylist(anchor, track,
								activity.playlistManager.getCurrentPlaylist());
					}

				}
			});
		}

		updateEmptyView();
	}

	private void updateEmptyView() {
		if (emptyView != null) {
			boolean visible = tracks != null && tracks.size() > 0;

			emptyView.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (tracks != null) {
			tracks.clear();
			tracks = null;
		}
	}

	@Override
	public void refresh() {
		reload();
	}

	@Override
	public void initArguments() {
		super.initArguments();
		Bundle bundle = getArguments();

		if (bundle != null) {
			type = bundle.getInt("type", -1);
		}
	}

	@Override
	public boolean isProgressVisible() {
		return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
	}
}
