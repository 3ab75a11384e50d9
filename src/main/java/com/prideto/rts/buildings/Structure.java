/*
 * Base for buildings that hand production, the build queue and the rally point to a
 * TurretController created for each instance. Queue queries, action changes and finished items are
 * forwarded to it. update runs it only while the building is built and alive, and cleanUp and
 * destroy cancel its queue before the inherited teardown. Its state is serialized ahead of the
 * inherited unit state.
 */
package com.prideto.rts.buildings;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.engine.Game;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.actions.Action;

import java.io.IOException;

public abstract strictfp class Structure extends BuildingUnit implements BuildingCallbacks {
	/**
	 * Set by a field initializer, so createBehavior runs during construction, before subclass
	 * fields are initialized; overrides must not depend on those fields.
	 */
	TurretController behavior = createBehavior();

	Rect hitRect = new Rect();
	Rect drawRect = new Rect();

	public Structure(boolean loading) {
		super(loading);
	}

	@Override
	public void writeState(NetOutputStream out) throws IOException {
		// readState reads the behavior first as well; subclasses write their own fields before
		// calling this.
		behavior.writeTo(out);
		super.writeState(out);
	}

	@Override
	public void readState(DataReader in) throws IOException {
		behavior.readFrom(in);
		super.readState(in);
	}

	/** The id of the next upgrade of this building, "-1" for none. */
	public String getUpgradeKey() {
		return "-1";
	}

	/** The tier of the building, which picks its build list. */
	public int getTechLevel() {
		return 1;
	}

	public TurretController createBehavior() {
		return new TurretController(this);
	}

	@Override
	public void onQueueItemDone(SavedState savedState) {
		// By default the finished unit is spawned at this building's radius; Extractor and
		// Fabricator replace this to apply upgrades instead.
		behavior.spawnUnit(savedState, radius, false);
	}

	public int countQueued(boolean includeUnfinished) {
		return behavior.countQueued("-1", includeUnfinished, true);
	}

	@Override
	public final int findSlot(String targetName, boolean includeUnfinished) {
		return behavior.findSlot(targetName, includeUnfinished);
	}

	@Override
	public int getCostFor(UnitType blueprint) {
		return behavior.getCostFor(blueprint);
	}

	@Override
	public boolean isBuildable() {
		// The building counts as buildable only while the controller is idle.
		return behavior.isIdle();
	}

	public void setRallyPoint(PointF pos) {
		behavior.rallyPoint = pos;
	}

	@Override
	public float getSightRange() {
		return isBuilt() && !behavior.isIdle() ? behavior.progress : super.getSightRange();
	}

	@Override
	public String getLabel(UnitType blueprint) {
		return behavior.getLabel(blueprint);
	}

	@Override
	public void setBuildable(Action a, boolean force) {
		behavior.addAction(a, force);
	}

	@Override
	public void removeAction(Action a, boolean check) {
		behavior.removeAction(a, check);
	}

	@Override
	public void clearAction(Action a) {
		behavior.clearAction(a);
	}

	@Override
	public void update(float tickTime) {
		super.update(tickTime);
		// Production advances only for finished, living buildings.
		if (isBuilt() && !dead) {
			behavior.update(tickTime);
		}
	}

	@Override
	public void cleanUp() {
		// The queue is cancelled before the inherited teardown runs.
		behavior.cancelAll();
		super.cleanUp();
	}

	@Override
	public void destroy() {
		behavior.cancelAll();
		super.destroy();
	}

	@Override
	public boolean hasWeapons() {
		return false;
	}

	@Override
	public void fireAt(Unit target, int turret) {
		throw new RuntimeException("Unit cannot shoot");
	}

	@Override
	public float getMaxRange() {
		return 0;
	}

	@Override
	public float getShootDelay(int turret) {
		return 0;
	}

	@Override
	public float getTurretTurnSpeed(int turret) {
		return 0;
	}

	@Override
	public void drawOverlay(float offsetZ) {
		// line to the rally point, only for the local player's selected buildings
		if (selected && behavior.rallyPoint != null) {
			Game game = Game.getInstance();
			if (team == game.localTeam) {
				// Casting to int snaps both ends to whole pixels after the camera offset is
				// subtracted.
				float x = (int) (posX - game.cameraX);
				float y = (int) (posY - game.cameraY);
				float tx = (int) (behavior.rallyPoint.x - game.cameraX);
				float ty = (int) (behavior.rallyPoint.y - game.cameraY);
				game.renderer.drawLine(x, y, tx, ty, selectionPaint);
			}
		}
		super.drawOverlay(offsetZ);
	}

	/**
	 * Shared by every structure: opaque green, 1.5 wide, anti-aliased.
	 */
	static public final Paint selectionPaint = new Paint();
	static {
		selectionPaint.setARGB(255, 0, 255, 0);
		selectionPaint.setStrokeWidth(1.5f);
		selectionPaint.setAntiAlias(true);
	}

}
