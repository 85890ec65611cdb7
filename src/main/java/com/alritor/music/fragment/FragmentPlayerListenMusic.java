/*
 * Shows the full-screen now-playing screen for the song held by the PlayerManager singleton.
 * setupViews binds and tints the views, then copies the current song, loading flag and playing
 * flag from PlayerManager into the UI. After that, setLoading, updatePlayState, updateProgress,
 * updateCurrentSongInfo, setPlaylist and resetPlayer push later changes in; each checks that its
 * views exist, so calls made before setupViews change nothing. Clicks go to onClick, which sends
 * service actions through the activity or flips repeat and shuffle in PlayerSettings. The playlist
 * copy and currentSongId let playOrPause restart playback when PlayerManager has no ready list.
 */
package com.alritor.music.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.MainActivity;
import com.alritor.music.abtractclass.fragment.DBFragment;
import com.alritor.music.view.CircularProgressBar;
import com.alritor.music.view.MaterialIconView;
import com.alritor.music.view.SliderView;
import com.alritor.music.view.SliderView.OnValueChangedListener;

import eu.gsottbauer.equalizerview.EqualizerView;

import java.util.ArrayList;

import unnamed.Callback;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.PlayerManager;
import unnamed.PlayerSettings;
import unnamed.Song;
import unnamed.StringUtils;
import unnamed.TrackConstants;

public class FragmentPlayerListenMusic extends DBFragment implements OnClickListener, TrackConstants {

	public final static String className = FragmentPlayerListenMusic.class.getSimpleName();
	
	/**
	 * Paired by index with buttonIconIds: setupViews tints buttonIds[i] with buttonIconIds[i], so
	 * both arrays must keep the same length and order.
	 */
	public static final int[] buttonIds = { 
		R.id.btn_close, 
		R.id.img_share, 
		R.id.btn_next, 
		R.id.btn_prev, 
		R.id.img_add_playlist, 
		R.id.img_equalizer, 
		R.id.img_sleep_mode,
		 
	};
	
	public static final int[] buttonIconIds = { 
		R.drawable.ic_arrow_down_white_36dp , 
		R.drawable.ic_share_white_36dp, 
		R.drawable.ic_skip_next_white_36dp, 
		R.drawable.ic_skip_previous_white_36dp, 
		R.drawable.ic_add_to_playlist_white_36dp, 
		R.drawable.ic_equalizer_white_36dp, 
		R.drawable.ic_sleep_mode_white_36dp,
		 
	};
	
	private MainActivity activity;
	private ImageView trackImage;
	private TextView currentSongText;
	private TextView currentSingerText;
	private MaterialIconView playIcon;
	private ImageView repeatButton;
	private ImageView shuffleButton;
	private SliderView seekBar;
	private TextView currentTimeText;
	private TextView durationText;
	private EqualizerView equalizerView;
	private CircularProgressBar loadingProgressBar;
	private RelativeLayout controlLayout;
	private LinearLayout contentLayout;
	private ArrayList<Song> playlistSongs;
	/**
	 * Cached copy of the PlayerManager song, refreshed by setupViews, setPlaylist and
	 * updatePlayState; updateProgress and the seek slider read it for the duration.
	 */
	private Song currentSong;
	/**
	 * Id of the last known current song, or 0 when there was none; playOrPause uses it to pick the
	 * same track again from playlistSongs.
	 */
	private long currentSongId;
	/**
	 * Target that receives the cropped background bitmap from Glide and applies it to the
	 * background layout.
	 */
	private ImageTarget backgroundTarget;
	
