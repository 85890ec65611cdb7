/*
 * Lists genres from playlistManager and shows them through a GenreAdapter or the empty view,
 * loading them on a pool thread when they are not held yet. The base class loading flag gates each
 * load. setupViews starts the first load only when isDataReady reports true. Tapping a genre hands
 * its summary to the activity.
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

import unnamed.GenreAdapter;
import unnamed.LayoutSettings;
import unnamed.ThreadPoolManager;
import unnamed.TrackConstants;
import unnamed.TrackSummary;

public class FragmentGenre extends DBFragment implements TrackConstants {
	public static final String TAG = FragmentGenre.class.getSimpleName();
	private MainActivity activity;
	private RecyclerView recyclerView;
	private CircularProgressBar progressBar;
	private ArrayList<TrackSummary> genres;
	private int spanCount;
	private GenreAdapter adapter;
	private TextView emptyView;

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
		// Genre columns from the layout settings, or 1 when none are stored, choose between a
		// linear and a grid list.
		spanCount = layoutSettings != null ? layoutSettings.getGenreColumns()
				: 1;

		if (spanCount == 1) {
			activity.setupLinearList(recyclerView, null);
		} else {
			activity.setupGridList(recyclerView, 3, this);
		}

		if (isDataReady()) {
			reload();
		}
	}

	@Override
	public void reload() {
		// A reload while the loading flag is set is ignored, as is any call made before setupViews
		// set the activity.
		if (isLoading() || activity == null) {
			return;
		}

		setLoading(true);
		loadGenres();
	}

	private void loadGenres() {
		progressBar.setVisibility(View.VISIBLE);
		// The empty view is hidden during loading so it does not show alongside the spinner.
		emptyView.setVisibility(View.GONE);
		ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<TrackSummary> genres = activity.playlistManager
						.getGenres();

				// A null list means genres were never loaded, so they are loaded once and read
				// again. An empty list is kept as it is and leads to the empty view.
				if (genres == null) {
					activity.playlistManager.loadGenres(activity);
					genres = activity.playlistManager.getGenres();
				}

				final ArrayList<TrackSummary> loadedGenres = genres;

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						showGenres(loadedGenres);
					}
				});
			}
		});
	}

	private void showGenres(final ArrayList<TrackSummary> genres) {
		// The previous adapter is detached and the old list cleared before the new one is set.
		recyclerView.setAdapter(null);

		if (this.genres != null) {
			this.genres.clear();
			this.genres = null;
		}

		this.genres = genres;
		if (genres != null && genres.size() > 0) {

			adapter = new GenreAdapter(activity, genres, activity.boldFont,
					spanCount);
			recyclerView.setAdapter(adapter);
			adapter.setListener(new GenreAdapter.OnGenreClickListener() {
				@Override
				public void onGenreClick(TrackSummary summary) {
					activity.openGenre(summary);
				}
			});
		}

		updateEmptyView();
	}

	private void updateEmptyView() {
		if (emptyView != null) {
			boolean visible = genres != null && genres.size() > 0;

			emptyView.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (genres != null) {
			genres.clear();
			genres = null;
		}
	}

}
