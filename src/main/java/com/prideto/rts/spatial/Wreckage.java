package com.prideto.rts.spatial;

/** Remains on the ground that a new building clears away. */
public interface Wreckage {
	void clear();
}
