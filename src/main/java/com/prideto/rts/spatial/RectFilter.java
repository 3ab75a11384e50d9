/*
 * Accepts units whose position lies in a closed rectangle, edges included.
 */
package com.prideto.rts.spatial;

import android.graphics.RectF;

public final class RectFilter extends EntityFilter {

    public float minX;
    public float maxX;
    public float minY;
    public float maxY;

    public RectF bounds = new RectF();

    /**
     * Keeps the scalar bounds and the RectF in step, since queryRadius hands bounds to queryRect
     * to choose cells while matches reads the scalars.
     */
    public void setBounds(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.bounds.set(minX, minY, maxX, maxY);
    }

    @Override
    public final boolean matches(Unit u) {
        // A unit exactly on an edge, for example posX equal to maxX, is accepted.
        if (
            minX <= u.posX && u.posX <= maxX &&
            minY <= u.posY && u.posY <= maxY
        ) {
            return true;
        }
        return false;
    }
}
