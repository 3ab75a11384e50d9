/*
 * Describes a sprite sheet's frame layout and builds a black shadow copy of its image:
 * makeSilhouette needs image set, keeps each pixel's alpha, blackens its colour, then refreshes
 * the copy.
 */
package com.prideto.rts.effects;

import android.graphics.Color;

import com.prideto.rts.engine.graphics.Sprite;

public final class Silhouette
{
	public int frameWidth = 25;

	public int frameHeight = 25;

	public int originX = 1;

	public int originY = 1;

	public int frameStride = 26;

	public int spacing = 26;

	Sprite image = null;

	Sprite silhouette = null;

	public boolean fromImage = false;

	public void makeSilhouette()
	{
		this.silhouette = this.image.copy();
		for (int x = 0; x < this.silhouette.getWidth(); x++)
		{
			for (int y = 0; y < this.silhouette.getHeight(); y++)
			{
				int color = this.silhouette.getPixel(x, y);
				int alpha = Color.alpha(color);
				this.silhouette.setPixel(x, y, Color.argb(alpha, 0, 0, 0));
			}
		}
		this.silhouette.refresh();
	}
}
