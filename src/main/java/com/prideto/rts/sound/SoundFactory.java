package com.prideto.rts.sound;

import android.content.Context;

import java.util.HashMap;

/**
 * Loads and plays sounds; every loaded sound is kept in sounds under its normalized name.
 */
public abstract class SoundFactory {
	public final HashMap<String, Sound> sounds = new HashMap<>();

	public abstract void setContext(Context context);

	public abstract void startThread();

	public abstract Sound loadSound(int rawId);
}
