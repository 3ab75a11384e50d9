package com.prideto.rts.engine;

import android.graphics.Paint;

import com.prideto.rts.spatial.Unit;

import java.util.ArrayList;

/**
 * Numbers that rise from a point of the map and fade, such as credits a unit brought in.
 */
public class FloatingText {
	/** Frames a number shows. */
	static final float LIFE = 60.0F;
	final ArrayList<float[]> texts = new ArrayList<>();
	final Paint paint = new Paint();

	public FloatingText() {
		this.paint.setAntiAlias(true);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setTextSize(14.0F);
	}

	/** Shows value at the world point (x, y), above the unit. */
	public synchronized void show(int x, int y, float value, Unit unit) {
		this.texts.add(new float[] {x, y - (unit == null ? 0.0F : unit.radius), value, LIFE});
	}

	/** Draws each number, higher and fainter with age, and drops those done. */
	public synchronized void draw(float dt) {
		Game game = Game.getInstance();
		for (int i = 0; i < this.texts.size(); i++) {
			float[] t = this.texts.get(i);
			t[3] -= dt;
			if (t[3] <= 0.0F) {
				this.texts.remove(i--);
				continue;
			}
			float rise = (LIFE - t[3]) * 0.5F;
			this.paint.setARGB((int) (255 * t[3] / LIFE), 120, 255, 120);
			String text = (t[2] > 0.0F ? "+" : "") + (int) t[2];
			game.renderer.drawText(text, t[0] - game.cameraX, t[1] - rise - game.cameraY, this.paint);
		}
	}
}
