package com.prideto.rts.engine;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.prideto.rts.appFramework.IntroLoadListener;
import com.prideto.rts.sound.Sounds;

/**
 * The game singleton: created once by the start, reached everywhere through getInstance().
 */
public strictfp class Game {
	static final String TAG = "Game";

	static Game instance;

	/** No music: the players are never made. */
	public static boolean audioDisabled;

	/** The sounds are loaded once for the process; a later session reuses them. */
	static boolean soundsLoaded;

	public final Context context;

	public final Settings settings = new Settings();

	public final Session session = new Session(this);

	public final Sounds sounds = new Sounds();

	/** Divides every positional sound's volume by 16. */
	public boolean quietMode;

	/** Top-left of the view in world units, and half the view's size. */
	public float cameraX, cameraY;
	public float viewHalfWidth = 400, viewHalfHeight = 240;

	Game(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The game, or null before the start created it. */
	public static Game getInstance() {
		return instance;
	}

	public static synchronized Game getOrCreate(Context context) {
		if (instance == null) {
			instance = new Game(context);
		}
		return instance;
	}

	/**
	 * Creates the game if needed and loads, on a worker thread, what the start needs: the
	 * settings and the sounds; the listener is called back when done.
	 */
	public static void startLoading(Activity activity, final IntroLoadListener listener) {
		final Game game = getOrCreate(activity);
		new Thread("load") {
			@Override
			public void run() {
				game.load();
				listener.onLoaded();
			}
		}.start();
	}

	void load() {
		settings.load(context);
		synchronized (Game.class) {
			if (!soundsLoaded) {
				sounds.loadSounds(context);
				soundsLoaded = true;
			}
		}
	}

	/** Converts a size in density-independent units to pixels. */
	public int toPixels(float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
