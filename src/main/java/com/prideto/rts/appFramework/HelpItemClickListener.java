/*
 * Forwards a tap on a help gallery item to the help activity, which then shows the page at the
 * tapped position.
 */
package com.prideto.rts.appFramework;

import android.view.View;
import android.widget.AdapterView;

class HelpItemClickListener implements AdapterView.OnItemClickListener
{
    final QuickHelpActivity activity;
	HelpItemClickListener(QuickHelpActivity paramQuickHelpActivity) {
		this.activity = paramQuickHelpActivity;
	}

	public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
		this.activity.showPage(paramInt);
	}
}
