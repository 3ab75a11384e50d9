package com.prideto.rts.minimap;

import android.graphics.Point;

import com.prideto.rts.game.map.MapTile;
import com.prideto.rts.buildings.BuildingUnit;
import com.prideto.rts.engine.Game;

public class TileFinder
{
/**
 * Shared result object: each call overwrites it, so callers must copy the values before calling
 * again.
 */
static Point scratchPoint = new Point();

// Returns the position of the first passable, unoccupied tile within radius tiles of (x, y), or null.
public static Point findFreeTile(int x, int y, int radius)
{
	Game game = Game.getInstance();
	game.map.worldToTile((float) x, (float) y);
	int sx = game.map.resultX;
	int sy = game.map.resultY;
	// The scan runs column by column from the corner, so "first" means lowest tile x, then lowest
	// y, not nearest. Radius 2 checks up to 25 tiles.
	for (int dx = sx - radius; dx <= sx + radius; dx++) {
		for (int dy = sy - radius; dy <= sy + radius; dy++) {
			if (game.map.isInBounds(dx, dy))
			{
				MapTile tile = game.map.getTile(dx, dy);
				if ((tile != null) && (!tile.water) && (!tile.blocked) && (BuildingUnit.findUnitAt(dx, dy) == null))
				{
					game.map.tileToWorld(dx, dy);
					scratchPoint.set(game.map.resultX, game.map.resultY);
					return scratchPoint;
				}
			}
		}
	}
	return null;
}
}
