/*
 * Timer task that alternates between sending a ping stamped with the current time and reporting a
 * ping timeout to the connection.
 */
package com.prideto.rts.network;

import java.io.IOException;
import java.util.TimerTask;

class PingTask extends TimerTask {
	private final NetConnection network;
	public boolean sendNext;

	PingTask(NetConnection network) {
		this.sendNext = true;

		this.network = network;
	}

	@Override
	public void run() {
		try {
			if (this.sendNext) {
				NetOutputStream out = new NetOutputStream();
				out.writeLong(System.currentTimeMillis());
				out.writeByte(0);
				Packet packet = out.createPacket(NetConnection.PING);
				this.network.send(packet);
			} else {
				this.network.onPingTimeout();
			}
			// Skipped when an IOException is thrown, so the same action repeats on the next run.
			this.sendNext = !this.sendNext;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
