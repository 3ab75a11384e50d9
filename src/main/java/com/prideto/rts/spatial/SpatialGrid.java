/*
 * Buckets units into a fixed 16×16 grid over the map so range queries scan only nearby cells
 * instead of every unit. setup must run first: it builds the cells and sizes them from the map,
 * and clear drops them again. reindex and reindexAll keep each unit's gridX/gridY and its cell
 * membership in step as units move or are removed. queryRadius and queryRect turn a box into a
 * range of cells and pass each unit there through the team exclusion and an EntityFilter to the
 * visitor.
 */
package com.prideto.rts.spatial;

import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.game.Team;
import com.prideto.rts.game.map.GameMap;

import java.lang.reflect.Array;

public class SpatialGrid {

    /**
     * Cells per side; toCellX and toCellY clamp every index into 0..15.
     */
    final int gridSize = 16;
    public GridCell[][] cells = null;

    int cellWidth;
    int cellHeight;

    RadiusFilter radiusFilter = new RadiusFilter();
    /**
     * Reused by every queryRadius call, so its bounds belong to the latest call.
     */
    RectFilter rectFilter = new RectFilter();

    public SpatialGrid() {
    }

    public void queryRadius(float x, float y, float range, CombatUnit owner, float elapsed, EntityVisitor visitor) {
        // The box spans range each way: x=100, y=50, range=30 gives 70..130 by 20..80. The rect
        // filter checks only this square, so units in its corners, up to about 1.41×range away,
        // are also visited.
        float bbw = range;
        float bbh = range;
        float minX = x - bbw;
        float minY = y - bbh;
        float maxX = x + bbw;
        float maxY = y + bbh;

        rectFilter.setBounds(minX, minY, maxX, maxY);
        queryRect(rectFilter.bounds, rectFilter, owner, elapsed, visitor);
    }

    /**
     * Shared scratch for the cell range; the loops re-read right and bottom on each pass, so a
     * visitor that starts another query on this grid from visit changes the range mid-scan.
     */
    Rect tempRect = new Rect();

    public void queryRect(RectF rect, EntityFilter filter, CombatUnit owner, float elapsed, EntityVisitor visitor) {
        tempRect.left = toCellX(rect.left);
        tempRect.right = toCellX(rect.right);
        tempRect.top = toCellY(rect.top);
        tempRect.bottom = toCellY(rect.bottom);

        Team excludedTeam = null;
        int excludedTeamId = visitor.getExcludedTeam(owner);
        // -2 means no team is excluded
        if (excludedTeamId != -2) {
            excludedTeam = Team.getTeam(excludedTeamId);
        }

        // Called once per query before any visit, even when no unit is found.
        visitor.begin();

        for (int x = tempRect.left; x <= tempRect.right; x++) {
            for (int y = tempRect.top; y <= tempRect.bottom; y++) {
                // The cell range is inclusive at both ends and already clamped, so the indexes
                // stay in 0..15.
                GridCell cell = cells[x][y];
                // Only the first size() entries of the backing array are read.
                Unit[] units = cell.units.getArray();
                for (int i = 0, count = cell.units.size(); i < count; i++) {
                    Unit u = units[i];
                    // Team identity is compared by reference, and excluded units are skipped
                    // before the filter runs.
                    if (u.team != excludedTeam) {
                        if (!filter.matches(u)) {
                            continue;
                        }
                        visitor.visit(owner, elapsed, u);
                    }
                }
            }
        }
    }

    public final int toCellX(float x) {
        // Float division, then truncation toward zero: with cellWidth 80, x=170 gives 2, x=-30
        // gives 0, and any x past the map clamps to 15.
        int i = (int) (x / cellWidth);
        if (i < 0) {
            i = 0;
        }
        if (i >= gridSize) {
            i = gridSize - 1;
        }
        return i;
    }

    public final int toCellY(float y) {
        // Same mapping as toCellX on the y axis, using cellHeight.
        int i = (int) (y / cellHeight);
        if (i < 0) {
            i = 0;
        }
        if (i >= gridSize) {
            i = gridSize - 1;
        }
        return i;
    }

    public void reindexAll() {
        Unit[] units = Unit.allUnits.getArray();
        for (int i = 0, count = Unit.allUnits.size(); i < count; i++) {
            reindex(units[i]);
        }
    }

    public void reindex(Unit unit) {
        // A gridX/gridY of -1 means the unit is in no cell. A removed unit is taken out once and
        // marked that way, and later calls skip it.
        if (unit.removed) {
            if (unit.gridX != -1 && unit.gridY != -1) {
                cells[unit.gridX][unit.gridY].remove(unit);
                unit.gridX = -1;
                unit.gridY = -1;
            }
        } else {
            int x = toCellX(unit.posX);
            int y = toCellY(unit.posY);
            // The lists change only when the cell changes, so movement within one cell costs
            // nothing. The unit leaves its old cell before joining the new one, so it is never in
            // two cells.
            if (unit.gridX != x || unit.gridY != y) {
                if (unit.gridX != -1 && unit.gridY != -1) {
                    cells[unit.gridX][unit.gridY].remove(unit);
                }
                unit.gridX = x;
                unit.gridY = y;
                cells[unit.gridX][unit.gridY].add(unit);
            }
        }
    }

    public void setup(GameMap gameState) {
        // Builds a 16×16 array, the same as new GridCell[gridSize][gridSize].
        this.cells = (GridCell[][]) Array.newInstance(GridCell.class, gridSize, gridSize);

        for (int x = 0; x < gridSize; x++) {
            for (int y = 0; y < gridSize; y++) {
                cells[x][y] = new GridCell(this);
            }
        }

        // Integer division: tilesWide 50 gives 1000/16 = 62, so 16 cells cover 992, and positions
        // beyond that fall into cell 15 through the clamp.
        this.cellWidth = gameState.tilesWide * 20 / gridSize;
        this.cellHeight = gameState.tilesHigh * 20 / gridSize;
    }

    public void clear() {
        // Until setup runs again, queries and reindex index a null array and throw
        // NullPointerException.
        cells = null;
    }
}
