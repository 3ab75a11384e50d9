/*
 * AI group of transport units that looks for other groups' stuck units and ferries them. Each
 * update recruits idle transports and keeps them gathered near a base until it picks a target
 * group with stuck units. It then moves to a stuck unit it can load and issues load orders; if
 * none can be loaded it switches to carrying cargo toward the target group and ordering unloads.
 * Cooldown fields throttle the searching, moving and ordering, and reset sends the group back to a
 * base point. Its state is serialized with a version byte so older data supplies only the fields
 * it contains.
 */
package com.prideto.rts.ai;

import android.graphics.PointF;

import com.prideto.rts.engine.CommandBatch;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.spatial.Combatant;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.MovementType;
import com.prideto.rts.spatial.Unit;

import java.io.IOException;
import java.util.ArrayList;

public class TransporterGroup extends UnitGroup {
	boolean ready;
	int targetSize;
	int maxSize;
	int minUnits;

	/**
	 * Countdown timers in gameSpeed units; update restores each one to its period when it reaches
	 * zero.
	 */
	float spawnTimer = 100;
	float baseTimer = 4000;
	float findTargetTimer = 100;
	Base base;

	UnitGroup targetGroup;

	CombatUnit targetUnit;
	boolean movingToPoint;
	float targetX, targetY;

	float waitTime = 0;
	float idleTime;
	boolean enemyNearby = false;

	/**
	 * Reloaded by update to 300, 400 and 80 or 100, and zeroed by reset so the next update acts at
	 * once.
	 */
	float searchCooldown, moveCooldown, actionCooldown;

	public TransporterGroup(GameWorld w) {
		super(w);
	}

	@Override
	public void handle(NetOutputStream o) throws IOException {
		o.writeBoolean(ready);
		o.writeInt(minUnits);
		o.writeInt(maxSize);
		// The count precedes the units so readState knows how many entries to read.
		o.writeInt(units.size());
		for (CombatUnit u : units) {
			o.writeEntity(u);
		}
		// v1, 2
		o.writeByte(5);
		o.writeInt(world.getEntityId(targetGroup));
		o.writeBoolean(movingToPoint);
		// v3
		o.writeEntity(targetUnit);
		// v4
		o.writeFloat(waitTime);
		o.writeBoolean(enemyNearby);
		// v5
		o.writeFloat(targetX);
		o.writeFloat(targetY);
		// Entity fields are written last, so readState must also call super last.
		super.handle(o);
	}

	@Override
	public void readState(DataReader i) throws IOException {
		ready = i.readBoolean();
		minUnits = i.readInt();
		maxSize = i.readInt();
		// Current members are dropped first; stored units that are null or not transporter units
		// are skipped, so the group can end up smaller than the saved count.
		clearUnits();
		int numUnits = i.readInt();
		for (int x = 0; x < numUnits; x++) {
			CombatUnit u = i.readUnit();
			if (u != null) {
				if (!world.isTransporterUnit(u)) {
					Game.debug("TransporterGroup:readIn: Unit is not transporterUnit");
				} else {
					addUnit(u);
				}
			}
		}
		// Later fields are read only when the stored version is high enough, and their order must
		// match handle.
		byte version = i.readByte();
		if (version >= 1) {
			targetGroup = (UnitGroup) world.getEntityById(i.readInt());
		}
		if (version >= 2) {
			movingToPoint = i.readBoolean();
		}
		// v3
		if (version >= 3) {
			targetUnit = i.readUnit();
		}
		// v4
		if (version >= 4) {
			waitTime = i.readFloat();
			enemyNearby = i.readBoolean();
		}
		// v5
		if (version >= 5) {
			targetX = i.readFloat();
			targetY = i.readFloat();
		}
		super.readState(i);
	}

