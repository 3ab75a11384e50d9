package com.prideto.rts.ai;

/**
 * A base of the computer player, around a point of the map.
 */
public class Base {
	public float posX;
	public float posY;
}
