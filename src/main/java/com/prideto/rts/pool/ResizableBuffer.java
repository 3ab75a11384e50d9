package com.prideto.rts.pool;

import java.io.OutputStream;

/**
 * An output stream into a byte array that grows as needed; buffer holds getLength() bytes written
 * since the last clear().
 */
public class ResizableBuffer extends OutputStream {
	public byte[] buffer;
	private int length;

	public ResizableBuffer() {
		this(512);
	}

	public ResizableBuffer(int capacity) {
		this.buffer = new byte[capacity];
	}

	@Override
	public void write(int b) {
		ensure(this.length + 1);
		this.buffer[this.length++] = (byte) b;
	}

	@Override
	public void write(byte[] b, int off, int len) {
		ensure(this.length + len);
		System.arraycopy(b, off, this.buffer, this.length, len);
		this.length += len;
	}

	private void ensure(int size) {
		if (size > this.buffer.length) {
			byte[] grown = new byte[Math.max(size, this.buffer.length * 2)];
			System.arraycopy(this.buffer, 0, grown, 0, this.length);
			this.buffer = grown;
		}
	}

	public int getLength() {
		return this.length;
	}

	public void clear() {
		this.length = 0;
	}
}
