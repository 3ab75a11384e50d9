package com.prideto.rts.game.map;

import android.content.Context;
import android.graphics.Paint;

import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.graphics.SpriteRenderer;
import com.prideto.rts.game.Team;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The map of a match, read from a plain text file in assets: one line a row of tiles, '.' land,
 * '~' water, '#' rock, '$' a resource pool on land, '*' burning debris on land. Lines starting
 * with ';' are comments. It also keeps each team's fog of war. Conversions write their result
 * to resultX and resultY.
 */
public class GameMap {
	public static final int TILE_SIZE = 20;
	public final int tilesWide;
	public final int tilesHigh;
	private final MapTile[][] tiles;
	/** Per team, the tiles it has seen. */
	private final boolean[][][] explored = new boolean[8][][];
	/** Terrain kinds of the tiles, when the map has them: 10 never buildable, 5 and up rough. */
	public boolean useTileTypes;
	public int[][] tileTypes;
	/** Whether the minimap darkens tiles the local team has not seen. */
	public boolean fogEnabled = true;
	public int resultX;
	public int resultY;
	private final Paint paint = new Paint();

	public GameMap(ArrayList<String> rows) {
		int width = 0;
		for (String row : rows) {
			width = Math.max(width, row.length());
		}
		this.tilesWide = width;
		this.tilesHigh = rows.size();
		this.tiles = new MapTile[width][this.tilesHigh];
		for (int y = 0; y < this.tilesHigh; y++) {
			String row = rows.get(y);
			for (int x = 0; x < width; x++) {
				char c = x < row.length() ? row.charAt(x) : '.';
				MapTile tile = new MapTile();
				tile.water = c == '~';
				tile.blocked = c == '#';
				tile.hasOre = c == '$';
				tile.destructible = c == '*';
				this.tiles[x][y] = tile;
			}
		}
	}

	public static GameMap load(Context context, String assetFile) {
		ArrayList<String> rows = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetFile)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith(";") && !line.isEmpty()) {
					rows.add(line);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot read map " + assetFile, e);
		}
		return new GameMap(rows);
	}

	public boolean isInBounds(int tileX, int tileY) {
		return tileX >= 0 && tileY >= 0 && tileX < this.tilesWide && tileY < this.tilesHigh;
	}

	/** The tile, or null off the map. */
	public MapTile getTile(int tileX, int tileY) {
		return isInBounds(tileX, tileY) ? this.tiles[tileX][tileY] : null;
	}

	public void clearTile(int tileX, int tileY) {
		MapTile tile = getTile(tileX, tileY);
		if (tile != null) {
			tile.destroyed = true;
		}
	}

	/** The tile of a world point into resultX, resultY. */
	public void worldToTile(float x, float y) {
		this.resultX = (int) Math.floor(x / TILE_SIZE);
		this.resultY = (int) Math.floor(y / TILE_SIZE);
	}

	/** The world position of a tile's top-left corner into resultX, resultY. */
	public void tileToWorld(int tileX, int tileY) {
		this.resultX = tileX * TILE_SIZE;
		this.resultY = tileY * TILE_SIZE;
	}

	public float clampX(float x) {
		return Math.max(0.0F, Math.min(x, this.tilesWide * TILE_SIZE - 1));
	}

	public float clampY(float y) {
		return Math.max(0.0F, Math.min(y, this.tilesHigh * TILE_SIZE - 1));
	}

	/** Whether a world point lies within range of the view. */
	public boolean isVisibleAt(float x, float y, float range) {
		Game game = Game.getInstance();
		return x >= game.cameraX - range && y >= game.cameraY - range
				&& x <= game.cameraX + game.viewHalfWidth * 2.0F + range && y <= game.cameraY + game.viewHalfHeight * 2.0F + range;
	}

	/** Lifts the team's fog within radius tiles of a world point. */
	public void reveal(float x, float y, int radius, Team team) {
		if (team == null) {
			return;
		}
		boolean[][] seen = this.explored[team.getColorIndex()];
		if (seen == null) {
			seen = new boolean[this.tilesWide][this.tilesHigh];
			this.explored[team.getColorIndex()] = seen;
		}
		worldToTile(x, y);
		int cx = this.resultX;
		int cy = this.resultY;
		for (int tx = cx - radius; tx <= cx + radius; tx++) {
			for (int ty = cy - radius; ty <= cy + radius; ty++) {
				if (isInBounds(tx, ty) && (tx - cx) * (tx - cx) + (ty - cy) * (ty - cy) <= radius * radius) {
					seen[tx][ty] = true;
				}
			}
		}
	}

	public boolean isExplored(Team team, int tileX, int tileY) {
		boolean[][] seen = this.explored[team.getColorIndex()];
		return seen != null && isInBounds(tileX, tileY) && seen[tileX][tileY];
	}

	/** Draws the tiles in view as flat colours. */
	public void draw(SpriteRenderer renderer, float cameraX, float cameraY) {
		for (int x = 0; x < this.tilesWide; x++) {
			for (int y = 0; y < this.tilesHigh; y++) {
				MapTile tile = this.tiles[x][y];
				int color = tile.water ? 0xFF2A4F8A : tile.blocked ? 0xFF6B6358 : tile.hasOre ? 0xFFC9A93A : 0xFF5E7F3A;
				this.paint.setColor(color);
				float left = x * TILE_SIZE - cameraX;
				float top = y * TILE_SIZE - cameraY;
				renderer.canvas.drawRect(left, top, left + TILE_SIZE, top + TILE_SIZE, this.paint);
			}
		}
	}
}
