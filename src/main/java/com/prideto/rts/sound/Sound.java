package com.prideto.rts.sound;

import com.prideto.rts.engine.MathUtil;

public abstract class Sound {
	final SoundFactory factory;
	
	/**
	 * Registers itself in the parent's sounds under the normalized name. Lookups by name must use
	 * that normalized form.
	 */
	public Sound(SoundFactory soundFactory, String name, SoundFactory parent) {
		factory = soundFactory;
		this.name = MathUtil.normalize(name);
		parent.sounds.put(this.name, this);
	}
	
	public String name;
	
	/** Queues the sound for playback.
	 * @param leftVolume left volume (value from 0.0 to 1.0)
	 * @param rightVolume right volume (value from 0.0 to 1.0)
	 * @param priority stream priority (0 = lowest)
	 * @param loop loop mode (0 = no loop, -1 = loop forever)
	 * @param rate playback rate (1.0 = normal playback, range 0.5 to 2.0) */
	public abstract void queuePlay(float leftVolume, float rightVolume, int priority, int loop, float rate);
}
