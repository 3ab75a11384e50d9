package com.prideto.rts.appFramework;

import android.app.Activity;

import com.prideto.rts.R;

/**
 * Gives a screen the game's theme.
 */
public class ThemeSetup {
	public static void apply(Activity activity) {
		activity.setTheme(R.style.GameTheme);
	}
}
