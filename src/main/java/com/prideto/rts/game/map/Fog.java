package com.prideto.rts.game.map;

import com.prideto.rts.game.Team;

/**
 * The fog of war of the local team as the minimap shows it: a level a tile, 0 for seen and
 * higher for darker.
 */
public class Fog {
	/** The level of tiles never seen. */
	public static final byte UNSEEN = 6;
	public final byte[][] levels;

	public Fog(int tilesWide, int tilesHigh) {
		this.levels = new byte[tilesWide][tilesHigh];
		for (byte[] column : this.levels) {
			java.util.Arrays.fill(column, UNSEEN);
		}
	}

	/** Takes the team's seen tiles from the map; true when some were newly seen. */
	public boolean update(GameMap map, Team team) {
		boolean changed = false;
		for (int x = 0; x < this.levels.length; x++) {
			for (int y = 0; y < this.levels[x].length; y++) {
				if (this.levels[x][y] != 0 && map.isExplored(team, x, y)) {
					this.levels[x][y] = 0;
					changed = true;
				}
			}
		}
		return changed;
	}
}
