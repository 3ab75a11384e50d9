package com.prideto.rts.engine.pathfinding;

import com.prideto.rts.buildings.BuildingUnit;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.game.map.MapTile;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.MovementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.PriorityQueue;

/**
 * Which tiles each movement type may cross, with the tiles that buildings stand on, and the path
 * finder that answers path requests: an A* search over the 8 neighbours of a tile that never cuts
 * a blocked corner. Requests submitted during a tick are answered at the start of the next one.
 */
public class PathGrid {
	private final GameMap map;
	private final int width;
	private final int height;
	/** Buildings standing on a tile. */
	private final int[][] occupied;
	private final ArrayList<PathRequest> pending = new ArrayList<>();

	public PathGrid(GameMap map) {
		this.map = map;
		this.width = map.tilesWide;
		this.height = map.tilesHigh;
		this.occupied = new int[this.width][this.height];
	}

	/** Whether the terrain alone keeps the movement type off a tile. Off the map counts. */
	public boolean isImpassable(MovementType movementType, int tileX, int tileY) {
		MapTile tile = this.map.getTile(tileX, tileY);
		if (tile == null) {
			return true;
		}
		switch (movementType) {
			case AIR:
				return false;
			case WATER:
				return !tile.water;
			case HOVER:
				return tile.blocked;
			case LAND:
				return tile.water || tile.blocked;
			default:
				return true;
		}
	}

	/** Whether terrain or a building keeps the movement type off a tile. */
	public boolean isBlocked(MovementType movementType, int tileX, int tileY) {
		if (isImpassable(movementType, tileX, tileY)) {
			return true;
		}
		return movementType != MovementType.AIR && this.occupied[tileX][tileY] > 0;
	}

	public void markOccupied(CombatUnit building) {
		mark(building, 1);
	}

	public void markFreed(BuildingUnit building) {
		mark(building, -1);
	}

	private void mark(CombatUnit building, int change) {
		this.map.worldToTile(building.posX, building.posY);
		int cx = this.map.resultX;
		int cy = this.map.resultY;
		android.graphics.Rect footprint = building.getFootprint();
		for (int x = cx + footprint.left; x <= cx + footprint.right; x++) {
			for (int y = cy + footprint.top; y <= cy + footprint.bottom; y++) {
				if (this.map.isInBounds(x, y)) {
					this.occupied[x][y] = Math.max(0, this.occupied[x][y] + change);
				}
			}
		}
	}

	public PathRequest obtainRequest() {
		return new PathRequest();
	}

	public void submit(PathRequest request) {
		this.pending.add(request);
	}

	/** Answers the requests submitted so far. */
	public void process() {
		for (PathRequest request : this.pending) {
			request.path = findPath(request);
		}
		this.pending.clear();
	}

	/**
	 * The path to the goal, or, when it cannot be reached, to the reachable tile nearest to it.
	 */
	LinkedList<PathStep> findPath(PathRequest request) {
		MovementType mt = request.movementType;
		int goal = index(clampX(request.goalX), clampY(request.goalY));
		int start = index(clampX(request.startX), clampY(request.startY));
		float[] cost = new float[this.width * this.height];
		int[] from = new int[cost.length];
		Arrays.fill(cost, Float.MAX_VALUE);
		cost[start] = 0.0F;
		from[start] = -1;
		PriorityQueue<float[]> open = new PriorityQueue<>((a, b) -> Float.compare(a[0], b[0]));
		open.add(new float[] {estimate(start, goal), start});
		int best = start;
		float bestEstimate = estimate(start, goal);
		while (!open.isEmpty()) {
			float[] entry = open.poll();
			int current = (int) entry[1];
			if (entry[0] - estimate(current, goal) > cost[current] + 0.001F) {
				continue;
			}
			float left = estimate(current, goal);
			if (left < bestEstimate) {
				bestEstimate = left;
				best = current;
			}
			if (left <= request.goalRange) {
				best = current;
				break;
			}
			int cx = current % this.width;
			int cy = current / this.width;
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					int nx = cx + dx;
					int ny = cy + dy;
					if ((dx == 0 && dy == 0) || isBlocked(mt, nx, ny)) {
						continue;
					}
					if (dx != 0 && dy != 0 && (isBlocked(mt, cx + dx, cy) || isBlocked(mt, cx, cy + dy))) {
						continue;
					}
					int next = index(nx, ny);
					float nextCost = cost[current] + (dx != 0 && dy != 0 ? 1.4142F : 1.0F);
					if (nextCost < cost[next]) {
						cost[next] = nextCost;
						from[next] = current;
						open.add(new float[] {nextCost + estimate(next, goal), next});
					}
				}
			}
		}
		LinkedList<PathStep> path = new LinkedList<>();
		for (int at = best; at != start; at = from[at]) {
			path.addFirst(new PathStep(at % this.width, at / this.width));
		}
		return path;
	}

	private float estimate(int from, int to) {
		int dx = Math.abs(from % this.width - to % this.width);
		int dy = Math.abs(from / this.width - to / this.width);
		return Math.max(dx, dy) + 0.4142F * Math.min(dx, dy);
	}

	private int index(int x, int y) {
		return y * this.width + x;
	}

	private int clampX(int x) {
		return Math.max(0, Math.min(x, this.width - 1));
	}

	private int clampY(int y) {
		return Math.max(0, Math.min(y, this.height - 1));
	}
}
