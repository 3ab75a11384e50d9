/*
 * For each team colour, draws the sheet into a new bitmap of the same size through a multiply
 * filter, so every channel is scaled by the colour: white takes the team colour, black stays
 * black, and transparency is kept.
 */
package com.prideto.rts.combat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.prideto.rts.engine.graphics.Sprite;

/**
 * Makes the 8 team-colour versions of a sheet, indexed by Team.getColorIndex(): each is the sheet
 * tinted with the team's colour.
 */
public final class FrameSplitter {
	public static final int[] TEAM_COLORS = {
		Color.rgb(80, 140, 255), Color.rgb(255, 80, 80), Color.rgb(90, 230, 90), Color.rgb(255, 230, 80),
		Color.rgb(200, 90, 255), Color.rgb(255, 160, 60), Color.rgb(80, 230, 230), Color.rgb(240, 240, 240)
	};

	private FrameSplitter() {
	}

	public static Sprite[] split(Sprite sheet) {
		Sprite[] frames = new Sprite[TEAM_COLORS.length];
		Paint paint = new Paint();
		for (int i = 0; i < frames.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(sheet.getWidth(), sheet.getHeight(), Bitmap.Config.ARGB_8888);
			// For example, a white pixel drawn with red (255, 80, 80) comes out as (255, 80, 80).
			paint.setColorFilter(new PorterDuffColorFilter(TEAM_COLORS[i], PorterDuff.Mode.MULTIPLY));
			new Canvas(bitmap).drawBitmap(sheet.bitmap, 0.0F, 0.0F, paint);
			frames[i] = new Sprite(bitmap);
		}
		return frames;
	}
}
