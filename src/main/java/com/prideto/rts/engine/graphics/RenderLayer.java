package com.prideto.rts.engine.graphics;

import android.content.res.Resources;
import android.graphics.Canvas;

/**
 * A renderer whose canvas is a sprite, for images drawn once and shown many times (the minimap).
 */
public class RenderLayer extends SpriteRenderer {
	public RenderLayer(Resources resources, Sprite target) {
		super(resources);
		this.canvas = new Canvas(target.bitmap);
	}
}
