package com.alritor.music;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alritor.cloudmusicplayer.premium.R;

import unnamed.PlayerManager;

/**
 * One bar per band of an Equalizer on the player's audio session. A bar's progress is the band
 * level above the lowest level of the range.
 */
public class EqualizerActivity extends FragmentActivity {
	private Equalizer equalizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equalizer);
		((TextView) findViewById(R.id.tv_header)).setTypeface(boldFont);
		LinearLayout bandsLayout = (LinearLayout) findViewById(R.id.layout_bands);
		try {
			equalizer = new Equalizer(0, PlayerManager.getInstance().getAudioSessionId());
			equalizer.setEnabled(true);
			short[] range = equalizer.getBandLevelRange();
			final short minLevel = range[0];
			for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
				final short band = i;
				TextView label = new TextView(this);
				label.setTypeface(regularFont);
				label.setTextColor(getResources().getColor(R.color.main_color_text));
				// getCenterFreq is in milliHertz
				label.setText(getString(R.string.format_band, equalizer.getCenterFreq(band) / 1000));
				SeekBar seekBar = new SeekBar(this);
				seekBar.setMax(range[1] - minLevel);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						equalizer.setBandLevel(band, (short) (minLevel + progress));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
				// Each band starts flat: the listener sets level 0 as the bar moves there.
				seekBar.setProgress(-minLevel);
				bandsLayout.addView(label);
				bandsLayout.addView(seekBar);
			}
		} catch (Exception ex) {
			// Without an equalizer for the session, the screen stays without bands.
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back closes this screen rather than asking to exit the app
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (equalizer != null) {
			equalizer.release();
			equalizer = null;
		}
	}
}
