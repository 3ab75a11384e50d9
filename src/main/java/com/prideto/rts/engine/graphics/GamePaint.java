package com.prideto.rts.engine.graphics;

import android.graphics.Paint;

/**
 * The paint of game sprites: smooth, filtered drawing.
 */
public class GamePaint extends Paint {
	public GamePaint() {
		setAntiAlias(true);
		setFilterBitmap(true);
	}

	/** Gives text of the paint a dark drop shadow, to read on any ground. */
	public static void applyShadow(Paint paint) {
		paint.setShadowLayer(2.0F, 1.0F, 1.0F, 0xFF000000);
	}
}
