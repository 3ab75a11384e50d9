package com.prideto.rts.spatial;

import android.graphics.PointF;
import android.graphics.RectF;

import com.prideto.rts.combat.Projectile;
import com.prideto.rts.engine.SizedEntity;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.pool.EntityList;
import com.prideto.rts.spatial.actions.Action;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of every unit and building: position, team, health, collision radius, transport, and its
 * life from creation (listed in allUnits) to removal.
 */
public abstract strictfp class Unit extends SizedEntity {
	/** Every unit in play, dead wrecks included, until removed. */
	public static final EntityList allUnits = new EntityList();
	private static final HashMap<UnitType, Unit> prototypes = new HashMap<>();
	private static final ArrayList<Action> noActions = new ArrayList<>();
	/** Neighbour-grid cell, -1 when in none. */
	public int gridX = -1;
	public int gridY = -1;
	public boolean dead;
	public int deathTick;
	public Team team;
	public float health;
	public float maxHealth;
	/** Construction done, 0 to 1. */
	public float buildProgress = 1.0F;
	/** Collision radius. */
	public float radius;
	public float selectionRadius;
	/** Collision push to apply in the next update. */
	public float pushX;
	public float pushY;
	public boolean collidable = true;
	/** The transport carrying this unit, or null. */
	public Unit carrier;
	public Unit ignoreCollisionUnit;
	/** A unit not to collide with while ignoreTimer runs, such as the transport that dropped it. */
	public Unit pendingIgnoreUnit;
	public float ignoreTimer;
	/** Body heading in degrees. */
	public float dir;

	/** Where the minimap last drew the unit, and whether it shows there. */
	public int minimapX;
	public int minimapY;
	public boolean onMinimap;
	public boolean selected;
	public float damageDealt;
	public int timesKilled;

	protected Unit(boolean restored) {
		super(restored);
		allUnits.add(this);
	}

	/** A new unit of the type, in play. */
	public static Unit create(UnitType type) {
		return type.createUnitOrder();
	}

	/**
	 * A shared instance of the type for reading its stats; it is taken out of play and never
	 * updated. Null when the type's class is not in the program.
	 */
	public static Unit getPrototype(UnitType type) {
		Unit unit = prototypes.get(type);
		if (unit == null) {
			unit = create(type);
			if (unit == null) {
				return null;
			}
			unit.destroy();
			prototypes.put(type, unit);
		}
		return unit;
	}

	/** Called when the list of types changes: the shared instances of old types are dropped. */
	public static void rebuildTypeList() {
		prototypes.clear();
	}

	public abstract UnitType getType();

	/** A unit whose health has run out dies, whatever took it. */
	@Override
	public void update(float dt) {
		if (!this.dead && this.health <= 0.0F) {
			com.prideto.rts.engine.Game.getInstance().combat.kill(this);
		}
	}


	/** Whether construction is done. */
	public boolean isBuilt() {
		return this.buildProgress >= 1.0F;
	}

	public MovementType getMovementType() {
		return MovementType.LAND;
	}

	public boolean isFlying() {
		return false;
	}

	public boolean isUnderwater() {
		return false;
	}

	/** A building: what its type says. */
	public boolean isBuilding() {
		return getType() != null && getType().isBuilding();
	}

	/**
	 * Runs once when the unit's health runs out, with dead already set. Returns false when the
	 * unit leaves no wreck and is to be removed at once.
	 */
	public boolean die() {
		return false;
	}

	/** Whether the unit is in play and acting: alive and not carried. */
	public boolean isActive() {
		return !this.dead && this.carrier == null;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	/**
	 * Called when other touches this unit; true means the collision was handled here and no push
	 * follows.
	 */
	public boolean handleCollision(Unit other, float dt) {
		return false;
	}

	/** Divides the collision push over frames; 0 applies it at once. */
	public int getCollisionDivider(Unit other) {
		return 0;
	}

	/** -1 for a unit that cannot be pushed. */
	public float getMass() {
		return this.radius * this.radius;
	}

	/**
	 * How far from this unit a worker can build or repair it: the two touch, with a tile to spare,
	 * as collisions keep the worker outside the unit's radius.
	 */
	public int getInteractionRange(Unit worker) {
		return (int) (this.radius + worker.radius) + GameMap.TILE_SIZE;
	}

	public int getPrice() {
		return getType() == null ? 0 : getType().getPrice();
	}

	/** The damage this unit takes from a hit. */
	public float adjustDamage(Unit source, float damage, Projectile projectile) {
		return damage;
	}

	/** Whether weapons may aim at this unit. */
	public boolean canBeTargeted() {
		return true;
	}

	/** Hidden from enemies, for example under water. */
	public boolean isHidden() {
		return false;
	}

	public boolean canLoad(Unit unit) {
		return false;
	}

	/** Takes unit aboard if it can; true when it did. */
	public boolean load(Unit unit) {
		return false;
	}

	public boolean isTransport() {
		return false;
	}

	/**
	 * Carries out a command button's action on this unit (an order's queue kind); a production
	 * item is queued and paid for, or queued free when force is set.
	 */
	public void setBuildable(Action action, boolean force) {
	}

	/** Takes one queued item of a production button off. */
	public void removeAction(Action action, boolean check) {
	}

	/** Takes every queued item of a production button off. */
	public void clearAction(Action action) {
	}

	/** The production label of a type, with its queued count. */
	public String getLabel(UnitType type) {
		return type.getName();
	}

	/** Carries out a button's action aimed at a ground point or a unit. */
	public void applyAction(Action action, boolean queue, PointF target, Unit targetUnit) {
	}

	public boolean blocksPlacement() {
		return false;
	}

	public boolean canBuildAnything() {
		return false;
	}

	public ArrayList<Action> getActions() {
		return noActions;
	}

	public boolean isNear(float x, float y, float range) {
		float dx = x - this.posX;
		float dy = y - this.posY;
		float r = this.radius + range;
		return dx * dx + dy * dy < r * r;
	}

	public boolean intersects(RectF area) {
		return area.intersects(this.posX - this.radius, this.posY - this.radius, this.posX + this.radius, this.posY + this.radius);
	}

	public boolean containsPoint(PointF point) {
		return isNear(point.x, point.y, 0.0F);
	}

	/** The command icon of the unit, null for none. */
	public com.prideto.rts.engine.graphics.Sprite getIcon() {
		return null;
	}

	/** Whether the unit is seen: in play and on screen. */
	public boolean isVisible() {
		return !this.removed && isOnScreen();
	}

	public boolean isOnScreen() {
		return true;
	}

	/** Runs after every unit has updated. */
	public void postUpdate(float dt) {
	}

	/** Drops references to other units before removal. */
	public void cleanUp() {
	}

	/** Takes the unit out of play: out of the unit list and its neighbour-grid cell. */
	@Override
	public void destroy() {
		cleanUp();
		allUnits.remove(this);
		super.destroy();
		SpatialGrid grid = com.prideto.rts.engine.Game.getInstance().unitGrid;
		if (grid.cells != null) {
			grid.reindex(this);
		}
	}

	/** Whether own units may guard or help this unit. */
	public boolean canAssist() {
		return !this.dead;
	}

	/** Whether helper can help this unit: finish or mend it (a builder a building), or board it. */
	public boolean canAssistUnit(Unit helper) {
		return helper instanceof CombatUnit && ((CombatUnit) helper).canRepair(this) || canLoad(helper);
	}

	/** Whether the player may select the unit. */
	public boolean isSelectable() {
		return !this.dead;
	}

	/** A unit that goes and builds: one that can build something and is no building. */
	public boolean isWorker() {
		return canBuildAnything() && !isBuilding();
	}

	/** The action of a command button of the unit by id, null when it has none. */
	public Action findAction(String id) {
		for (Action action : getActions()) {
			if (action.matchesId(id)) {
				return action;
			}
		}
		return null;
	}

	/** Where units made here go; units that make units keep it. */
	public void setRallyPoint(PointF point) {
	}

	/** A hash of the unit's state that all players of a network game must agree on. */
	public int getSyncHash() {
		return ((int) this.posX * 31 + (int) this.posY) * 31 + (int) this.health;
	}

	@Override
	public void writeState(NetOutputStream out) throws IOException {
		out.writeBoolean(this.dead);
		out.writeInt(this.team == null ? -1 : this.team.index);
		out.writeFloat(this.health);
		out.writeFloat(this.maxHealth);
		out.writeFloat(this.buildProgress);
		out.writeEntity(this.carrier);
		super.writeState(out);
	}

	@Override
	public void readState(DataReader in) throws IOException {
		this.dead = in.readBoolean();
		this.team = Team.getTeam(in.readInt());
		this.health = in.readFloat();
		this.maxHealth = in.readFloat();
		this.buildProgress = in.readFloat();
		this.carrier = in.readUnit();
		super.readState(in);
	}
}
