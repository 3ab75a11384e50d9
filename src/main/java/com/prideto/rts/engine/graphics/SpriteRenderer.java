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

	public void scale(float sx, float sy) {
		canvas.scale(sx, sy);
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

	/** The sprite of a drawable id; filtered says whether it is drawn smoothed when scaled. */
	public Sprite loadSprite(int drawableId, boolean filtered) {
		return loadSprite(drawableId);
	}

	/** A new blank sprite to draw on through createLayer; opaque says it has no transparency. */
	public Sprite createSprite(int width, int height, boolean opaque) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		bitmap.setHasAlpha(!opaque);
		return new Sprite(bitmap);
	}

	/** A renderer that draws on the sprite instead of the screen. */
	public RenderLayer createLayer(Sprite target) {
		return new RenderLayer(this.resources, target);
	}

	public void drawRect(Rect rect, Paint paint) {
		canvas.drawRect(rect, paint);
	}

	/** Draws a whole sprite stretched over rect. */
	public void drawSprite(Sprite sprite, Rect rect, Paint paint) {
		if (sprite != null) {
			canvas.drawBitmap(sprite.bitmap, null, rect, paint);
		}
	}

	/** Draws the part src of a sprite into dst. */
	public void drawSprite(Sprite sprite, Rect src, Rect dst, Paint paint) {
		if (sprite != null) {
			canvas.drawBitmap(sprite.bitmap, src, dst, paint);
		}
	}

	/** Draws a whole sprite with its top-left at (x, y), scaled, turned by degrees about its centre. */
	public void drawSprite(Sprite sprite, float x, float y, Paint paint, float degrees, float scale) {
		if (sprite != null) {
			float w = sprite.getWidth() * scale;
			float h = sprite.getHeight() * scale;
			canvas.save();
			canvas.rotate(degrees, x + w / 2.0F, y + h / 2.0F);
			this.dst.set(x, y, x + w, y + h);
			canvas.drawBitmap(sprite.bitmap, null, this.dst, paint);
			canvas.restore();
		}
	}

	/** Draws text on a box of background whose top-left is (x, y), pad wide around the text. */
	public void drawTextWithBackground(String text, float x, float y, Paint textPaint, Paint background, float pad) {
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float width = textPaint.measureText(text);
		float height = metrics.descent - metrics.ascent;
		canvas.drawRect(x - pad, y, x + width + pad, y + height + 2.0F * pad, background);
		canvas.drawText(text, x, y + pad - metrics.ascent, textPaint);
	}
}
