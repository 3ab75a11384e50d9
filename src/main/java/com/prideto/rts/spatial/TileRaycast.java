/*
 * Finds where a straight move between two points first runs into a blocked tile for a movement
 * type. raycast converts both world points to tiles, findBlockedTile walks the tiles on the line
 * between them against the path grid, and resolveBlockedEdge picks which open side of the hit tile
 * the segment crosses and returns a point just past that side. All working values live in static
 * fields, so each returned Point or PointF is overwritten by the next call. Callers copy the
 * result before calling again, and calls must not overlap across threads.
 */
package com.prideto.rts.spatial;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;

public final class TileRaycast {

    static Point tempPoint = new Point();
    static Rect tempRect = new Rect();
    static PointF pointA = new PointF();
    static PointF pointB = new PointF();
    static PointF pointResult = new PointF();
    static PointF cornerBottomLeft = new PointF();
    static PointF cornerTopRight = new PointF();
    static PointF cornerTopLeft = new PointF();
    static PointF cornerBottomRight = new PointF();

    private static strictfp Point findBlockedTile(MovementType movementType, int x1, int y1, int x2, int y2) {
        // Uses Bresenham's line algorithm

        Game game = Game.getInstance();

        // For steep lines, x and y are swapped so the loop always steps along the longer axis,
        // taking one tile per step.
        boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
        int t;

        if (steep) {
            //swap x and y
            t = x1;
            x1 = y1;
            y1 = t;

            t = x2;
            x2 = y2;
            y2 = t;
        }

        int temp;
        int temp2;
        // The endpoints are swapped so that x increases. The scan then starts from the end with
        // the smaller major coordinate, so after a swap the first blocked tile found is the one
        // nearest the original (x2, y2).
        if (x1 > x2) {
            t = x1;
            x1 = x2;
            x2 = t;

            t = y1;
            y1 = y2;
            y2 = t;
        }

        // The error grows by the minor delta each step, and y moves when twice the error reaches
        // the major delta; (0,0) to (4,2) checks (0,0), (1,1), (2,1), (3,2), (4,2).
        temp = (x2 - x1);
        temp2 = Math.abs(y2 - y1);
        int ystep;
        if (y1 < y2) {
            ystep = 1;
        } else {
            ystep = -1;
        }

        int y = y1;
        int error = 0;

        for (int x = x1; x <= x2; x++) {
            int tx = x;
            int ty = y;
            // Undoes the steep swap before asking the path grid.
            if (steep) {
                tx = y;
                ty = x;
            }

            // Both end tiles are tested, including the start tile.
            if (game.pathGrid.isBlocked(movementType, tx, ty)) {
                tempPoint.set(tx, ty);
                return tempPoint;
            }

            error += temp2;
            if (2 * error >= temp) {
                y += ystep;
                error -= temp;
            }
        }

        // null means every tile on the line is open.
        return null;
    }

    public static strictfp PointF raycast(MovementType movementType, float x1, float y1, float x2, float y2) {
        Game game = Game.getInstance();
        // worldToTile writes into map.resultX/resultY, so each pair is read before the next
        // conversion.
        game.map.worldToTile(x1, y1);
        int tileX1 = game.map.resultX;
        int tileY1 = game.map.resultY;

        game.map.worldToTile(x2, y2);
        int tileX2 = game.map.resultX;
        int tileY2 = game.map.resultY;

        Point p = findBlockedTile(movementType, tileX1, tileY1, tileX2, tileY2);

        if (p != null) {
            // The tile coordinates are passed as the segment ends, so the point returned is in
            // tile units.
            return resolveBlockedEdge(movementType, tileX1, tileY1, tileX2, tileY2, p.x, p.y);
        }
        return null;
    }

    /**
     * Resolves the point in collision with the edges of a blocking tile, given starting coordinates
     * to a tile coordinate which is blocking.
     */
    public static strictfp PointF resolveBlockedEdge(MovementType movementType, float x1, float y1, float x2, float y2, int tx, int ty) {
        Game game = Game.getInstance();

        // The raycast intersected a tile that is blocked.
        // Work out which open edge of that tile the segment crosses.
        tempRect.set(tx, ty, tx + 1, ty + 1);
        pointA.set(x1, y1);
        pointB.set(x2, y2);

        // The result starts at B, and only the coordinate of the crossed edge is replaced below.
        pointResult.set(pointB);
        // -1 means no open edge was crossed; 0 is the right edge, 1 the bottom (y=ty+1), 2 the
        // left, 3 the top (y=ty).
        int adjust = -1;

        cornerBottomLeft.set(tempRect.left, tempRect.bottom);
        cornerTopRight.set(tempRect.right, tempRect.top);
        cornerTopLeft.set(tempRect.left, tempRect.top);
        cornerBottomRight.set(tempRect.right, tempRect.bottom);

        // A move toward larger y enters through the top edge, which is checked only when the tile
        // above is open; equal y values fall to the bottom-edge branch.
        if (pointA.y < pointB.y) {
            if (!game.pathGrid.isBlocked(movementType, tx, ty - 1)) {
                if (MathUtil.segmentsIntersect(pointA, pointB, cornerTopLeft, cornerTopRight)) {
                    adjust = 3;
                }
            }
        } else {
            if (!game.pathGrid.isBlocked(movementType, tx, ty + 1)) {
                if (MathUtil.segmentsIntersect(pointA, pointB, cornerBottomLeft, cornerBottomRight)) {
                    adjust = 1;
                }
            }
        }

        // The x checks run second, so when both an x edge and a y edge qualify, the x edge wins.
        if (pointA.x < pointB.x) {
            if (!game.pathGrid.isBlocked(movementType, tx - 1, ty)) {
                if (MathUtil.segmentsIntersect(pointA, pointB, cornerTopLeft, cornerBottomLeft)) {
                    adjust = 2;
                }
            }
        } else {
            if (!game.pathGrid.isBlocked(movementType, tx + 1, ty)) {
                if (MathUtil.segmentsIntersect(pointA, pointB, cornerTopRight, cornerBottomRight)) {
                    adjust = 0;
                }
            }
        }

        // null also covers a crossed edge that faces another blocked tile.
        if (adjust == -1) {
            return null;
        }

        // The 0.01 offset puts the point just outside the blocked tile on its open side: tx=5 with
        // adjust 2 gives x=4.99, while y keeps B's value.
        if (adjust == 0) {
            pointResult.x = (float) (tx + 1) + 0.01f;
        }
        if (adjust == 2) {
            pointResult.x = (float) (tx) - 0.01f;
        }
        if (adjust == 1) {
            pointResult.y = (float) (ty + 1) + 0.01f;
        }
        if (adjust == 3) {
            pointResult.y = (float) (ty) - 0.01f;
        }

        return pointResult;
    }

}
