/*
 * Mutable holder of type, name, index, count, three flags and a timestamp, bound to a final Owner.
 */
package com.prideto.rts.engine;

public strictfp class StateInfo
{
	final Owner owner;
	public int type;
	public String name;
	public int index;
	public int count;
	public boolean active;
	public boolean visible;
	public boolean selected;
	public long timestamp;

	public StateInfo(Owner owner)
	{
		this.owner = owner;
	}
}
