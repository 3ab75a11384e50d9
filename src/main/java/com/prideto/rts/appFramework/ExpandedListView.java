/*
 * List view that sets its own height to fit all its rows, rechecked on every draw so the list
 * never has to scroll.
 */
package com.prideto.rts.appFramework;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandedListView extends ListView {
	private int lastCount = 0;

	public ExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		updateHeight();
		super.onDraw(canvas);
	}

	// grows the list so that every row is shown without scrolling
	public void updateHeight() {
		if (getCount() != lastCount) {
			lastCount = getCount();
			layoutParams = getLayoutParams();
			// lastCount already equals getCount here, and the first child's height is used for
			// every row, so 6 rows of 40 px give a height of 240.
			layoutParams.height = getCount() * (lastCount > 0 ? getChildAt(0).getHeight() : 0);
			setLayoutParams(layoutParams);
		}
	}

	private ViewGroup.LayoutParams layoutParams;

}
