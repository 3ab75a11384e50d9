/*
 * Holds one production-queue entry, writes it for the network and reads it back in layouts that
 * vary with the stream version.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.engine.PacketHandler;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;

import java.io.IOException;

public strictfp class SavedState extends PacketHandler {

	public int techLevel;
	public float progress;
	public String savedTechName = "-1";
	public boolean flagExtra;
	public int count;
	public boolean flag;
	public String targetName = "-1";

	@Override
	public void handle(NetOutputStream out) throws IOException {
		// The two -1 ints fill the int slots that readState converts into targetName and
		// savedTechName; from version 33 the UTF strings written last overwrite them.
		out.writeInt(-1);
		out.writeInt(techLevel);
		out.writeFloat(progress);
		out.writeInt(-1);
		out.writeInt(count);
		out.writeBoolean(flag);
		out.writeUTF(targetName);
		out.writeUTF(savedTechName);
	}

	public void readState(DataReader in) throws IOException {
		targetName = String.valueOf(in.readInt());
		techLevel = in.readInt();
		progress = in.readFloat();
		// Fields absent from older versions keep their defaults; for example, a version 5 stream
		// leaves count at 0 and flag false.
		if (in.getVersion() >= 4) {
			savedTechName = String.valueOf(in.readInt());
		}
		if (in.getVersion() >= 6) {
			count = in.readInt();
		}
		if (in.getVersion() >= 25) {
			flag = in.readBoolean();
		}
		if (in.getVersion() >= 33) {
			targetName = in.readUTF();
			savedTechName = in.readUTF();
		}
	}
}
