/*
 * Lists the user's playlists in a RecyclerView whose header row adds a new playlist. setupViews
 * chooses a linear list or a two-column grid from the playlistManager's layout settings.
 * startLoadData triggers a single load: a thread-pool task fetches the playlists, creating
 * defaults when none exist, sorts them, and hands the result to the UI thread, where a new adapter
 * is built. A tap opens a playlist and a long press opens a menu to play, rename or delete it.
 * Adding and deleting call reloadData, which runs the same load again.
 */
package com.alritor.music.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.MainActivity;
import com.alritor.music.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

import unnamed.Callback;
import unnamed.LayoutSettings;
import unnamed.Playlist;
import unnamed.PlaylistAdapter;
import unnamed.Song;
import unnamed.ThreadPoolManager;
import unnamed.TrackConstants;

public class FragmentPlaylist extends DBFragment implements OnClickListener, TrackConstants {

	public final static String className = FragmentPlaylist.class.getSimpleName();
	
	private MainActivity activity;
	private RecyclerView recyclerView;
	private PlaylistAdapter playlistAdapter;
	private ArrayList<Playlist> playlists;
	private View headerView;
	private int gridSpanCount;
	private Handler handler;
	/**
	 * The Handler binds to the looper of the thread that builds the fragment; onDestroy removes
	 * anything still queued on it.
	 */
	public FragmentPlaylist() {
		handler = new Handler();
	}
	
	@Override
	public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recyclerview, container, false);
	}

	@Override
	public void setupViews() {
		activity = (MainActivity) getActivity();
		recyclerView = (RecyclerView) rootView.findViewById(R.id.list_datas);
		createHeader();
		LayoutSettings layoutSettings = activity.playlistManager.getLayoutSettings();
		// Missing settings fall back to one column; 1 gives a linear list, and any other count
		// gives a grid of exactly 2 columns.
		gridSpanCount = layoutSettings != null ? layoutSettings.getSpanCount() : 1;
		if (gridSpanCount == 1) {
			activity.setupLinearList(recyclerView, null);
		} else {
			activity.setupGridList(recyclerView, 2, this);
			((GridLayoutManager) recyclerView.getLayoutManager())
					.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							// The header takes both grid columns, so it fills its own row; every
							// playlist takes one.
							switch (playlistAdapter.getItemViewType(position)) {
							// the header row spans the full width
							case PlaylistAdapter.TYPE_HEADER:
								return 2;
							default:
								return 1;
							}
						}
					});
		}
	}
	
	public void createHeader() {
		// Inflated without a parent because the adapter, not this layout, places the header.
		headerView = LayoutInflater.from(activity).inflate(R.layout.item_header_playlist, null);
		((TextView) headerView.findViewById(R.id.tv_add_new_playlist))
				.setTypeface(activity.boldFont);
		headerView.findViewById(R.id.btn_add_playlist).setOnClickListener(this);
	}

	@Override
	public void startLoadData() {
		super.startLoadData();
		// The loaded flag is set before the background load starts, so a repeated call cannot
		// queue a second load; loading also needs the activity set by setupViews.
		if (!isDataLoaded()) {
			if (activity != null) {
				setDataLoaded(true);
				loadPlaylists();
			}
		}
	}
	
	private void loadPlaylists() {
		ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread; a null result means no playlists, so 5 defaults are
				// created and the database is reread.
				ArrayList<Playlist> data = activity.playlistManager.getPlaylists();
				if (data == null) {
					activity.playlistManager.ensureDefaults(5);
					activity.playlistManager.reloadDatabase();
					data = activity.playlistManager.getPlaylists();
				}
				final ArrayList<Playlist> loaded = activity.playlistManager.sortPlaylists(activity, data,
					gridSpanCount);
				// The sorted list is delivered on the UI thread because showPlaylists changes the
				// RecyclerView.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showPlaylists(loaded);
					}
				});
			}
		});
	}
	
	private void showPlaylists(ArrayList<Playlist> playlists) {
		// The old adapter is detached before the previous list is cleared and replaced.
		recyclerView.setAdapter(null);
		if (this.playlists != null) {
			this.playlists.clear();
			this.playlists = null;
		}
		this.playlists = playlists;
		if (playlists != null) {
			// A fresh adapter is built on each load with the shared header view and the current
			// span count.
			playlistAdapter = new PlaylistAdapter(activity, playlists, activity.boldFont,
					activity.regularFont, headerView, gridSpanCount);
			recyclerView.setAdapter(playlistAdapter);
			playlistAdapter.setListener(new PlaylistAdapter.Listener() {
				@Override
				public void onPlaylistClick(Playlist playlist) {
					activity.openPlaylist(playlist, 12);
				}
				
				@Override
				public void onPlaylistLongClick(View view, Playlist playlist) {
					showPlaylistMenu(view, playlist);
				}
			});
		}
	}
	
	public void showPlaylistMenu(View view, final Playlist playlist) {
		PopupMenu menu = new PopupMenu(activity, view);
		menu.getMenuInflater().inflate(R.menu.menu_playlist, menu.getMenu());
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case R.id.action_play_all:
					if (playlist != null) {
						ArrayList<Song> songs = playlist.getSongs();
						if (songs != null && songs.size() > 0) {
							// Plays from the first song with the whole list as the queue; an empty
							// playlist shows a toast instead.
							activity.playTrack(songs.get(0), songs);
						} else {
							activity.showToastRes(R.string.info_nosong_playlist);
						}
					}
					break;
				case R.id.action_rename_playlist:
					if (playlist != null) {
						activity.showPlaylistNameDialog(true, playlist, new Callback() {
							@Override
							public void onDone() {
								// Renaming only refreshes the existing adapter, while deleting and
								// adding reload the whole list.
								if (playlistAdapter != null) {
									playlistAdapter.notifyDataSetChanged();
								}
							}
						});
					}
					break;
				case R.id.action_delete_playlist:
					if (playlist != null) {
						confirmDeletePlaylist(playlist);
					}
					break;
				}
				// Every menu item reports the click as handled, including ids not matched above.
				return true;
			}
		});
		menu.show();
	}
	
	private void confirmDeletePlaylist(final Playlist playlist) {
		activity.showConfirmDialog(R.string.title_confirm,
				getString(R.string.info_delete_playlist), R.string.title_ok, R.string.title_cancel,
				new Callback() {
					@Override
					public void onDone() {
						// Runs only after the user confirms; the list is then reloaded from the
						// manager.
						activity.playlistManager.deletePlaylist(playlist);
						reloadData();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_playlist:
			activity.showPlaylistNameDialog(false, null, new Callback() {
				@Override
				public void onDone() {
					reloadData();
				}
			});
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (playlists != null) {
			playlists.clear();
			playlists = null;
		}
		// Clears all pending callbacks and messages on the handler.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void reloadData() {
		// Unlike startLoadData this ignores the loaded flag, so it reloads whenever the activity
		// is set.
		if (activity != null) {
			loadPlaylists();
		}
	}

}
