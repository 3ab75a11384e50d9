/*
 * Draws the app's name in white, centred on the view, with one paint made in the constructor and
 * reused by every draw.
 */
package com.prideto.rts.appFramework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prideto.rts.R;

/**
 * The splash: the game's name over the splash background while the game loads.
 */
public class IntroScreenView extends View {
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IntroScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(Paint.Align.CENTER);
		// The size scales with screen density: 36 at a density of 2.0 gives 72 pixels.
		paint.setTextSize(36 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(getResources().getString(R.string.app_name), getWidth() / 2f, getHeight() / 2f, paint);
	}
}
