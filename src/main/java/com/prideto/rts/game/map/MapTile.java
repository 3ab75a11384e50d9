package com.prideto.rts.game.map;

/**
 * One 20 by 20 tile of the map: land, water or rock, maybe with a resource pool on it.
 */
public class MapTile {
	public boolean water;
	/** Rock: nothing crosses it but aircraft. */
	public boolean blocked;
	/** A resource pool that an extractor can stand on. */
	public boolean hasOre;
	/** Debris that burns away. */
	public boolean destructible;
	public boolean destroyed;
}