	public void recruitUnits() {
		// Takes only living, idle, ungrouped transporter units of this team, and adds none once
		// the group reaches minUnits.
		for (Unit u : Unit.allUnits) {
			if (!u.dead && u.team == world.team && minUnits > units.size()) {
				if (u instanceof CombatUnit) {
					CombatUnit cu = (CombatUnit) u;
					if (cu.isIdle() && cu.group == null && world.isTransporterUnit(cu)) {
						addUnit(cu);
					}
				}
			}
		}
	}

	public boolean hasTarget() {
		if (targetGroup == null) {
			return false;
		}
		return true;
	}

	@Override
	public void update(float gameSpeed) {
		Game g = Game.getInstance();

		idleTime += gameSpeed;

		// idleTime only grows here and later removes an empty group once it passes 1500.
		removeDeadUnits();
		int size = units.size();

		searchCooldown = MathUtil.countDown(searchCooldown, gameSpeed);
		moveCooldown = MathUtil.countDown(moveCooldown, gameSpeed);
		actionCooldown = MathUtil.countDown(actionCooldown, gameSpeed);

		// Recruiting runs at most once per 300 of cooldown and only while the group has no target,
		// is not delivering and is under minUnits.
		if (!hasTarget() && !movingToPoint && minUnits > units.size()) {
			if (searchCooldown == 0) {
				searchCooldown = 300;
				recruitUnits();
			}
		}

		// With no target the group gathers at posX, posY; with a target, or with no units, this
		// block is skipped.
		if (hasTarget() || units.size() == 0) {
			// has target or empty group
		} else {
			if (!hasTarget()) {
				// Every 4000 the gathering point moves to a new random point of the base.
				baseTimer = MathUtil.countDown(baseTimer, gameSpeed);
				if (baseTimer == 0) {
					baseTimer = 4000;
					if (base != null) {
						PointF p = base.randomPoint();
						posX = p.x;
						posY = p.y;
					}
				}
			}
			if (moveCooldown == 0) {
				moveCooldown = 400;
				CommandBatch mb = g.commandBatches.createBatch(world.team);
				for (CombatUnit u : units) {
					// A transport more than 170 away and not already moving is sent back; one that
					// is close or moving but carries cargo is told to unload with its own unload
					// command.
					boolean shouldMove = distanceTo(u) > 170 * 170;
					shouldMove = shouldMove && !u.isMoving();
					if (shouldMove) {
						mb.addUnit(u);
					} else if (((Combatant) u).getCargoCount() != 0) {
						String oldOrder = ((Combatant) u).getUnloadCommand();
						CommandBatch b = g.commandBatches.createBatch(world.team);
						b.addUnit(u);
						b.setAction(oldOrder);
					}
				}
				mb.setMove(posX, posY);
			}
			if (targetGroup == null) {
				findTargetTimer = MathUtil.countDown(findTargetTimer, gameSpeed);
				if (findTargetTimer == 0) {
					findTargetTimer = 100;
					// With 80% chance only reserve groups are searched first; if that finds none,
					// or the roll fails, every eligible group is searched.
					if (MathUtil.randomInt(0, 100) < 80) {
						// search for reserve groups first, 80%
						findTargetGroup(gameSpeed, true);
					}
					if (targetGroup == null) {
						findTargetGroup(gameSpeed, false);
					}
				}
			}
		}

		if (targetGroup != null && targetGroup.removed) {
			// target group removed
			targetGroup = null;
		}

		if (!movingToPoint) {
			if (targetGroup != null) {
				ArrayList<CombatUnit> stuck = targetGroup.stuckUnits;
				// A dead target, or one already picked up by a carrier, is taken off the stuck
				// list so it is not chosen again.
				if (targetUnit != null && (targetUnit.dead || targetUnit.carrier != null)) {
					stuck.remove(targetUnit);
					targetUnit = null;
				}

				// is targetUnit still alive and eligible?
				if (targetUnit == null) {
					// find new target
					for (CombatUnit loopUnit : stuck) {
						// The break leaves only the transport loop, so the scan continues and the
						// last eligible stuck unit in the list becomes the target.
						if (loopUnit.carrier == null) {
							// is there a transport able to carry it?
							for (CombatUnit trans : units) {
								if (trans.canLoad(loopUnit)) {
									targetUnit = loopUnit;
									break;
								}
							}
						}
					}
					if (targetUnit == null) {
						// nothing found, move to get close instead
						movingToPoint = true;
						// Zeroing both cooldowns lets the delivery branch issue its move and
						// arrival check on the next update instead of waiting up to 400.
						moveCooldown = 0;
						actionCooldown = 0;
						targetX = targetGroup.posX;
						targetY = targetGroup.posY;
					}
				}

				if (targetUnit != null) {
					if (moveCooldown == 0) {
						moveCooldown = 400;
						CommandBatch mb = g.commandBatches.createBatch(world.team);
						for (CombatUnit u : units) {
							mb.addUnit(u);
						}
						mb.setMove(targetUnit.posX, targetUnit.posY);
					}

					// are we close to pickup?
					if (actionCooldown == 0) {
						// if so, issue transport order
						actionCooldown = 80;
						// Every stuck unit is checked, not only the target; the first transport
						// that can load it and is within 80 gets the load order.
						for (CombatUnit loopUnit : stuck) {
							for (CombatUnit trans : units) {
								if (trans.canLoad(loopUnit)) {
									// is within pickup range?
									if (MathUtil.distanceSq(trans.posX, trans.posY, loopUnit.posX, loopUnit.posY) < 80 * 80) {
										CommandBatch b = g.commandBatches.createBatch(world.team);
										// add target
										b.addUnit(loopUnit);
										// add transport
										b.loadInto(trans);
										break;
									}
								}
							}
						}
					}
				}
			}
		} else {
			// is moving to specific point
			if (targetGroup != null) {
				if (moveCooldown == 0) {
					moveCooldown = 400;
					float x, y;
					// Jitter of up to 40 around the target group, widened by up to 300 more per
					// axis after 600 of waiting and again after 1200; at 1300 each axis can drift
					// up to 640.
					x = targetGroup.posX + MathUtil.randomFloat(-40, 40);
					y = targetGroup.posY + MathUtil.randomFloat(-40, 40);
					if (waitTime > 10 * 60) {
						x += MathUtil.randomFloat(-300, 300);
						y += MathUtil.randomFloat(-300, 300);
					}
					if (waitTime > 20 * 60) {
						x += MathUtil.randomFloat(-300, 300);
						y += MathUtil.randomFloat(-300, 300);
					}
					// Up to three more jitters try to leave blocked land; if the point is still
					// blocked, no order is given and the move is retried after 30.
					if (ShadowRenderer.isBlocked(x, y, MovementType.LAND)) {
						x += MathUtil.randomFloat(-100, 100);
						y += MathUtil.randomFloat(-100, 100);
					}
					if (ShadowRenderer.isBlocked(x, y, MovementType.LAND)) {
						x += MathUtil.randomFloat(-200, 200);
						y += MathUtil.randomFloat(-200, 200);
					}
					if (ShadowRenderer.isBlocked(x, y, MovementType.LAND)) {
						x += MathUtil.randomFloat(-200, 200);
						y += MathUtil.randomFloat(-200, 200);
					}
					if (!ShadowRenderer.isBlocked(x, y, MovementType.LAND)) {
						targetX = x;
						targetY = y;
						CommandBatch mb = g.commandBatches.createBatch(world.team);
						for (CombatUnit u : units) {
							// Loaded transports more than 40 away join the shared move, and empty
							// ones are sent back to the gathering point.
							if (((Combatant) u).getCargoCount() != 0) {
								if (MathUtil.distanceSq(u.posX, u.posY, targetX, targetY) > 40 * 40) {
									mb.addUnit(u);
								}
							} else {
								// nothing loaded, move back to the group position
								CommandBatch b = g.commandBatches.createBatch(world.team);
								b.addUnit(u);
								b.setMove(posX, posY);
							}
						}
						mb.setMove(targetX, targetY);
					} else {
						// retry soon with another point
						moveCooldown = 30;
					}
				}
				// check for arrivals
				if (actionCooldown == 0) {
					actionCooldown = 100;
					for (CombatUnit unit : units) {
						// A transport within 80 of the destination counts as arrived: enemyNearby
						// is set and the transport is ordered to unload.
						if (MathUtil.distanceSq(unit.posX, unit.posY, targetX, targetY) < 80 * 80) {
							enemyNearby = true;
							String oldOrder = ((Combatant) unit).getUnloadCommand();
							CommandBatch b = g.commandBatches.createBatch(world.team);
							b.addUnit(unit);
							b.setAction(oldOrder);
						}
					}
				}
				// Once arrivals begin, waitTime grows every update, which widens the jitter above
				// and feeds the 1600 timeout below.
				if (enemyNearby) {
					targetGroup.pruneStuckUnits();
					waitTime += gameSpeed;
				}
				// reset once no living transport is carrying anything
				boolean reset = true;
				for (CombatUnit unit : units) {
					if (!unit.dead && ((Combatant) unit).getCargoCount() != 0) {
						reset = false;
					}
				}
				// Resets when no living transport carries cargo, or after 1600 of waiting.
				if (reset || waitTime > 1600) {
					reset();
				}
			}
			// target group gone
			else {
				reset();
			}
		}

		// remove group if it's not been used in a while
		if (idleTime > 25 * 60) {
			// Only an empty group is removed; a group that still has units keeps running however
			// long it idles.
			if (units.size() == 0) {
				// delete if there are no units
				removeFromWorld();
			}
		}
	}

