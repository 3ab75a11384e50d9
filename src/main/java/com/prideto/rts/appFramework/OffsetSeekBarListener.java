/*
 * Shows the offset seek bar's value in its label as a percentage, adding 20 to the raw progress,
 * so progress 0 reads 20% and progress 30 reads 50%.
 */
package com.prideto.rts.appFramework;

import android.widget.SeekBar;

class OffsetSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final SettingsActivity activity;
	OffsetSeekBarListener(SettingsActivity paramSettingsActivity) {
		this.activity = paramSettingsActivity;
	}

	public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
		// The value is read from the activity's offsetSeekBar, not from paramInt.
		this.activity.offsetLabel.setText(new StringBuilder(String.valueOf(20 + this.activity.offsetSeekBar.getProgress())).append("%").toString());
	}

	public void onStartTrackingTouch(SeekBar paramSeekBar) {
	}

	public void onStopTrackingTouch(SeekBar paramSeekBar) {
	}
}
