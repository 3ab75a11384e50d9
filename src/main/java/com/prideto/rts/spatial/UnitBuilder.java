package com.prideto.rts.spatial;

import android.graphics.PointF;

/** A unit with arms that build and repair. */
public interface UnitBuilder {
	/** Where the arms start. */
	PointF[] getArmPoints();

	/** Where the arms reach. */
	PointF[] getArmTargets();
}
