package com.prideto.rts.engine;

import com.prideto.rts.spatial.Unit;

public strictfp class Renderer
{
	public void update()
	{
	}

	public void drawAt(Unit unit, Unit unit1, float f)
	{
		Game game = Game.getInstance();
		// only shown for units of the local team
		if(unit1.team == game.localTeam)
		{
			// Coordinates are truncated toward zero to ints, and f is passed through unchanged.
			game.floatingText.show((int) unit1.posX, (int) unit1.posY, f, unit1);
		}
	}
}
