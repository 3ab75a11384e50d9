/*
 * A saved group of units that can be recalled into the selection and carried in saved or synced
 * state. collectSelected adds the currently selected combat units. update reselects the living,
 * uncarried members, replacing the selection unless shift or ctrl is held, and records lastUpdate
 * to detect a quick second recall. handle and load write and read the same sequence: elapsed,
 * lastUpdate, a count, that many entities, and a trailing zero byte.
 */
package com.prideto.rts.minimap;

import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.engine.Entity;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.PacketHandler;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class UnitGroup
extends PacketHandler
{
public ArrayList units = new ArrayList();
public boolean autoRefresh;
public long lastUpdate;
public float elapsed;
final GameInterface world;
public boolean dirty;
public float speed;
public float targetX, targetY;
public UnitGroup(GameInterface world, boolean autoRefresh)
{
	super();
	this.world = world;
	this.autoRefresh = autoRefresh;
}
public void update()
{
	if ((!world.selection.isShiftDown(world.controls)) && (!world.selection.isCtrlDown(world.controls)))
	{
		world.selection.clearSelection();
	}

	for (Unit u : (ArrayList<Unit>) units) {
		if ((!u.dead) && (u.carrier == null))
		{
			world.selection.setUnitSelected(u, world.selection.isCtrlDown(world.controls));
		}
	}
	// a second recall within 700 ms centres the camera on the group
	if ((units.size() >= 1) && (lastUpdate > Game.currentTime() - 700L))
	{
		Unit u = (Unit)units.get(0);
		world.controls.moveCameraTo(u.posX, u.posY);
	}
	// Set after the check, so the window is measured from the previous recall.
	lastUpdate = Game.currentTime();
}
public void clearUnits()
{
	units.clear();
}
public void collectSelected()
{
	// Adds to the existing members without clearing them, and the contains check keeps a unit from
	// being listed twice.
	for (Entity e : (Iterable<Entity>) Entity.all) {
		if ((e instanceof CombatUnit))
		{
			CombatUnit u = (CombatUnit)e;
			if ((u.selected) && (!units.contains(u)))
			{
				units.add(u);
			}
		}
	}
}

@Override
public void handle(NetOutputStream writer)
throws IOException
{
// Dead units are dropped first, so they are neither counted nor written.
removeDead();
writer.writeFloat(elapsed);
writer.writeLong(lastUpdate);
writer.writeInt(units.size());
for (Unit u : (ArrayList<Unit>) units) {
	writer.writeEntity(u);
}
writer.writeByte(0);
}

public void load(DataReader reader) throws IOException
{
elapsed = reader.readFloat();
lastUpdate = reader.readLong();
units.clear();
int addLen = reader.readInt();
for (int d = 0; d < addLen; d++)
{
	// Units that read back as null are skipped, so the group can come back smaller than the
	// written count.
	Unit u = reader.readUnit();
	if (u != null) {
		units.add(u);
	}
}
// Consumes the trailing zero byte written by handle.
reader.readByte();
}

public void removeDead()
{
	Iterator<Unit> li = units.iterator();
	while (li.hasNext()) {
		Unit u = li.next();
		if (u.dead)
		{
			li.remove();
		}
	}
}
}
