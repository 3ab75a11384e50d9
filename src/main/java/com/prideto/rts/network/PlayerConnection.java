package com.prideto.rts.network;

/**
 * A player at the other end of a network game; id 0 stands for none.
 */
public class PlayerConnection {
	public int id;
}
