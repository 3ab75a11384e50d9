/*
 * Owns the SoundPool, a pool of 15 reusable SoundRequest objects and the queue that SoundThread
 * drains. The calls must come in order: setContext creates the SoundPool, loadSound loads
 * resources into it, and startThread starts the consumer.
 */
package com.prideto.rts.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.pool.ObjectPool;

import java.util.concurrent.LinkedBlockingQueue;

public class AndroidSoundFactory extends SoundFactory {
	SoundThread soundThread;
	Context context;
	SoundPool soundPool;
	
	LinkedBlockingQueue requestQueue = new LinkedBlockingQueue<>();
	final int maxStreams;
	ObjectPool taskPool;
	
	public AndroidSoundFactory() {
		// Sizes both the request pool and, plus one, the SoundPool's stream count.
		maxStreams = 15;
		
		taskPool = new ObjectPool(maxStreams);
		for (int i = 0; i < maxStreams; i++) {
			taskPool.push(new SoundRequest());
		}
	}
	
	@Override
	public void setContext(Context context) {
		// A second call keeps the first context and SoundPool.
		if (this.context != null) {
			Game.debug("AndroidSoundFactory:setContext context already set");
			return;
		}
		this.context = context;
		
		soundPool = new SoundPool(maxStreams + 1, AudioManager.STREAM_MUSIC, 0);
	}
	
	@Override
	public void startThread() {
		if (soundThread != null) {
			// Only one consumer thread per factory.
			throw new RuntimeException("soundThread!=null");
		}
		soundThread = new SoundThread(this);
		soundThread.start();
	}
	
	@Override
	public Sound loadSound(int id) {
		String resourceName = MathUtil.resourceName(R.raw.class, id);
		
		AndroidSound sound = new AndroidSound(this, resourceName, this);
		sound.soundFactory = this;
		
		// The returned sample id is stored on the sound; SoundPool loads the sample
		// asynchronously.
		int soundId = soundPool.load(context, id, 1);
		sound.soundId = soundId;
		return sound;
	}
}
