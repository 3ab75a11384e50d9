/*
 * Base for menu actions: it holds a display name and a GameInterface, and subclasses implement
 * run.
 */
package com.prideto.rts.minimap;

abstract class NamedAction
{
	String name;

	final GameInterface world;

	NamedAction(GameInterface world, String name)
	{
		this.world = world;
		this.name = name;
	}

	String getName()
	{
		return this.name;
	}

	abstract void run();
}
