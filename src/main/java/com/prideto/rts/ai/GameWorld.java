package com.prideto.rts.ai;

import android.graphics.PointF;

import com.prideto.rts.buildings.BuildingCallbacks;
import com.prideto.rts.buildings.BuildingUnit;
import com.prideto.rts.engine.CommandBatch;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.game.map.MapTile;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Combatant;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.ActionCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * The computer player of one team. Each frame it keeps its bases up to date, spends the team's
 * credits on buildings (placed by its builders at a spot found around a base) and on units (queued
 * at its factories, chosen by its unit filters and scores), gathers its units into attack waves,
 * reserves of units waiting for transport and a transporter group, and updates every group. Its
 * orders go through the command batches of the game, as a player's do.
 */
public class GameWorld {
	/** Units that wait in a reserve before the ferry takes them. */
	static final float RESERVE_RANGE = 60.0F;

	public final Team team;
	/** Serials handed out; the first entity gets 1. */
	int entityCount;
	/** The groups and bases in the order they are updated. */
	final ArrayList<Entity> entityQueue = new ArrayList<>();
	/** The same entities, looked up by serial and kind. */
	final ArrayList<Entity> entityList = new ArrayList<>();
	/** The weights of the filters by which unit types are scored; a negative weight rules out. */
	final ArrayList<UnitFilter> filters = new ArrayList<>();
	final HashMap<UnitFilter, Float> filterWeights = new HashMap<>();
	Base mainBase;
	int waveCount;
	float thinkTimer;
	float groupTimer;
	/** Reachability of the tiles for each movement type: tiles with one label reach each other. */
	private final HashMap<MovementType, int[][]> regions = new HashMap<>();
	private GameMap regionMap;

	public GameWorld(Team team) {
		this.team = team;
		addFilter(new GroundUnitFilter(this, this, "ground"), 1.0F);
		addFilter(new AirborneUnitFilter(this, this, "airborne"), 0.8F);
		addFilter(new TransportableUnitFilter(this, this, "transportable"), 0.2F);
		addFilter(new DeadUnitFilter(this, this, "dead"), -10.0F);
		addFilter(new ReadyUnitFilter(this, this, "ready"), -10.0F);
	}

	private void addFilter(UnitFilter filter, float weight) {
		this.filters.add(filter);
		this.filterWeights.put(filter, weight);
	}

	/** One frame: bases, spending, groups every so often; the groups every frame. */
	public void update(float dt) {
		this.thinkTimer = MathUtil.countDown(this.thinkTimer, dt);
		if (this.thinkTimer == 0.0F) {
			this.thinkTimer = 60.0F;
			updateBases();
			UnitType wanted = planBuilding();
			queueUnits(wanted == null ? 0 : wanted.getPrice());
		}
		this.groupTimer = MathUtil.countDown(this.groupTimer, dt);
		if (this.groupTimer == 0.0F) {
			this.groupTimer = 100.0F;
			formGroups();
		}
		for (Entity entity : this.entityQueue.toArray(new Entity[0])) {
			if (!entity.removed && entity instanceof UnitGroup) {
				((UnitGroup) entity).update(dt);
			}
		}
	}

	// ---- bases

	/** Makes the main base around the team's first building; sets each base's phase and whether enemies contest it. */
	void updateBases() {
		if (this.mainBase == null || this.mainBase.removed) {
			Unit home = null;
			for (Unit unit : Unit.allUnits) {
				if (unit.team == this.team && !unit.dead && (home == null || unit.isBuilding() && !home.isBuilding())) {
					home = unit;
				}
			}
			if (home == null) {
				return;
			}
			this.mainBase = new Base(this);
			this.mainBase.posX = home.posX;
			this.mainBase.posY = home.posY;
			this.mainBase.range = 220.0F;
		}
		for (Entity entity : this.entityList.toArray(new Entity[0])) {
			if (entity instanceof Base) {
				Base base = (Base) entity;
				base.contested = false;
				boolean built = false;
				boolean manned = false;
				for (Unit unit : Unit.allUnits) {
					if (unit.dead || !base.isNear(unit)) {
						continue;
					}
					if (this.team.isEnemy(unit.team) && unit.canBeTargeted()) {
						base.contested = true;
					} else if (unit.team == this.team) {
						built |= unit.isBuilding() && unit.buildProgress >= 1.0F;
						manned = true;
					}
				}
				base.phase = built ? SpawnPhase.Active : manned ? SpawnPhase.Prepare : SpawnPhase.Pre;
			}
		}
	}

