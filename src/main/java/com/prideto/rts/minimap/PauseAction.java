/*
 * A named action whose run sets pauseRequested on the second GameInterface's controls.
 */
package com.prideto.rts.minimap;

class PauseAction
		extends NamedAction
{
	final GameInterface game;

	PauseAction(GameInterface world, GameInterface game, String name)
	{
		super(world, name);
		this.game = game;
	}

	@Override
	void run()
	{
		this.game.controls.pauseRequested = true;
	}
}
