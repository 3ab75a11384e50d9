package com.prideto.rts.engine.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.HashMap;

/**
 * The game's drawing API, reached as game.renderer: loads drawable sprites once and draws on the
 * Android Canvas of the frame being drawn.
 */
public class SpriteRenderer {
	private final HashMap<Integer, Sprite> sprites = new HashMap<>();
	private final Rect src = new Rect();
	private final RectF dst = new RectF();
	public Resources resources;
	public Canvas canvas;

	public SpriteRenderer(Resources resources) {
		this.resources = resources;
	}

	/** The sprite of a drawable id, decoded unscaled on first use. */
	public Sprite loadSprite(int drawableId) {
		Sprite sprite = sprites.get(drawableId);
		if (sprite == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId, options);
			if (bitmap == null) {
				return null;
			}
			sprite = new Sprite(bitmap);
			sprites.put(drawableId, sprite);
		}
		return sprite;
	}

	/** A sprite decoded unscaled from an image file's stream, such as a custom unit's. */
	public Sprite loadSprite(java.io.InputStream stream) {
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		if (bitmap == null) {
			throw new RuntimeException("Cannot decode image " + stream);
		}
		return new Sprite(bitmap);
	}

	public void save() {
		canvas.save();
	}

	public void restore() {
		canvas.restore();
	}

	public void translate(float dx, float dy) {
		canvas.translate(dx, dy);
	}

	public void scale(float sx, float sy, float px, float py) {
		canvas.scale(sx, sy, px, py);
	}

	public void rotate(float degrees, float px, float py) {
		canvas.rotate(degrees, px, py);
	}

	/** Draws the part src of a sprite into dst. */
	public void drawSprite(Sprite sprite, Rect src, RectF dst, Paint paint) {
		if (sprite != null) {
			canvas.drawBitmap(sprite.bitmap, src, dst, paint);
		}
	}

	/** Draws a whole sprite centred on (x, y). */
	public void drawSprite(Sprite sprite, float x, float y, Paint paint) {
		if (sprite != null) {
			canvas.drawBitmap(sprite.bitmap, x - sprite.getWidth() / 2.0F, y - sprite.getHeight() / 2.0F, paint);
		}
	}

	/** Draws a whole sprite centred on (x, y), turned by degrees. */
	public void drawRotated(Sprite sprite, float x, float y, float degrees, Paint paint) {
		if (sprite != null) {
			canvas.save();
			canvas.rotate(degrees, x, y);
			drawSprite(sprite, x, y, paint);
			canvas.restore();
		}
	}

	public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void drawCircle(float x, float y, float radius, Paint paint) {
		canvas.drawCircle(x, y, radius, paint);
	}

	public void drawText(String text, float x, float y, Paint paint) {
		canvas.drawText(text, x, y, paint);
	}
}
