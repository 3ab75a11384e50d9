package com.prideto.rts.engine;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Static helpers for numbers, names and geometry.
 */
public final strictfp class MathUtil {
	static final java.util.Random random = new java.util.Random();

	/** A random whole number from 0 to n - 1. */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	public static float distanceSq(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return dx * dx + dy * dy;
	}

	/** The name of the static int field of the class that holds the id, such as a raw resource. */
	public static String resourceName(Class<?> type, int id) {
		for (Field field : type.getFields()) {
			try {
				if (field.getType() == int.class && field.getInt(null) == id) {
					return field.getName();
				}
			} catch (IllegalAccessException e) {
				// not readable: not the one
			}
		}
		throw new IllegalArgumentException("No resource " + id + " in " + type.getName());
	}

	/** The canonical form of a sound's name: lower case, without a folder or extension. */
	public static String normalize(String name) {
		String s = name.trim().toLowerCase(Locale.ROOT);
		s = s.substring(s.lastIndexOf('/') + 1);
		int dot = s.lastIndexOf('.');
		return dot > 0 ? s.substring(0, dot) : s;
	}
}
