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
}