	/**
	 * Clears the target group, wait time, cooldowns and arrival flag, then picks a new gathering
	 * point.
	 */
	public void reset() {
		movingToPoint = false;
		targetGroup = null;
		waitTime = 0;
		moveCooldown = 0;
		actionCooldown = 0;
		enemyNearby = false;
		resetToBase();
	}

	/**
	 * Takes the first non-transporter group that has stuck units and no attached order, limited to
	 * reserve groups when r is true, and clears targetUnit so the target is chosen fresh.
	 */
	public void findTargetGroup(float m, boolean r) {
		// iterate through all groups on map for stucks
		for (Entity e : world.entityQueue) {
			// is UnitGroup
			if (e instanceof UnitGroup) {
				// not TransporterGroup
				if (!(e instanceof TransporterGroup)) {
					UnitGroup ug = (UnitGroup) e;
					// is ReserveGroup
					if (!r || e instanceof ReserveGroup) {
						// is stuck
						if (ug.stuckUnits.size() != 0) {
							// doesn't have attached order
							if (!ug.hasAttachedOrder()) {
								targetGroup = ug;
								targetUnit = null;
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * With usedSize set, contested bases are skipped.
	 */
	public Base findBase(boolean usedSize) {
		Base b = null;
		for (Entity e : world.entityList) {
			if (e instanceof Base) {
				Base temp = (Base) e;
				if (temp.contested && usedSize) {
					continue;
				}
				if (temp.phase == SpawnPhase.Active) {
					// An Active base is returned at once when randomInt(3) yields 0; otherwise it
					// is remembered and the scan goes on, so the last eligible Active base is
					// returned, or null if there is none.
					if (MathUtil.randomInt(3) != 0) {
						b = temp;
						continue;
					}
					return temp;
				}
			}
		}
		return b;
	}

	/**
	 * Prefers uncontested bases and uses contested ones only when no other Active base is found.
	 */
	public void resetToBase() {
		// choose random point around a base
		base = findBase(true);
		if (base == null) {
			base = findBase(false);
		}

		PointF p = null;
		if (base != null) {
			p = base.randomPoint();
		}
		// With no base point, the world's fallback point is used and base is cleared, so the 4000
		// timer in update will not move the group.
		if (p == null) {
			p = world.getFallbackPoint();
			base = null;
		}

		posX = p.x;
		posY = p.y;
	}
}
