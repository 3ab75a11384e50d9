package com.prideto.rts.sound;

/**
 * A reusable play request. Its fields are overwritten each time it leaves the pool, so nothing may
 * keep it after it goes back.
 */
public class SoundRequest {
	AndroidSound sound;
	
	float leftVolume;
	float rightVolume;
	/** The number of times to play the sound. Set to -1 to play the sound in a loop. Set to 0 to play the sound once. All positive integers mean repeating the sound that many times */
	int loop;
	/** Sets the playback rate. The value can be a range from 0.5 to 2.0.1.0 is normal playback rate. */
	float rate;
	/** Stream priority (0-lowest). For now the value is ignored. But could be used for voice priority system */
	int priority;
	
	public void play() {
		sound.playNow(leftVolume, rightVolume, priority, loop, rate);
	}
}