	/** A free pool tile (world centre) within the base, or null. */
	PointF findPool(Base base) {
		Game game = Game.getInstance();
		for (int x = 0; x < game.map.tilesWide; x++) {
			for (int y = 0; y < game.map.tilesHigh; y++) {
				MapTile tile = game.map.getTile(x, y);
				float px = x * GameMap.TILE_SIZE + 10.0F;
				float py = y * GameMap.TILE_SIZE + 10.0F;
				if (tile.hasOre && base.containsPoint(px, py) && BuildingUnit.placeAt(UnitType2.extractor, px, py)) {
					return new PointF(px, py);
				}
			}
		}
		return null;
	}

	// ---- spending

	/**
	 * Picks the building the team wants next and, when a builder is free and the credits are there,
	 * sends it to build one at a spot around a base. Returns the wanted type, whose price the unit
	 * queues leave over, or null.
	 */
	UnitType planBuilding() {
		if (this.mainBase == null) {
			return null;
		}
		CombatUnit builder = null;
		int factories = 0;
		for (Unit unit : Unit.allUnits) {
			if (unit.team != this.team || unit.dead || !(unit instanceof CombatUnit)) {
				continue;
			}
			CombatUnit cu = (CombatUnit) unit;
			if (cu.isWorker()) {
				if (!cu.isIdle()) {
					// a builder already at work: one building at a time
					return null;
				}
				builder = cu;
			} else if (isFactory(cu)) {
				factories++;
			}
		}
		Base base = this.mainBase;
		PointF pool = null;
		UnitType wanted = null;
		if (factories == 0) {
			wanted = UnitType2.landFactory;
		} else {
			for (Entity entity : this.entityList) {
				if (entity instanceof Base && !((Base) entity).contested && (pool = findPool((Base) entity)) != null) {
					base = (Base) entity;
					wanted = UnitType2.extractor;
					break;
				}
			}
			if (wanted == null && this.team.getUsedSupply() > this.team.getSupplyCap() - 6) {
				wanted = UnitType2.supplyDepot;
			} else if (wanted == null && factories < 3 && this.team.credits > 1500 * factories) {
				wanted = UnitType2.landFactory;
			} else if (wanted == null && this.team.credits > 1200) {
				wanted = UnitType2.turret;
			}
		}
		if (wanted != null && prototype(wanted) == null) {
			// not in the program
			return null;
		}
		if (wanted == null || builder == null || !builder.canBuild(wanted) || wanted.isLocked()
				|| this.team.credits < wanted.getPrice()) {
			return wanted;
		}
		PointF spot = pool != null ? pool : base.findBuildSpot(wanted);
		if (spot != null) {
			CommandBatch batch = Game.getInstance().commandBatches.createBatch(this.team);
			batch.addUnit(builder);
			batch.setBuild(spot.x, spot.y, wanted);
		}
		return wanted;
	}

	/** A building that makes fighting units (not only builders). */
	boolean isFactory(CombatUnit unit) {
		if (!(unit instanceof BuildingCallbacks)) {
			return false;
		}
		for (Object item : unit.getActions()) {
			Action action = (Action) item;
			if (action.getCategory() == ActionCategory.queueUnit) {
				CombatUnit made = prototype(action.getUnit());
				if (made != null && !made.isWorker()) {
					return true;
				}
			}
		}
		return false;
	}

	/** The shared instance of a type, as the team would have it; null when its class is not in the program. */
	CombatUnit prototype(UnitType type) {
		CombatUnit prototype = (CombatUnit) Unit.getPrototype(type);
		if (prototype != null) {
			// what a unit offers may hang on its team's tech level
			prototype.team = this.team;
		}
		return prototype;
	}

