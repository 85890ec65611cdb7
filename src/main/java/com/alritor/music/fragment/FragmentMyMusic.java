/*
 * Shows the user's own tracks through a TrackAdapter or the empty view, loading them on a pool
 * thread when playlistManager does not hold them yet and filtering them by column count. search
 * replaces the list with matches and sets reloadPending, so the next reload passes the loading
 * flag and restores the full list. Tapping a track closes the search and plays it with the full
 * my-music list as the queue, not just the matches shown.
 */
package com.alritor.music.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import unnamed.Song;
import unnamed.ThreadPoolManager;
import unnamed.TrackAdapter;
import unnamed.TrackConstants;

public class FragmentMyMusic extends DBFragment implements TrackConstants {
	public static final String TAG = FragmentMyMusic.class.getSimpleName();
	private ArrayList<Song> tracks;
	private TrackAdapter adapter;
	private RecyclerView recyclerView;
	private TextView emptyView;
	private CircularProgressBar progressBar;
	private MainActivity activity;
	private Handler handler = new Handler();
	/**
	 * Set by search and cleared when a reload starts, it lets one reload pass the loading guard.
	 */
	private boolean reloadPending;
	private int spanCount;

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
		recyclerView = (RecyclerView) rootView.findViewById(R.id.list_datas);
		progressBar = (CircularProgressBar) rootView
				.findViewById(R.id.progressBar1);
		final LayoutSettings layoutSettings = activity.playlistManager
				.getLayoutSettings();
		spanCount = layoutSettings != null ? layoutSettings
				.getMyMusicColumns() : 1;

		if (spanCount == 1) {
			activity.setupLinearList(recyclerView, null);
		} else {
			activity.setupGridList(recyclerView, 2, this);
		}

		if (isDataReady()) {
			reload();
		}

	}

	@Override
	public void reload() {
		super.reload();

		// after a search the full list is loaded again even while loading
		if (isLoading() && !reloadPending || activity == null) {
			// For example, with the flag set and no search, the first test is true and the call
			// returns. After a search the pending flag makes it false, so the load runs unless the
			// activity is still null.
			return;
		}

		setLoading(true);
		reloadPending = false;

		loadTracks();
	}

	private void loadTracks() {
		emptyView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Song> tracks = activity.playlistManager
						.getMyMusicTracks();

				// A null list means tracks were never loaded, so they are loaded here and read
				// again before filtering by spanCount.
				if (tracks == null) {
					activity.playlistManager.loadTracks(activity);
					tracks = activity.playlistManager.getMyMusicTracks();
				}

				final ArrayList<Song> filteredTracks = activity.playlistManager
						.filterTracks(activity, tracks, spanCount);

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						showTracks(filteredTracks);
					}
				});
			}
		});
	}

	public void search(final String query) {
		if (activity == null || recyclerView == null) {
			return;
		}

		reloadPending = true;
		// Search results bypass filtering and the progress bar and are shown as soon as they come
		// back.
		ThreadPoolManager.getInstance().getSearchExecutor()
				.execute(new Runnable() {
					@Override
					public void run() {
						final ArrayList<Song> tracks = activity.playlistManager
								.searchTracks(query);

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showTracks(tracks);
							}
						});

					}
				});
	}

	private void showTracks(final ArrayList<Song> tracks) {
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
					activity.closeSearch();
					activity.playTrack(track,
							activity.playlistManager.getMyMusicTracks());
				}

				@Override
				public void onMenuClick(View anchor, Song track) {
					activity.showTrackMenu(anchor, track);
				}
			});
		}

		updateEmptyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The empty view is recomputed on every resume from the list currently held.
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
		handler.removeCallbacksAndMessages(null);

		if (tracks != null) {
			tracks.clear();
			tracks = null;
		}
	}

	@Override
	public void refresh() {
		// Unlike reload, refresh loads at once, ignoring both the loading flag and reloadPending.
		loadTracks();
	}
}
