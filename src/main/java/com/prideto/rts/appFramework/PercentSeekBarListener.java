/*
 * Copies the percent seek bar's raw progress into its label with a percent sign, so progress 75
 * shows 75%. The drag start and drag stop callbacks do nothing.
 */
package com.prideto.rts.appFramework;

import android.widget.SeekBar;

class PercentSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final SettingsActivity activity;
	PercentSeekBarListener(SettingsActivity paramSettingsActivity) {
		this.activity = paramSettingsActivity;
	}

	public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
		this.activity.percentLabel.setText(new StringBuilder(String.valueOf(this.activity.percentSeekBar.getProgress())).append("%").toString());
	}

	public void onStartTrackingTouch(SeekBar paramSeekBar) {
	}

	public void onStopTrackingTouch(SeekBar paramSeekBar) {
	}
}