	/**
	 * Queues one unit at each finished factory with an empty queue, keeping reserve credits for
	 * the wanted building: the type with the best score of the filters that accept it. Builders
	 * are made while the team has fewer than two, transporters while units wait for transport.
	 */
	void queueUnits(int reserve) {
		int builders = 0;
		int transporters = 0;
		for (Unit unit : Unit.allUnits) {
			if (unit.team == this.team && !unit.dead && unit instanceof CombatUnit) {
				builders += ((CombatUnit) unit).isWorker() ? 1 : 0;
				transporters += isTransporterUnit((CombatUnit) unit) ? 1 : 0;
			}
		}
		boolean needTransport = transporters < 2 && hasStuckUnits();
		for (Unit unit : Unit.allUnits.toArray()) {
			if (unit.team != this.team || unit.dead || unit.buildProgress < 1.0F || !(unit instanceof CombatUnit)
					|| !isFactory((CombatUnit) unit)) {
				continue;
			}
			CombatUnit factory = (CombatUnit) unit;
			ScoredTarget best = null;
			Action bestAction = null;
			Action upgrade = null;
			int queued = 0;
			for (Object item : factory.getActions()) {
				Action action = (Action) item;
				if (action.getCategory() == ActionCategory.upgrade && action.isAvailable() && action.isEnabled(factory)) {
					upgrade = action;
				}
				if (action.getCategory() != ActionCategory.queueUnit) {
					continue;
				}
				queued += action.getQuantity(factory, false);
				UnitType type = action.getUnit();
				if (!action.isAvailable() || !action.isEnabled(factory) || this.team.credits - reserve < action.getCost()
						|| this.team.getUsedSupply() >= this.team.getSupplyCap()) {
					continue;
				}
				ScoredTarget scored = score(type, builders < 2, needTransport);
				if (scored != null && (best == null || scored.score > best.score)) {
					best = scored;
					bestAction = action;
				}
			}
			if (queued > 0) {
				continue;
			}
			CommandBatch batch = Game.getInstance().commandBatches.createBatch(this.team);
			batch.addUnit(factory);
			if (needTransport && (best == null || !isTransporterUnit(prototype(best.tile)))
					&& upgrade != null && this.team.credits - reserve >= upgrade.getCost()) {
				batch.setAction(upgrade.getId());
			} else if (best != null) {
				batch.setAction(bestAction.getId());
				if (isTransporterUnit(prototype(best.tile))) {
					needTransport = false;
				}
			}
		}
	}

	/** The type's score: the weights of the filters that accept it, varied a little; null when ruled out. */
	ScoredTarget score(UnitType type, boolean wantBuilder, boolean wantTransport) {
		CombatUnit prototype = prototype(type);
		if (prototype == null || prototype.isBuilding()) {
			return null;
		}
		if (prototype.isWorker() || isTransporterUnit(prototype)) {
			boolean wanted = prototype.isWorker() ? wantBuilder : wantTransport;
			return wanted ? new ScoredTarget(null, type, 100.0F) : null;
		}
		UnitFilter bestFilter = null;
		float score = 0.0F;
		for (UnitFilter filter : this.filters) {
			if (filter.accepts(type)) {
				float weight = this.filterWeights.get(filter);
				score += weight;
				if (bestFilter == null || weight > this.filterWeights.get(bestFilter)) {
					bestFilter = filter;
				}
			}
		}
		if (score <= 0.0F) {
			return null;
		}
		return new ScoredTarget(bestFilter, type, score * MathUtil.randomFloat(0.6F, 1.4F));
	}

	boolean hasStuckUnits() {
		for (Entity entity : this.entityList) {
			if (entity instanceof UnitGroup && !(entity instanceof TransporterGroup) && ((UnitGroup) entity).stuckUnits.size() > 0) {
				return true;
			}
		}
		return false;
	}

	// ---- groups

	/**
	 * Starts an attack wave when none is gathering, puts free units that cannot reach the enemy
	 * into a reserve near it, and starts a transporter group when the team has transporters.
	 */
	void formGroups() {
		boolean gathering = false;
		boolean ferry = false;
		ReserveGroup reserve = null;
		for (Entity entity : this.entityList) {
			gathering |= entity instanceof AttackWave && !((AttackWave) entity).deploying;
			ferry |= entity instanceof TransporterGroup;
			if (entity instanceof ReserveGroup) {
				reserve = (ReserveGroup) entity;
			}
		}
		if (!gathering) {
			AttackWave wave = new AttackWave(this);
			wave.waveNumber = ++this.waveCount;
			wave.requiredSize = Math.min(2 + this.waveCount, 10);
			wave.pickRallyPoint();
		}
		Unit target = findTargetUnit();
		if (target != null) {
			for (Unit unit : Unit.allUnits.toArray()) {
				if (unit.team != this.team || !(unit instanceof CombatUnit)) {
					continue;
				}
				CombatUnit cu = (CombatUnit) unit;
				if (cu.group instanceof ReserveGroup && cu.isIdle() && cu.carrier == null && !cu.group.stuckUnits.contains(cu)
						&& !isReachable(cu, cu.group.posX, cu.group.posY)) {
					// put down on the wrong shore: it waits for the ferry again
					((ReserveGroup) cu.group).addToReserve(cu);
				} else if (cu.group == null && cu.isIdle() && isAvailable(cu) && !isReachable(cu, target.posX, target.posY)) {
					if (reserve == null) {
						PointF drop = findLandingPoint(target, cu.getMovementType());
						if (drop == null) {
							break;
						}
						reserve = new ReserveGroup(this);
						reserve.posX = drop.x;
						reserve.posY = drop.y;
						reserve.range = RESERVE_RANGE;
					}
					reserve.addToReserve(cu);
				}
			}
		}
		if (!ferry) {
			for (Unit unit : Unit.allUnits) {
				if (unit.team == this.team && unit instanceof CombatUnit && isTransporterUnit((CombatUnit) unit)) {
					TransporterGroup group = new TransporterGroup(this);
					group.minUnits = 2;
					group.targetSize = 2;
					group.maxSize = 4;
					group.ready = true;
					group.resetToBase();
					break;
				}
			}
		}
	}

