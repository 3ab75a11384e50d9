/*
 * Plays a SoundPool sample. queuePlay fills a pooled SoundRequest and posts it to the factory
 * queue, and SoundThread later calls playNow.
 */
package com.prideto.rts.sound;

import android.util.Log;

public class AndroidSound extends Sound {
	int soundId = -1;
	
	AndroidSoundFactory soundFactory;
	final AndroidSoundFactory androidFactory;
	
	public AndroidSound(AndroidSoundFactory factory, String name, SoundFactory parent) {
		super(factory, name, parent);
		this.androidFactory = factory;
	}
	
	@Override
	public void queuePlay(float leftVolume, float rightVolume, int priority, int loop, float rate) {
		
		// Locked because SoundThread pushes requests back from its own thread. If pop yields null,
		// the play is dropped.
		synchronized (androidFactory.taskPool) {
			SoundRequest sr = (SoundRequest) androidFactory.taskPool.pop();
			if (sr != null) {
				sr.leftVolume = leftVolume;
				sr.rightVolume = rightVolume;
				sr.priority = priority;
				sr.loop = loop;
				sr.rate = rate;
				sr.sound = this;
				
				androidFactory.requestQueue.offer(sr);
			}
		}
	}
	
	public void playNow(float leftVolume, float rightVolume, int priority, int loop, float rate) {
		
		if (soundId == 0) {
			Log.e("RustedWarfare", "Sound not loaded");
			return;
		}
		// soundFactory is assigned by loadSound after construction.
		soundFactory.soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
	}
	
}
