package com.prideto.rts.ai;

import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;

import java.io.IOException;

/**
 * A base of the computer player: an area (posX, posY, range) of the map where it builds. It is
 * Active once a finished building of the team stands in it, Prepare while only its units are there,
 * Pre before; contested while enemies are inside.
 */
public class Base extends Entity {
	public SpawnPhase phase = SpawnPhase.Pre;
	public boolean contested;

	public Base(GameWorld world) {
		super(world);
	}

	@Override
	public void handle(NetOutputStream o) throws IOException {
		o.writeByte(phase.index());
		o.writeBoolean(contested);
		super.handle(o);
	}

	@Override
	public void readState(DataReader i) throws IOException {
		phase = SpawnPhase.values()[i.readByte()];
		contested = i.readBoolean();
		super.readState(i);
	}
}