	/**
	 * A point from which a unit of the movement type reaches the target, on the side nearest to the
	 * team's base, where a transport may drop it; null when none is found.
	 */
	PointF findLandingPoint(Unit target, MovementType type) {
		PointF home = getFallbackPoint();
		PointF best = null;
		float bestDistance = Float.MAX_VALUE;
		for (int i = 0; i < 40; i++) {
			float angle = MathUtil.randomFloat(0.0F, 360.0F);
			float distance = MathUtil.randomFloat(40.0F, 400.0F);
			float x = target.posX + MathUtil.cos(angle) * distance;
			float y = target.posY + MathUtil.sin(angle) * distance;
			float toHome = MathUtil.distanceSq(x, y, home.x, home.y);
			if (toHome < bestDistance && isPathClear(x, y, target.posX, target.posY, type)) {
				best = new PointF(x, y);
				bestDistance = toHome;
			}
		}
		return best;
	}

	// ---- what the groups ask

	/** A unit free for the computer's groups: alive, not carried, armed and moving, no builder or transporter. */
	public boolean isAvailable(CombatUnit unit) {
		return !unit.dead && unit.carrier == null && !unit.isBuilding() && unit.canMove() && unit.hasWeapons()
				&& !unit.isWorker() && !isTransporterUnit(unit);
	}

	/** A unit that carries others. */
	public boolean isTransporterUnit(CombatUnit unit) {
		return unit instanceof Combatant && ((Combatant) unit).getCargoCapacity() > 0;
	}

	/** Whether the unit can get to the point by its own movement. */
	public boolean isReachable(CombatUnit unit, float x, float y) {
		return isPathClear(unit.posX, unit.posY, x, y, unit.getMovementType());
	}

	/** Whether a unit of the movement type could go between the two points; buildings are not counted. */
	public boolean isPathClear(float x1, float y1, float x2, float y2, MovementType type) {
		int from = regionAt(x1, y1, type);
		return from != 0 && from == regionAt(x2, y2, type);
	}

	/** The region label of a point's tile, or of a passable neighbour when it stands on the edge; 0 for none. */
	private int regionAt(float x, float y, MovementType type) {
		Game game = Game.getInstance();
		if (this.regionMap != game.map) {
			this.regionMap = game.map;
			this.regions.clear();
		}
		int[][] labels = this.regions.get(type);
		if (labels == null) {
			labels = labelRegions(game, type);
			this.regions.put(type, labels);
		}
		game.map.worldToTile(x, y);
		int tx = game.map.resultX;
		int ty = game.map.resultY;
		for (int r = 0; r <= 1; r++) {
			for (int dx = -r; dx <= r; dx++) {
				for (int dy = -r; dy <= r; dy++) {
					if (game.map.isInBounds(tx + dx, ty + dy) && labels[tx + dx][ty + dy] != 0) {
						return labels[tx + dx][ty + dy];
					}
				}
			}
		}
		return 0;
	}

