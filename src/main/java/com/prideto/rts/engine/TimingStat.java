package com.prideto.rts.engine;

/**
 * The timed sections of a frame that the Profiler reports.
 */
public enum TimingStat {
	update, draw, total, update_do_all_collisions;

	public String getName() {
		return name();
	}
}
