package com.prideto.rts.pool;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that carries the name of what it reads, for messages.
 */
public class NamedInputStream extends InputStream {
	final InputStream in;
	public final String name;

	public NamedInputStream(InputStream in, String name) {
		this.in = in;
		this.name = name;
	}

	@Override
	public int read() throws IOException {
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	@Override
	public String toString() {
		return name;
	}
}