	private static int[][] labelRegions(Game game, MovementType type) {
		int width = game.map.tilesWide;
		int height = game.map.tilesHigh;
		int[][] labels = new int[width][height];
		int next = 0;
		ArrayDeque<int[]> open = new ArrayDeque<>();
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (labels[x][y] != 0 || game.pathGrid.isImpassable(type, x, y)) {
					continue;
				}
				labels[x][y] = ++next;
				open.add(new int[] {x, y});
				while (!open.isEmpty()) {
					int[] tile = open.poll();
					for (int dx = -1; dx <= 1; dx++) {
						for (int dy = -1; dy <= 1; dy++) {
							int nx = tile[0] + dx;
							int ny = tile[1] + dy;
							// no cutting of a blocked corner, as the path finder
							if (game.map.isInBounds(nx, ny) && labels[nx][ny] == 0 && !game.pathGrid.isImpassable(type, nx, ny)
									&& !game.pathGrid.isImpassable(type, tile[0] + dx, tile[1])
									&& !game.pathGrid.isImpassable(type, tile[0], tile[1] + dy)) {
								labels[nx][ny] = next;
								open.add(new int[] {nx, ny});
							}
						}
					}
				}
			}
		}
		return labels;
	}

	/**
	 * The enemy to attack: one inside a base of the team first, then the enemy building nearest to
	 * the main base, then the nearest enemy unit; null when no enemy is left.
	 */
	public Unit findTargetUnit() {
		PointF home = getFallbackPoint();
		Unit intruder = null;
		Unit building = null;
		Unit other = null;
		for (Unit unit : Unit.allUnits) {
			if (unit.dead || unit.carrier != null || !this.team.isEnemy(unit.team) || !unit.canBeTargeted()) {
				continue;
			}
			for (Entity entity : this.entityList) {
				if (entity instanceof Base && ((Base) entity).isNear(unit)) {
					intruder = unit;
				}
			}
			if (unit.isBuilding()) {
				building = nearer(building, unit, home);
			} else {
				other = nearer(other, unit, home);
			}
		}
		return intruder != null ? intruder : building != null ? building : other;
	}

	private static Unit nearer(Unit best, Unit unit, PointF home) {
		return best == null || MathUtil.distanceSq(unit.posX, unit.posY, home.x, home.y)
				< MathUtil.distanceSq(best.posX, best.posY, home.x, home.y) ? unit : best;
	}

	/** A random point of the map, on open land when one of 20 tries finds it. */
	public PointF randomMapPoint() {
		Game game = Game.getInstance();
		PointF point = new PointF();
		for (int i = 0; i < 20; i++) {
			point.set(MathUtil.randomFloat(0.0F, game.map.tilesWide * GameMap.TILE_SIZE),
					MathUtil.randomFloat(0.0F, game.map.tilesHigh * GameMap.TILE_SIZE));
			if (!ShadowRenderer.isBlocked(point.x, point.y, MovementType.LAND)) {
				break;
			}
		}
		return point;
	}

	/** Home when no base will do: the main base, else the middle of the map. */
	public PointF getFallbackPoint() {
		if (this.mainBase != null) {
			return new PointF(this.mainBase.posX, this.mainBase.posY);
		}
		Game game = Game.getInstance();
		return new PointF(game.map.tilesWide * GameMap.TILE_SIZE / 2.0F, game.map.tilesHigh * GameMap.TILE_SIZE / 2.0F);
	}

	/**
	 * Writes the player for a saved game: its counters and timers, then what each of its groups
	 * and bases is, with its serial, so that references among them resolve, then each one's state.
	 */
	public void writeTo(NetOutputStream out) throws IOException {
		out.writeInt(this.entityCount);
		out.writeInt(this.waveCount);
		out.writeFloat(this.thinkTimer);
		out.writeFloat(this.groupTimer);
		out.writeInt(getEntityId(this.mainBase));
		out.writeInt(this.entityQueue.size());
		for (Entity entity : this.entityQueue) {
			out.writeUTF(entity.getClass().getName());
			out.writeInt(entity.serial);
		}
		for (Entity entity : this.entityQueue) {
			entity.handle(out);
		}
	}

	/** Reads what writeTo wrote into this new player. */
	public void readFrom(DataReader in) throws IOException {
		int count = in.readInt();
		this.waveCount = in.readInt();
		this.thinkTimer = in.readFloat();
		this.groupTimer = in.readFloat();
		int mainBaseId = in.readInt();
		Entity[] entities = new Entity[in.readInt()];
		for (int i = 0; i < entities.length; i++) {
			String name = in.readUTF();
			try {
				entities[i] = (Entity) Class.forName(name).getConstructor(GameWorld.class).newInstance(this);
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new IOException("Unknown computer group " + name, e);
			}
			entities[i].serial = in.readInt();
		}
		for (Entity entity : entities) {
			entity.readState(in);
		}
		this.entityCount = count;
		this.mainBase = (Base) getEntityById(mainBaseId);
	}

	/** The serial that saves an entity reference; -1 for none. */
	public int getEntityId(Entity entity) {
		return entity == null ? -1 : entity.serial;
	}

	/** The entity of a serial, or null. */
	public Entity getEntityById(int serial) {
		for (Entity entity : this.entityList) {
			if (entity.serial == serial) {
				return entity;
			}
		}
		return null;
	}
}
