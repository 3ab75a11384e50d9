// Stand-in for an outside transport library's sink of datagram-like frames, which can't be had:
// the interface that SendWorker writes a packet to, with a per-packet reliable flag.
package netsocket.core;

public interface ByteSink {
	void write(byte[] buffer, int offset, int length, boolean reliable) throws java.io.IOException;
}
