package com.prideto.rts.engine.localization;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The game's texts by key, read from the strings file strings.properties in assets.
 */
public final class Localization {
	/** Raised each time texts are loaded, so cached texts know to refresh. */
	public static int version;
	private static final Properties strings = new Properties();

	private Localization() {
	}

	public static void load(Context context) {
		try (InputStream in = context.getAssets().open("strings.properties")) {
			strings.clear();
			strings.load(new java.io.InputStreamReader(in, "UTF-8"));
			version++;
		} catch (IOException e) {
			throw new RuntimeException("Cannot read strings", e);
		}
	}

	/** The text of a key, or the fallback when it has no text (a custom unit's id for its name). */
	public static String getString(String key, String fallback) {
		return strings.getProperty(key, fallback);
	}

	/**
	 * The text of a key, with its %s and %d places filled from args; the key itself when it has
	 * no text.
	 */
	public static String getString(String key, Object... args) {
		String text = strings.getProperty(key, key);
		return args.length == 0 ? text : String.format(text, args);
	}
}
