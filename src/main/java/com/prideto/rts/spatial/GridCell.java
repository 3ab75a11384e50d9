/*
 * One bucket of the spatial grid, holding the units whose position maps to it; add and remove only
 * forward to its EntityList.
 */
package com.prideto.rts.spatial;

import com.prideto.rts.pool.EntityList;

public class GridCell {

    final SpatialGrid owner;
    public EntityList units;

    public GridCell(SpatialGrid owner) {
        this.owner = owner;
        this.units = new EntityList();
    }

    public void add(Unit unit) {
        units.add(unit);
    }

    public void remove(Unit unit) {
        units.remove(unit);
    }

}
