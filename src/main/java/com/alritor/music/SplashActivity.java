/*
 * Runs the launch sequence that leads to MainActivity. onResume calls start, which checks that a
 * storage path exists and then that the storage write permission is held. Only then are settings,
 * genres and tracks loaded into playlistManager on a pool thread, after which the UI thread slides
 * to MainActivity. A missing path that the user cancels, a cancelled rationale dialog or a denied
 * permission logs out and finishes instead. Request code 1001 ties the permission request to its
 * result.
 */
package com.alritor.music;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import com.alritor.cloudmusicplayer.premium.R;
import com.alritor.music.view.CircularProgressBar;

import unnamed.ActivityTransition;
import unnamed.Callback;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.PlayerSettings;
import unnamed.ThreadPoolManager;

public class SplashActivity extends FragmentActivity {
	public static final String TAG = SplashActivity.class.getSimpleName();
	private Handler handler = new Handler();
	private boolean started;
	private CircularProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		progressBar = (CircularProgressBar) findViewById(R.id.progressBar1);
		// Marks the player as running and turns logging off before any check or loading starts.
		PlayerSettings.setRunning(this, true);
		Logger.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs again after the settings screen or the permission dialog closes, so
		// start() relies on the started flag. Opening the settings clears it, so the storage
		// check runs again on return.
		start();
	}

	private void checkStoragePath() {
		// With no storage path nothing loads: the user either opens the memory card settings and
		// comes back through onResume, or cancels, which logs out and closes the screen.
		if (playlistManager.getStoragePath() == null) {
			createConfirmDialog(-1, R.string.title_info,
					R.string.title_settings, R.string.title_cancel,
					getString(R.string.info_error_sdcard), new Callback() {
						@Override
						public void onDone() {
							started = false;
							startActivityForResult(new Intent(
									Settings.ACTION_MEMORY_CARD_SETTINGS), 0);
						}
					}, new Callback() {
						@Override
						public void onDone() {
							logout();
							finish();
						}
					}).show();
		} else {
			progressBar.setVisibility(View.VISIBLE);

			// A true result means a permission request or rationale dialog is pending, so loading
			// waits for onRequestPermissionsResult. False means the permission is held or not
			// needed, or its check threw.
			if (!requestStoragePermission()) {
				loadData();
			}
		}
	}

	private void loadData() {
		// The loading steps run in this order on a pool thread. The main screen is opened on the
		// UI thread only after the last step, so MainActivity starts with the data already loaded.
		ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				playlistManager.loadSettings(SplashActivity.this);
				playlistManager.loadGenres(SplashActivity.this);
				playlistManager.setCacheSize(5);
				playlistManager.scanMedia();
				playlistManager.loadTracks(SplashActivity.this);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						openMainScreen();

					}
				});

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is swallowed while the splash screen is shown
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;

		return super.onKeyDown(keyCode, event);
	}

	public void openMainScreen() {
		progressBar.setVisibility(View.INVISIBLE);
		ActivityTransition.start(this, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left, true, new Intent(this,
						MainActivity.class));
	}

	/**
	 * started is set before anything else, so loading begins at most once per instance. Only the
	 * settings button of the storage dialog clears it again, before any loading.
	 */
	private void start() {
		if (!started) {
			started = true;
			progressBar.setVisibility(View.VISIBLE);
			checkStoragePath();

		}
	}

	private boolean requestStoragePermission() {
		try {
			// Returns false when the device needs no runtime permission. It also returns false
			// when the permission is already granted, because that path falls through to the final
			// return.
			if (!DeviceUtils.needsRuntimePermission()) {
				return false;
			}

			int permission = ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (permission != PackageManager.PERMISSION_GRANTED) {
				boolean showRationale = ActivityCompat
						.shouldShowRequestPermissionRationale(this,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

				// When a rationale is due, a confirm dialog explains the request first: granting
				// asks the system, and cancelling logs out and closes.
				if (showRationale) {
					showDualConfirmDialog(
							R.string.title_confirm,
							String.format(
									getString(R.string.format_request_permision),
									getString(R.string.app_name)),
							R.string.title_grant, R.string.title_cancel,
							new Callback() {
								@Override
								public void onDone() {
									ActivityCompat
											.requestPermissions(
													SplashActivity.this,
													new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
													1001);
								}
							}, new Callback() {
								@Override
								public void onDone() {
									logout();
									finish();
								}
							});
				} else {
					ActivityCompat
							.requestPermissions(
									SplashActivity.this,
									new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
									1001);
				}

				// True even while only the rationale dialog is showing, so checkStoragePath holds
				// off loadData until a result arrives.
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		try {
			switch (requestCode) {
			case 1001:
				// An empty result array, as on an interrupted request, counts as denied and closes
				// the screen.
				if (grantResults != null && grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					loadData();
				} else {
					showToastRes(R.string.info_permission_denied);
					logout();
					finish();
				}

				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();

			showToastRes(R.string.info_permission_denied);
			logout();
			finish();
		}
	}

}
