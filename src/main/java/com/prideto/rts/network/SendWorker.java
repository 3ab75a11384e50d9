/*
 * Background writer that drains a connection's send queue onto its socket. Producers call enqueue,
 * which adds a packet and wakes the worker; run sends each queued packet as a length, type and
 * payload frame, then blocks in waitForData until notified. Sockets implementing ByteSink receive
 * each frame as one byte array with a reliability flag, while other sockets get it through a
 * buffered data stream. When the connection is marked closing or an IOException occurs, the loop
 * ends and the connection is shut down.
 */
package com.prideto.rts.network;

import com.prideto.rts.engine.Game;
import com.prideto.rts.pool.ResizableBuffer;

import netsocket.core.ByteSink;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class SendWorker implements Runnable {
	final PlayerConnection connection;
	OutputStream out;
	BufferedOutputStream buffered;
	DataOutputStream data;
	Boolean running;
	ResizableBuffer buffer;

	SendWorker(PlayerConnection connection) {
		this.connection = connection;
		this.running = Boolean.TRUE;
		this.buffer = new ResizableBuffer();
		try {
			this.out = connection.socket.getOutputStream();

			this.buffered = new BufferedOutputStream(this.out);
			this.data = new DataOutputStream(this.buffered);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Packets for a closed connection are dropped.
	 */
	public synchronized void enqueue(Packet packet) {
		if (!this.connection.closed) {
			this.connection.sendQueue.add(packet);
			notifyAll();
		}
	}

	public synchronized void wake() {
		notifyAll();
	}

	public synchronized void waitForData() {
		try {
			// The check and the wait hold the same monitor as enqueue, so a packet added after the
			// check still wakes this wait; interrupts just return to the loop.
			if (this.connection.sendQueue.isEmpty() && !this.connection.closed) {
				wait();
			}
		} catch (InterruptedException ignored) {
		}
	}

	@Override
	public void run() {
		try {
			ResizableBuffer packetBuffer;

			while ((this.running.booleanValue()) && (!this.connection.closed)) {
				while ((!this.connection.sendQueue.isEmpty()) && (!this.connection.closed)) {
					Packet packet = (Packet) this.connection.sendQueue.remove();
					if ((this.connection.socket instanceof ByteSink)) {
						// Large packets get their own buffer; small ones reuse the shared one.
						boolean custombuffer = packet.data.length > 500;
						if (custombuffer) {
							packetBuffer = new ResizableBuffer(packet.data.length + 8);
						} else {
							packetBuffer = this.buffer;
							packetBuffer.clear();
						}
						boolean reliable = packet.reliable;

						DataOutputStream dataStream = new DataOutputStream(packetBuffer);
						// Frame: 4-byte payload length, 4-byte type, then the payload, which is
						// why large buffers get 8 extra bytes.
						dataStream.writeInt(packet.data.length);
						dataStream.writeInt(packet.type);
						dataStream.write(packet.data);
						dataStream.flush();
						dataStream.close();

						((ByteSink) this.connection.socket).write(packetBuffer.buffer, 0, packetBuffer.getLength(), reliable);

						if (custombuffer)
							packetBuffer.close();
					} else {
						this.data.writeInt(packet.data.length);
						this.data.writeInt(packet.type);
						this.data.write(packet.data);
						// Flushed per packet so each frame leaves the buffered stream at once.
						this.data.flush();
					}

					// A delay in milliseconds pauses before the next packet is sent.
					if (packet.delay != -1) {
						try {
							Thread.sleep(packet.delay);
						} catch (InterruptedException ignored) {
						}
					}
				}
				// A closing connection is marked closed only after the queue has been drained.
				if (this.connection.closing) {
					this.connection.closed = true;
					break;
				}
				waitForData();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			Game.log("network:SendWorker", ex.getMessage());
		}
		// Reached both on normal exit and after an IOException.
		this.connection.shutdown(false, true);
	}
}
