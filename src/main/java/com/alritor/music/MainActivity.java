package com.alritor.music;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.abtractclass.fragment.DBFragment;
import com.alritor.music.abtractclass.fragment.FragmentListPagerAdapter;
import com.alritor.music.fragment.AboutDialog;
import com.alritor.music.fragment.FragmentDetailTracks;
import com.alritor.music.fragment.FragmentGenre;
import com.alritor.music.fragment.FragmentMyMusic;
import com.alritor.music.fragment.FragmentPlayerListenMusic;
import com.alritor.music.fragment.FragmentPlaylist;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.PlayerCallback;
import unnamed.PlayerManager;
import unnamed.Playlist;
import unnamed.SearchListener;
import unnamed.Song;
import unnamed.TrackSummary;

/**
 * Main screen: tabs My Music, Genres and Playlists. Track lists and the player are opened in
 * layout_container, which covers the tabs while anything is open in it.
 */
public class MainActivity extends FragmentActivity {
	public Transformation<Bitmap> cropTransform;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private View container;
	private FragmentMyMusic fragmentMyMusic;
	private FragmentGenre fragmentGenre;
	private FragmentPlaylist fragmentPlaylist;
	private final Runnable restoreList = new Runnable() {
		@Override
		public void run() {
			fragmentMyMusic.reload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		playerMode = true;
		cropTransform = new CenterCrop(this);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		createFragmentList();
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		container = findViewById(R.id.layout_container);
		fragmentMyMusic = new FragmentMyMusic();
		fragmentGenre = new FragmentGenre();
		fragmentPlaylist = new FragmentPlaylist();
		ArrayList<Fragment> tabs = new ArrayList<>();
		tabs.add(fragmentMyMusic);
		tabs.add(fragmentGenre);
		tabs.add(fragmentPlaylist);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), tabs));
		// The adapter has no page titles, so the tab texts are set after the tabs are made.
		tabLayout.setupWithViewPager(viewPager);
		int[] titles = { R.string.title_my_music, R.string.title_genres, R.string.title_playlists };
		for (int i = 0; i < titles.length; i++) {
			tabLayout.getTabAt(i).setText(titles[i]);
		}
		applyTabFont(tabLayout, boldFont);
		registerPlayerCallback(new PlayerCallback() {
			@Override
			public void onPlayStateChanged(boolean playing) {
				FragmentPlayerListenMusic player = getPlayer();
				if (player != null) {
					player.updatePlayState(playing);
				}
			}

			@Override
			public void onLoading() {
				FragmentPlayerListenMusic player = getPlayer();
				if (player != null) {
					player.setLoading(true);
				}
			}

			@Override
			public void onLoadingDismissed() {
				FragmentPlayerListenMusic player = getPlayer();
				if (player != null) {
					player.setLoading(false);
				}
			}

			@Override
			public void onError() {
				FragmentPlayerListenMusic player = getPlayer();
				if (player != null) {
					player.setLoading(false);
				}
			}

			@Override
			public void onStopped() {
				FragmentPlayerListenMusic player = getPlayer();
				if (player != null) {
					player.resetPlayer();
				}
			}

			@Override
			public void onPositionUpdated(int pos) {
				FragmentPlayerListenMusic player = getPlayer();
				if (player != null) {
					player.updateProgress(pos);
				}
			}

			@Override
			public void onStatusUpdated() {
				FragmentPlayerListenMusic player = getPlayer();
				if (player != null) {
					player.updateCurrentSongInfo();
				}
			}
		});
		showRateDialog();
		Analytics.trackAppLaunch(this);
		registerConnectivityListener(new ConnectivityListener() {
			@Override
			public void onConnectivityChanged(boolean isConnected) {
				if (isConnected) {
					fragmentMyMusic.reloadData();
					fragmentGenre.reloadData();
					fragmentPlaylist.reloadData();
					// the open track lists too: genre tracks and searched playlists come from the network
					refreshOpenLists();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		setupSearchView(menu, R.id.action_search, new SearchListener() {
			@Override
			public void onSearchSubmit(String q) {
				// Submitting closes the search first; the full list it would restore is dropped
				// so that the results for q stay.
				viewPager.removeCallbacks(restoreList);
				fragmentMyMusic.search(q);
			}

			@Override
			public void onSearchTextChanged(String q) {
				fragmentMyMusic.search(q);
			}

			@Override
			public void onSearchOpened() {
				// The search shows in My Music, so whatever covers the tabs is closed.
				while (popFragment(null)) {
				}
				updateCover();
				viewPager.setCurrentItem(0);
			}

			@Override
			public void onSearchClosed() {
				viewPager.post(restoreList);
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_about) {
			AboutDialog.newInstance().showDialog(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void playTrack(Song song, ArrayList<Song> songs) {
		PlayerManager.getInstance().setPlaylist(new ArrayList<Song>(songs));
		PlayerManager.getInstance().setCurrentSong(song);
		sendServiceAction(".action.PLAY");
		// An open track list is hidden under the player and shown again when the player closes.
		cover(FragmentPlayerListenMusic.className, FragmentPlayerListenMusic.class.getName(),
				FragmentDetailTracks.TAG, new Bundle());
		FragmentPlayerListenMusic player = getPlayer();
		if (player != null) {
			player.setPlaylist(songs);
		}
	}

	public void openGenre(TrackSummary summary) {
		playlistManager.setCurrentTrackSummary(summary);
		openTracks(16);
	}

	public void openPlaylist(Playlist playlist, int type) {
		playlistManager.setCurrentPlaylist(playlist);
		openTracks(type);
	}

	private void openTracks(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		cover(FragmentDetailTracks.TAG, FragmentDetailTracks.class.getName(), null, bundle);
	}

	/**
	 * Opens the fragment in layout_container over the tabs, unless one with this tag is already
	 * there.
	 */
	private void cover(String tag, String clazz, String tagToHide, Bundle bundle) {
		getSupportFragmentManager().executePendingTransactions();
		commitFragment(tag, R.id.layout_container, clazz, 0, tagToHide, bundle);
		getSupportFragmentManager().executePendingTransactions();
		updateCover();
	}

	public void finishPlayer() {
		FragmentPlayerListenMusic player = (FragmentPlayerListenMusic) getSupportFragmentManager()
				.findFragmentByTag(FragmentPlayerListenMusic.className);
		if (player != null && fragments.remove(player)) {
			player.onPopped(this);
			updateCover();
		}
	}

	private FragmentPlayerListenMusic getPlayer() {
		FragmentPlayerListenMusic player = (FragmentPlayerListenMusic) getSupportFragmentManager()
				.findFragmentByTag(FragmentPlayerListenMusic.className);
		// The player's views exist only between its onCreateView and onDestroyView.
		return player != null && player.getView() != null ? player : null;
	}

	/**
	 * The tabs are hidden while layout_container holds a list or the player.
	 */
	private void updateCover() {
		boolean covered = fragments.size() > 0;
		container.setVisibility(covered ? View.VISIBLE : View.GONE);
		tabLayout.setVisibility(covered ? View.GONE : View.VISIBLE);
		viewPager.setVisibility(covered ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onFavoriteAction(int type) {
		fragmentPlaylist.reloadData();
		refreshOpenLists();
	}

	@Override
	public void onSongDeleted(int type, long songId) {
		fragmentMyMusic.reloadData();
		refreshOpenLists();
	}

	private void refreshOpenLists() {
		for (Fragment fragment : fragments) {
			if (fragment instanceof FragmentDetailTracks) {
				((DBFragment) fragment).refresh();
			}
		}
	}

	/**
	 * Back closes an open search first, then the fragment on top of the tabs. With nothing to
	 * close, FragmentActivity asks before exiting.
	 */
	private boolean goBack() {
		if (searchView != null && !searchView.isIconified()) {
			closeSearch();
			return true;
		}
		if (popFragment(null)) {
			updateCover();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && goBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (!goBack()) {
			showExitDialog();
		}
	}
}
