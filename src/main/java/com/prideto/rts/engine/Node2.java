/*
 * Byte-keyed tree node whose children map stores each child under its key.
 */
package com.prideto.rts.engine;

import java.util.HashMap;

public strictfp class Node2
{
	public byte key;
	HashMap children = new HashMap();

	public void addChild(Node2 node2)
	{
		children.put(Byte.valueOf(node2.key), node2);
	}
}
