/*
 * Maps two seek bars to Settings: music volume is progress/100, and sensitivity is
 * (progress+20)/100, so the offset bar's 0 means 0.2. The values are loaded on create, the labels
 * are set by calling the listeners with fromUser false, and the values are saved in onPause.
 */
package com.prideto.rts.appFramework;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.Settings;

/**
 * Settings: music volume (percent) and scroll speed (20% and up); kept when the screen is left.
 */
public class SettingsActivity extends Activity {
	TextView percentLabel;
	SeekBar percentSeekBar;
	TextView offsetLabel;
	SeekBar offsetSeekBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtils.configure(this, false);
		ThemeSetup.apply(this);
		setContentView(R.layout.settings);
		percentLabel = (TextView) findViewById(R.id.percentLabel);
		percentSeekBar = (SeekBar) findViewById(R.id.percentSeekBar);
		offsetLabel = (TextView) findViewById(R.id.offsetLabel);
		offsetSeekBar = (SeekBar) findViewById(R.id.offsetSeekBar);
		PercentSeekBarListener percentListener = new PercentSeekBarListener(this);
		OffsetSeekBarListener offsetListener = new OffsetSeekBarListener(this);
		percentSeekBar.setOnSeekBarChangeListener(percentListener);
		offsetSeekBar.setOnSeekBarChangeListener(offsetListener);
		Settings settings = Game.getOrCreate(this).settings;
		percentSeekBar.setProgress(Math.round(settings.musicVolume * 100));
		// For example, a sensitivity of 1.0 gives 100 − 20 = 80 on the bar.
		offsetSeekBar.setProgress(Math.round(settings.sensitivity * 100) - 20);
		// setProgress does not notify when the value is unchanged, such as 0, so the listeners are
		// called directly to set the labels.
		percentListener.onProgressChanged(percentSeekBar, percentSeekBar.getProgress(), false);
		offsetListener.onProgressChanged(offsetSeekBar, offsetSeekBar.getProgress(), false);
	}

	@Override
	protected void onPause() {
		Game game = Game.getOrCreate(this);
		game.settings.musicVolume = percentSeekBar.getProgress() / 100f;
		// This is the inverse of onCreate: a progress of 80 gives (80+20)/100 = 1.0.
		game.settings.sensitivity = (offsetSeekBar.getProgress() + 20) / 100f;
		// Saved before super.onPause, so leaving the screen in any way keeps the values.
		game.settings.save(this);
		super.onPause();
	}
}
