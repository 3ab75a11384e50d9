/*
 * Accepts units inside an axis-aligned box that are also strictly closer than radius to the
 * center.
 */
package com.prideto.rts.spatial;

import android.graphics.RectF;

import com.prideto.rts.engine.MathUtil;

public final class RadiusFilter extends EntityFilter {

    public float centerX;
    public float centerY;
    public float radius;

    public float minX;
    public float maxX;
    public float minY;
    public float maxY;

    public RectF bounds = new RectF();

    @Override
    public final boolean matches(Unit u) {
        // The box test runs first, and the distance is computed only for units inside the box;
        // matches reads all seven scalar fields as they stand, so callers set them before use.
        if(
            minX <= u.posX && u.posX <= maxX &&
            minY <= u.posY && u.posY <= maxY &&
            MathUtil.distance(centerX, centerY, u.posX, u.posY) < radius
        ) {
            return true;
        }
        return false;
    }
}
