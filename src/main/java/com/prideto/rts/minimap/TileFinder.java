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

// Returns the position of the nearest passable, unoccupied tile within radius tiles of (x, y), or null.
public static Point findFreeTile(int x, int y, int radius)
{
	Game game = Game.getInstance();
	game.map.worldToTile((float) x, (float) y);
	int sx = game.map.resultX;
	int sy = game.map.resultY;
	// Radius 2 checks up to 25 tiles; of equally near ones the lowest tile x, then y, wins.
	Point best = null;
	int bestDistance = Integer.MAX_VALUE;
	for (int dx = sx - radius; dx <= sx + radius; dx++) {
		for (int dy = sy - radius; dy <= sy + radius; dy++) {
			if (game.map.isInBounds(dx, dy))
			{
				MapTile tile = game.map.getTile(dx, dy);
				int distance = (dx - sx) * (dx - sx) + (dy - sy) * (dy - sy);
				if ((tile != null) && (!tile.water) && (!tile.blocked) && (BuildingUnit.findUnitAt(dx, dy) == null) && distance < bestDistance)
				{
					bestDistance = distance;
					game.map.tileToWorld(dx, dy);
					scratchPoint.set(game.map.resultX, game.map.resultY);
					best = scratchPoint;
				}
			}
		}
	}
	return best;
}
}
