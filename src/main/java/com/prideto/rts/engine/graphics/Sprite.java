package com.prideto.rts.engine.graphics;

import android.graphics.Bitmap;

/**
 * An image the game draws: a bitmap and its size in pixels.
 */
public final class Sprite {
	public final Bitmap bitmap;

	public Sprite(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** A copy whose pixels may be changed. */
	public Sprite copy() {
		return new Sprite(this.bitmap.copy(Bitmap.Config.ARGB_8888, true));
	}

	public int getPixel(int x, int y) {
		return this.bitmap.getPixel(x, y);
	}

	public void setPixel(int x, int y, int color) {
		this.bitmap.setPixel(x, y, color);
	}

	/** Readies changed pixels for drawing. */
	public void refresh() {
		this.bitmap.prepareToDraw();
	}

	public int getWidth() {
		return this.bitmap.getWidth();
	}

	public int getHeight() {
		return this.bitmap.getHeight();
	}

	/** Frees the pixels; the sprite is not drawn after. */
	public void recycle() {
		this.bitmap.recycle();
	}
}
