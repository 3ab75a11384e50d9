/*
 * A named action whose run sets closeRequested on the second GameInterface's controls.
 */
package com.prideto.rts.minimap;

class CloseAction
		extends NamedAction
{
	final GameInterface game;

	CloseAction(GameInterface world, GameInterface game, String name)
	{
		super(world, name);
		this.game = game;
	}

	@Override
	void run()
	{
		this.game.controls.closeRequested = true;
	}
}
