package com.prideto.rts.engine.graphics;

import android.graphics.Paint;

/**
 * A paint that draws bitmaps with filtering.
 */
public class SmoothPaint extends Paint {
	public SmoothPaint() {
		setFilterBitmap(true);
	}
}
