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

    /**
     * The cheap box test runs before the distance test. The distance must be strictly below
     * radius, so a unit exactly at radius is rejected.
     */
    @Override
    public final boolean matches(Unit u) {
        if(
            minX <= u.x && u.x <= maxX &&
            minY <= u.y && u.y <= maxY &&
            MathUtil.distance(centerX, centerY, u.x, u.y) < radius
        ) {
            return true;
        }
        return false;
    }
}
