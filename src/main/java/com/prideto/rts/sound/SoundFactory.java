package com.prideto.rts.sound;

import android.content.Context;

import java.util.HashMap;

/**
 * Loads and plays sounds; the sounds loaded are kept by name.
 */
public abstract class SoundFactory {
	public HashMap<String, Sound> sounds = new HashMap<>();

	public abstract void setContext(Context context);

	public abstract void startThread();

	public abstract Sound loadSound(int rawId);
}
