package com.prideto.rts.engine;

import android.graphics.PointF;

/**
 * Static helpers of the game's arithmetic. Angles are in degrees.
 */
public final strictfp class MathUtil {
	private static final PointF projected = new PointF();

	private MathUtil() {
	}

	public static float sin(float degrees) {
		return (float) Math.sin(Math.toRadians(degrees));
	}

	public static float cos(float degrees) {
		return (float) Math.cos(Math.toRadians(degrees));
	}

	public static float abs(float v) {
		return v < 0.0F ? -v : v;
	}

	public static float sqrt(float v) {
		return (float) Math.sqrt(v);
	}

	public static int floorToInt(float v) {
		return (int) Math.floor(v);
	}

	/** A value in [min, max). */
	public static float randomFloat(float min, float max) {
		return min + (float) Math.random() * (max - min);
	}

	/** A whole number from 0 to n - 1. */
	public static int randomInt(int n) {
		return (int) (Math.random() * n);
	}

	/** A value in [min, max] inclusive. */
	public static int randomInt(int min, int max) {
		return min + (int) (Math.random() * (max - min + 1));
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt(distanceSq(x1, y1, x2, y2));
	}

	public static float distanceSq(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return dx * dx + dy * dy;
	}

	/** Direction from the first point to the second, in degrees. */
	public static float angleTo(float x1, float y1, float x2, float y2) {
		return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}

	/**
	 * The turn from one direction towards another, the short way round, limited to maxStep either
	 * side.
	 */
	public static float angleDelta(float from, float to, float maxStep) {
		float delta = (to - from) % 360.0F;
		if (delta > 180.0F) {
			delta -= 360.0F;
		} else if (delta < -180.0F) {
			delta += 360.0F;
		}
		if (delta > maxStep) {
			return maxStep;
		}
		return delta < -maxStep ? -maxStep : delta;
	}

	/** Moves value towards target by at most step. */
	public static float approach(float value, float target, float step) {
		if (value < target) {
			return value + step > target ? target : value + step;
		}
		return value - step < target ? target : value - step;
	}

	/** Counts a timer down by amount, stopping at 0. */
	public static float countDown(float value, float amount) {
		return value - amount > 0.0F ? value - amount : 0.0F;
	}

	public static float min(float a, float b) {
		return a < b ? a : b;
	}

	public static float power(float base, float exponent) {
		return (float) Math.pow(base, exponent);
	}

	/** The value a fraction t of the way from a to b. */
	public static float lerp(float a, float b, float t) {
		return a + (b - a) * t;
	}

	/** Clamps value to [-limit, limit]. */
	public static float clamp(float value, float limit) {
		if (value > limit) {
			return limit;
		}
		return value < -limit ? -limit : value;
	}

	/** value kept within min and max. */
	public static float clamp(float value, float min, float max) {
		return value < min ? min : (value > max ? max : value);
	}

	public static int clampColor(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}

	/**
	 * The drawn point of a world point at height z, raised by its height. The result is shared and
	 * overwritten by the next call.
	 */
	public static PointF project(float x, float y, float z) {
		projected.set(x, y - z);
		return projected;
	}

	/** Whether segment a1-a2 crosses segment b1-b2. */
	public static boolean segmentsIntersect(PointF a1, PointF a2, PointF b1, PointF b2) {
		float d = (a2.x - a1.x) * (b2.y - b1.y) - (a2.y - a1.y) * (b2.x - b1.x);
		if (d == 0.0F) {
			return false;
		}
		float u = ((b1.x - a1.x) * (b2.y - b1.y) - (b1.y - a1.y) * (b2.x - b1.x)) / d;
		float v = ((b1.x - a1.x) * (a2.y - a1.y) - (b1.y - a1.y) * (a2.x - a1.x)) / d;
		return u >= 0.0F && u <= 1.0F && v >= 0.0F && v <= 1.0F;
	}

	/** The canonical sound key of a resource name: lower case, no folder or extension. */
	public static String normalize(String name) {
		String n = name.toLowerCase();
		int slash = n.lastIndexOf('/');
		if (slash >= 0) {
			n = n.substring(slash + 1);
		}
		int dot = n.indexOf('.');
		return dot >= 0 ? n.substring(0, dot) : n;
	}

	/** A file of the assets, or null when there is none. */
	public static java.io.InputStream openAsset(String path) {
		try {
			return Game.getInstance().context.getAssets().open(path);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** The folder of a file of the assets, without the trailing "/": "units/a" for "units/a/b.ini". */
	public static String getAssetFolder(String filePath) {
		int slash = filePath.lastIndexOf('/');
		return slash < 0 ? "" : filePath.substring(0, slash);
	}

	/** The name of the static int field of holder whose value is id. */
	public static String resourceName(Class<?> holder, int id) {
		for (java.lang.reflect.Field field : holder.getFields()) {
			try {
				if (field.getType() == int.class && field.getInt(null) == id) {
					return field.getName();
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return String.valueOf(id);
	}

	public static boolean approxEquals(float a, float b, float tolerance) {
		return Math.abs(a - b) <= tolerance;
	}

	/** The speed v keeps against a drag: v * 60 / (60 + drag). */
	public static float friction(float drag, float v) {
		return v * 60.0F / (60.0F + drag);
	}

	/** A CSS colour "#rrggbb" of an ARGB colour. */
	public static String toHexColor(int argb) {
		return String.format("#%06x", argb & 0xFFFFFF);
	}
}