	@Override
	public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_player_listen_music, container, false);
	}

	@Override
	public void setupViews() {
		 // The cast requires this fragment to be hosted by MainActivity, whose fonts, colors and
		 // helpers are used throughout.
		 activity = (MainActivity) getActivity();
		 trackImage = (ImageView) rootView.findViewById(R.id.img_track);
		 currentSongText = (TextView) rootView.findViewById(R.id.tv_current_song);
		 currentSongText.setTypeface(activity.boldFont);
		 currentSingerText = (TextView) rootView.findViewById(R.id.tv_current_singer);
		 currentSingerText.setTypeface(activity.lightFont);
		 TextView nowPlayingText = (TextView) rootView.findViewById(R.id.tv_now_playing);
		 nowPlayingText.setTypeface(activity.boldFont);
		 equalizerView = (EqualizerView) rootView.findViewById(R.id.big_equalizer);
		 int length = buttonIds.length;
		 // Each view in buttonIds is cast to ImageView, so every id listed there must name an
		 // ImageView in the layout.
		 for (int i = 0; i < length; i++) {
			ImageView button = (ImageView) rootView.findViewById(buttonIds[i]);
			button.setOnClickListener(this);
			activity.tintView(button, activity.iconColor, buttonIconIds[i], false);
		 }
		 
		 FloatingActionButton playButton = (FloatingActionButton) rootView.findViewById(R.id.fb_play);
		 playButton.setColorNormal(activity.getResources().getColor(R.color.colorAccent));
		 playButton.setColorPressed(activity.getResources().getColor(R.color.colorAccent));
		 playButton.setColorRipple(getResources().getColor(R.color.main_color_divider));
		 playButton.setOnClickListener(this);
		 loadingProgressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
		 // Spinner starts visible; setLoading hides it once loading ends.
		 loadingProgressBar.setVisibility(View.VISIBLE);
		 controlLayout = (RelativeLayout) rootView.findViewById(R.id.layout_control);
		 contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_content);
		 
		 playIcon = (MaterialIconView) rootView.findViewById(R.id.btn_play);
		 currentTimeText = (TextView) rootView.findViewById(R.id.tv_current_time);
		 currentTimeText.setTypeface(activity.regularFont);
		 durationText = (TextView) rootView.findViewById(R.id.tv_duration);
		 durationText.setTypeface(activity.regularFont);
		 seekBar = (SliderView) rootView.findViewById(R.id.seekBar1);
		 seekBar.setProcessColor(getResources().getColor(R.color.colorAccent));
		 seekBar.setBackgroundColor(getResources().getColor(R.color.default_image_color));
		 seekBar.setOnValueChangedListener(new OnValueChangedListener() {
			
			@Override
			public void onValueChanged(int process) {
				if (currentSong != null) {
					// The slider value is a 0-100 percentage scaled to the song duration, e.g. 25
					// with a duration of 200000 seeks to 50000; without a song the move is
					// ignored.
					int seekPos = (int) (process * currentSong.getDuration() / 100.0F);
					activity.seekTo(seekPos);
				}
			}
		});
		 
		 shuffleButton = (ImageView) rootView.findViewById(R.id.cb_shuffle);
			 shuffleButton.setOnClickListener(this);
		 // shuffleButton must be assigned before this call, otherwise the null check inside skips
		 // the tint.
		 updateShuffleButton();
		 loadBackground();
		 repeatButton = (ImageView) rootView.findViewById(R.id.cb_repeat);
			 repeatButton.setOnClickListener(this);
		// Same ordering need as the shuffle button: repeatButton is assigned just above.
		updateRepeatButton();
		currentSong = PlayerManager.getInstance().getCurrentSong();
		if (currentSong != null) 
			currentSongId = currentSong.getId();
		else currentSongId = 0;
		// setLoading always stops the equalizer, so the playing check right after must run second
		// to restart it when music is playing.
		setLoading(PlayerManager.getInstance().isLoading());
		if (PlayerManager.getInstance().isPlaying()) {
			equalizerView.start();
		} else {
			equalizerView.stop();
		}
		// Also fills the duration text and refreshes currentSong and currentSongId from
		// PlayerManager.
		updatePlayState(PlayerManager.getInstance().isPlaying());
		updateCurrentSongInfo();
	}

	/**
	 * Tints the shuffle icon with the accent color when shuffle is on and with icon_color when it
	 * is off.
	 */
	private void updateShuffleButton() {
		if (shuffleButton != null) {
			boolean enabled = PlayerSettings.isShuffleEnabled(activity);
			int colorActive;
			if (enabled) {
				colorActive = getResources().getColor(R.color.colorAccent);
			}else {
				colorActive = getResources().getColor(R.color.icon_color);
			}
			activity.tintView(shuffleButton, colorActive, R.drawable.ic_shuffle_white_36dp, false);
		}
	}
	
	/**
	 * Mode 0 shows the plain repeat icon in the normal icon color, 1 the repeat-one icon in
	 * accent, 2 the repeat icon in accent; any other value leaves the icon as it was.
	 */
	private void updateRepeatButton() {
		if (repeatButton != null) {
			int mode = PlayerSettings.getRepeatMode(activity);
			if (mode == 0) {
				activity.tintView(repeatButton, activity.iconColor, R.drawable.ic_repeat_white_36dp, false);
			} else if (mode == 1) {
				activity.tintView(repeatButton, activity.getResources().getColor(R.color.colorAccent), R.drawable.ic_repeat_one_white_36dp, false);
			} else if (mode == 2) {
				activity.tintView(repeatButton, activity.getResources().getColor(R.color.colorAccent), R.drawable.ic_repeat_white_36dp, false);
			}
		}
	}
	
	/**
	 * Drops the previous copy, then keeps a shallow clone of the new list only when it is
	 * non-empty and PlayerManager has a current song; passing null, as resetPlayer does, just
	 * clears the copy.
	 */
	public void setPlaylist(ArrayList<Song> playlist) {
		if (playlistSongs != null) {
			playlistSongs.clear();
			playlistSongs = null;
		}
		currentSong = PlayerManager.getInstance().getCurrentSong();
		if (playlist == null || playlist.size() == 0 || currentSong == null) {
			return;
		}
		playlistSongs = (ArrayList<Song>) playlist.clone();
		updateCurrentSongInfo();
	}
	
	/**
	 * Reads the song straight from PlayerManager into a local that shadows the field, so the field
	 * is not updated here.
	 */
	public void updateCurrentSongInfo() {
		Song currentSong = PlayerManager.getInstance().getCurrentSong();
		if (currentSong != null) {
			currentSongText.setText(String.format(getString(R.string.format_current_song), currentSong.getTitle()));
			String artist = currentSong.getArtist();
			// An empty artist or the literal "<unknown>" in any case shows the localized unknown
			// title instead.
			if (StringUtils.isEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
				currentSingerText.setText(String.format(getString(R.string.format_current_singer),activity.getString(R.string.title_unknown)));
			} else {
				currentSingerText.setText(String.format(getString(R.string.format_current_singer),currentSong.getArtist()));
			}
			
			// Cover choice order: URL string first, then the Uri, then the ic_disk drawable;
			// ic_disk is also the loader fallback.
			String artPath = currentSong.getCoverUrl();
			if (!TextUtils.isEmpty(artPath)) {
				ImageLoader.loadImage(activity, trackImage, artPath, R.drawable.ic_disk);	
			} else {
				Uri artUri = currentSong.getCoverUri();
				if (artUri != null) {
					ImageLoader.loadImage(activity, trackImage, artUri, R.drawable.ic_disk);
				} else {
					trackImage.setImageResource(R.drawable.ic_disk);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the equalizer animation and releases the playlist copy when the fragment goes
		// away.
		if (equalizerView != null) {
			equalizerView.stop();
		}
		if (playlistSongs != null) {
			playlistSongs.clear();
			playlistSongs = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fb_play:
			playOrPause();
			break;
		case R.id.btn_next:
			activity.sendServiceAction(".action.NEXT");
			break;
		case R.id.btn_prev:
			activity.sendServiceAction(".action.PREVIOUS");
			break;
		case R.id.btn_close:
			activity.finishPlayer();
			break;
		case R.id.cb_repeat:
			// cycles through the repeat modes 0, 1, 2
			int mode = PlayerSettings.getRepeatMode(activity) + 1;
			// Example: mode 2 becomes 3 here and wraps back to 0.
			if (mode > 2) {
				mode = 0;
			}
			PlayerSettings.setRepeatMode(activity, mode);
			updateRepeatButton();
			break;
		case R.id.cb_shuffle:
			// Flips the stored flag, then retints from the saved value.
			boolean enabled = PlayerSettings.isShuffleEnabled(activity);
			PlayerSettings.setShuffleEnabled(activity, !enabled);
			updateShuffleButton();
			break;
		case R.id.img_sleep_mode:
			activity.showSleepTimerDialog();
			break;
		case R.id.img_equalizer:
			activity.openEqualizer();
			break;
		case R.id.img_add_playlist:
			// Only offered when a song is current; once the picker reports done, the activity gets
			// favorite action 9.
			Song song = PlayerManager.getInstance().getCurrentSong();
			if (song != null) {
				activity.showPlaylistPicker(song, new Callback() {
					
					@Override
					public void onDone() {
						activity.onFavoriteAction(9);
					}
				});
			}
			break;
		case R.id.img_share:
			Song playingSong = PlayerManager.getInstance().getCurrentSong();
			if (playingSong != null) {
				activity.shareTrack(playingSong);
			}
			break;
		}
	}
	
	/**
	 * When PlayerManager holds a non-empty list and reports ready, playback is toggled. Otherwise
	 * the fragment's own copy is handed over and the song matching currentSongId is played, or the
	 * first song if none matches. With no copy, nothing happens.
	 */
	public void playOrPause() {
		ArrayList<Song> currentPlaylist = PlayerManager.getInstance().getPlayingList();
		int playingCount = 0;
		if (currentPlaylist != null) {
			playingCount = currentPlaylist.size();
		}
		if (playingCount > 0 && PlayerManager.getInstance().isReady()) {
			activity.sendServiceAction(".action.TOGGLE_PLAYBACK");
		} else {
			if (playlistSongs != null && playlistSongs.size() > 0) {
				// A clone is passed so the manager's list and this fragment's copy stay separate
				// ArrayList objects.
				PlayerManager.getInstance().setPlaylist((ArrayList<Song>) playlistSongs.clone());
				for (Song s : playlistSongs) {
					if (s.getId() == currentSongId) {
						PlayerManager.getInstance().setCurrentSong(s);
						activity.sendServiceAction(".action.PLAY");
						return;
					}
				}
				PlayerManager.getInstance().setCurrentSong(playlistSongs.get(0));
				activity.sendServiceAction(".action.PLAY");
			}
		}
	}
	public void setLoading(boolean loading) {
		// contentLayout is null until setupViews runs, so earlier calls do nothing.
		if (contentLayout != null) {
			// INVISIBLE keeps the content's space in the layout while the spinner shows.
			contentLayout.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
			loadingProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
			equalizerView.stop();
			if (loading) {
				// Refreshes the title and cover while loading so the new track shows before
				// playback starts.
				updateCurrentSongInfo();
			}
		}
	}
	
	public void updateProgress(long progress) {
		// Zero and negative positions are ignored, so the slider and time text keep their last
		// values.
		if (progress > 0) {
			if (currentSong != null) {
				if (currentTimeText != null) {
					currentTimeText.setText(activity.formatTime(progress / 1000));
					// Percentage of the duration, e.g. 30000 of 120000 gives 25; the time text
					// shows progress divided by 1000.
					int process = (int) ((float) progress / (float) currentSong.getDuration() * 100);
					seekBar.setValue(process);
				}
			}
		}
	}
	
	public void resetPlayer() {
		if (playIcon != null) {
			// Returns every control to the idle state and clears the playlist copy through
			// setPlaylist(null).
			playIcon.setText(Html.fromHtml(getString(R.string.icon_play)));
			seekBar.setValue(0);
			currentTimeText.setText(activity.formatTime(0));
			durationText.setText(activity.formatTime(0));
			equalizerView.stop();
			setPlaylist(null);
		}
	}
	
	public void updatePlayState(boolean playing) {
		if (playIcon != null) {
			playIcon.setText(Html.fromHtml(getString(playing ? R.string.icon_pause : R.string.icon_play)));
			// Refreshes the cached song and id so the duration and a later playOrPause match the
			// track now playing.
			currentSong = PlayerManager.getInstance().getCurrentSong();
			if (currentSong != null) {
				currentSongId = currentSong.getId();
				durationText.setText(activity.formatTime(currentSong.getDuration() / 1000));
			}
			if (playing) {
				equalizerView.start();
			} else {
				equalizerView.stop();
			}
		}
	}
	
	public void loadBackground() {
		try {
			// Builds the target on the background layout, then loads the background URI saved in
			// PlayerSettings with the activity crop transform and default_bg_app as placeholder;
			// with no saved value the layout gets colorBackground. Any exception is printed so
			// setupViews still finishes.
			RelativeLayout mainContent = (RelativeLayout) rootView.findViewById(R.id.layout_listen_bg);
			if (mainContent != null) {
				backgroundTarget = new ImageTarget(activity, mainContent) {
					@Override
					protected void onBitmapLoaded(Bitmap resource) {
						super.onBitmapLoaded(resource);
					}
				};
				
				String backgroundImage = PlayerSettings.getBackground(activity);
				Log.e("DCM", "=============>getBackground=" +backgroundImage);
				if (!TextUtils.isEmpty(backgroundImage)) {
					Glide.with(this)
					 .load(Uri.parse(backgroundImage))
					 .asBitmap()
					 .transform(activity.cropTransform)
					 .placeholder(R.drawable.default_bg_app)
					 .into(backgroundTarget);
				} else {
					mainContent.setBackgroundColor(getResources().getColor(R.color.colorBackground));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
