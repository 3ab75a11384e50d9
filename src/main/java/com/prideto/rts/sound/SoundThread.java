/*
 * Consumer thread: it blocks on the queue, plays each request, and returns the request to the pool
 * under the lock that AndroidSound uses. Interrupting the thread ends it.
 */
package com.prideto.rts.sound;

public class SoundThread extends Thread {
	final AndroidSoundFactory factory;
	
	public SoundThread(AndroidSoundFactory factory) {
		this.factory = factory;
	}
	
	@Override
	public void run() {
		try {
			while (true) {
				// fetch and play sound
				SoundRequest sr = (SoundRequest) factory.requestQueue.take();
				
				sr.play();
				
				// return item to the pool
				synchronized (factory.taskPool) {
					factory.taskPool.push(sr);
				}
			}
		} catch (InterruptedException e) {
			return;
		}
	}
}
