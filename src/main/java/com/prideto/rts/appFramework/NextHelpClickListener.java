/*
 * Moves the help gallery forward one page and ignores clicks until the activity's nextAllowedTime
 * has passed.
 */
package com.prideto.rts.appFramework;

import android.view.View;

class NextHelpClickListener implements View.OnClickListener
{
    final QuickHelpActivity activity;
	NextHelpClickListener(QuickHelpActivity paramQuickHelpActivity) {
		this.activity = paramQuickHelpActivity;
	}

	public void onClick(View paramView) {
		if (System.currentTimeMillis() < this.activity.nextAllowedTime) {
			return;
        }
		// With five pages and position 4 selected, i becomes 5, which reaches the count, so the
		// activity finishes.
		int i = this.activity.gallery.getSelectedItemPosition() + 1;
		// Stepping past the last page closes the help screen.
		if (i >= this.activity.gallery.getCount()) {
			activity.finish();
        } else {
			this.activity.gallery.setSelection(i, true);
			this.activity.showPage(i);
		}
	}
}
