package com.prideto.rts.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.prideto.rts.minimap.GameInterface;

/**
 * The view the game is drawn in, and its loop: a frame every FRAME_MS on the UI thread (a
 * Handler), each running the controls and play (Game.step) and drawing through game.renderer on
 * a frame buffer (Game.render) that the view shows. It takes the touches and keys of play; it
 * keeps frame counts for the profiler's report.
 */
public class GameView extends View {
	/** Milliseconds between frames, and the play time a frame advances, in 60ths of a second. */
	public static final long FRAME_MS = 33L;
	public static final float FRAME_DT = 2.0F;
	public int framesDrawn;
	/** The control groups and menu entries of the screen; run before each frame. */
	public GameInterface controls;
	/** Called after each frame, to act on the menu's requests (pause, close). */
	public Runnable frameListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private boolean running;
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (running) {
				runFrame();
				handler.postDelayed(this, FRAME_MS);
			}
		}
	};

	public GameView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Starts the loop (when the screen shows). */
	public void start() {
		if (!this.running) {
			this.running = true;
			this.handler.postDelayed(this.frame, FRAME_MS);
		}
	}

	/** Stops the loop: no frames run until start. */
	public void stop() {
		this.running = false;
		this.handler.removeCallbacks(this.frame);
	}

	public boolean isRunning() {
		return this.running;
	}

	/** One frame: control groups, play, drawing; then the listener. */
	void runFrame() {
		Game game = Game.getInstance();
		if (game == null || game.overlay == null || this.buffer == null) {
			return;
		}
		if (this.controls != null) {
			this.controls.update();
		}
		game.step(FRAME_DT);
		game.renderer.canvas = this.bufferCanvas;
		game.render(FRAME_DT);
		this.framesDrawn++;
		invalidate();
		if (this.frameListener != null) {
			this.frameListener.run();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			this.buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			this.bufferCanvas = new Canvas(this.buffer);
			Game game = Game.getInstance();
			if (game != null && game.map != null) {
				game.layout(w, h);
				game.clampCamera();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.buffer != null) {
			canvas.drawBitmap(this.buffer, 0.0F, 0.0F, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Game game = Game.getInstance();
		if (game != null) {
			game.queueTouch(event);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Game game = Game.getInstance();
		if (game == null || keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		game.setKey(keyCode, true);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Game game = Game.getInstance();
		if (game == null || keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		game.setKey(keyCode, false);
		return true;
	}

	public String getStats() {
		return "frames drawn: " + this.framesDrawn;
	}
}
