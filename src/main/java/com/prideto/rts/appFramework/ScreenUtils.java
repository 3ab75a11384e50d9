package com.prideto.rts.appFramework;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up shared by the screens.
 */
public class ScreenUtils {

	/** Full screen without a title; keepScreenOn for screens that are watched without touching. */
	public static void configure(Activity activity, boolean keepScreenOn) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = activity.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (keepScreenOn) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/** Widens a dialog's layout to most of the screen's width. */
	public static void scaleLayout(View view) {
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		view.setMinimumWidth((int) (metrics.widthPixels * 0.8f));
	}
}
