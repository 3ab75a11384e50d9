package com.prideto.rts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prideto.rts.appFramework.IntroScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part for the app under Robolectric: launches what the app starts, finishes what
 * it finishes, lets time pass, taps, and saves what the screen shows.
 */
public class AppHost {
	final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The top activity when it is resumed. */
	Activity resumed;

	/** Launches the launcher and lets the start run until the main menu shows. */
	public AppHost start() {
		// the system's media info for the music's data sources: a minute long, ready at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		launch(new Intent().setClassName("com.prideto.rts", IntroScreen.class.getName()));
		for (int i = 0; i < 100 && !(top() instanceof com.prideto.rts.appFramework.MainMenuActivity); i++) {
			run(100);
		}
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	void launch(Intent intent) {
		if (resumed != null) {
			stack.get(stack.size() - 1).pause().stop();
			resumed = null;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).create();
			// as on a device, an activity that finishes in onCreate is neither started nor resumed
			if (!c.get().isFinishing()) {
				c.start().postCreate(null).resume().visible();
				resumed = c.get();
			}
			stack.add(c);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets ms of time pass on the UI thread and in real time for the app's own threads. */
	public void run(long ms) {
		for (long t = 0; t < ms; t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			settle();
		}
	}

	/** Launches the activities started and removes those finished, as the system would. */
	void settle() {
		for (int i = 0; i < stack.size(); i++) {
			Intent next = shadowOf(stack.get(i).get()).getNextStartedActivity();
			if (next != null) {
				launch(next);
				i = -1;
			}
		}
		boolean removed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				if (resumed == c.get()) {
					c.pause().stop();
					resumed = null;
				}
				c.destroy();
				stack.remove(i);
				removed = true;
			}
		}
		if (removed && !stack.isEmpty() && resumed == null) {
			stack.get(stack.size() - 1).restart().resume().visible();
			resumed = top();
		}
	}

	/** The view of that id in the dialog on screen, else in the top activity. */
	public View view(String idName) {
		Activity a = top();
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View inDialog = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		return inDialog != null ? inDialog : a.findViewById(id);
	}

	public void tap(String idName) {
		view(idName).performClick();
		run(50);
	}

	public void tapAt(float x, float y) {
		View root = top().getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		run(50);
	}

	/** Drags a finger from (x1, y1) to (x2, y2) in steps over half a second. */
	public void drag(float x1, float y1, float x2, float y2) {
		View root = top().getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			run(50);
			root.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
		run(50);
	}

	/** What the screen shows. */
	public Bitmap screen() {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Saves what the screen shows as a PNG. */
	public void screenshot(File file) throws IOException {
		if (top() == null) {
			return;
		}
		Bitmap bitmap = screen();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
