package com.prideto.rts.engine;

/**
 * Ties an order to the command that gave it; a cancelled link ends the shared move of a group.
 */
public class OrderLink {
	public boolean cancelled;

	public void cancel() {
		this.cancelled = true;
	}
}
