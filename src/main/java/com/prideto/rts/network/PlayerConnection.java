package com.prideto.rts.network;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A player at the other end of a network game; id 0 stands for none. Packets go out through the
 * send queue on a SendWorker thread and come in on a reading thread, which hands them to the
 * owner.
 */
public class PlayerConnection {
	public int id;
	public String name;
	/** Accepted by the host: the password matched. */
	public boolean joined;
	/** Milliseconds of the last answered ping, -1 before one. */
	public int ping = -1;
	boolean pingAnswered;
	int missedPings;

	final NetConnection owner;
	final Socket socket;
	final ConcurrentLinkedQueue<Packet> sendQueue = new ConcurrentLinkedQueue<>();
	volatile boolean closed;
	/** Closes once what is queued has gone out. */
	volatile boolean closing;
	private boolean ended;
	final SendWorker worker;

	PlayerConnection(NetConnection owner, Socket socket) {
		this.owner = owner;
		this.socket = socket;
		this.worker = new SendWorker(this);
		// one of the owner's players before any of its packets is handled
		owner.players.add(this);
		new Thread(this.worker, "send").start();
		new Thread("receive") {
			@Override
			public void run() {
				receive();
			}
		}.start();
	}

	void send(Packet packet) {
		this.worker.enqueue(packet);
	}

	void receive() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
			while (!this.closed) {
				int length = in.readInt();
				int type = in.readInt();
				byte[] data = new byte[length];
				in.readFully(data);
				this.owner.handle(this, type, data);
			}
		} catch (IOException ex) {
			// the other side left or the socket was closed here
		}
		shutdown(false, false);
	}

	/**
	 * Ends the connection. When graceful, the sender first sends what is queued; fromSender tells
	 * that the SendWorker itself calls.
	 */
	public void shutdown(boolean graceful, boolean fromSender) {
		if (graceful && !this.closed) {
			this.closing = true;
			this.worker.wake();
			return;
		}
		synchronized (this) {
			if (this.ended) {
				return;
			}
			this.ended = true;
		}
		this.closed = true;
		try {
			this.socket.close();
		} catch (IOException ignored) {
		}
		if (!fromSender) {
			this.worker.wake();
		}
		this.owner.onDisconnect(this);
	}
}
