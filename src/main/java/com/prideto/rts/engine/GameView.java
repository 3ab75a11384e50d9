package com.prideto.rts.engine;

import android.content.Context;
import android.view.View;

/**
 * The view the game is drawn in; it keeps frame counts for the profiler's report.
 */
public class GameView extends View {
	public int framesDrawn;

	public GameView(Context context) {
		super(context);
	}

	public String getStats() {
		return "frames drawn: " + this.framesDrawn;
	}
}
