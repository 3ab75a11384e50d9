package com.prideto.rts.engine;

import com.prideto.rts.combat.Projectile;
import com.prideto.rts.effects.ParticleEmitter;
import com.prideto.rts.game.Team;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

/**
 * A file of the game: the magic, the stream version, then the block "game" with the whole state
 * of the match (map, teams, every entity through its own writeTo). A saved game ends there; a
 * replay goes on with the commands of each frame that CommandWriter records on its own thread.
 */
public strictfp class SaveGame {
	/** Writes go straight to the file. */
	public final NetOutputStream output;
	private final DataOutputStream file;

	/** Creates the file and writes the game's state into it. */
	public SaveGame(Game game, File path) throws IOException {
		this.file = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
		this.output = new NetOutputStream(this.file);
		this.output.writeMagic();
		this.output.writeInt(DataReader.VERSION);
		this.output.beginBlock("game", true);
		writeGame(game, this.output);
		this.output.endBlock("game");
	}

	/** Every block is ended by now; closing the file writes out what it buffers. */
	public void close() throws IOException {
		this.file.close();
	}

	/** Writes the game into the file; true when done. */
	public static boolean save(Game game, File path) {
		try {
			new SaveGame(game, path).close();
			return true;
		} catch (IOException e) {
			Game.log("SaveGame", "Cannot save " + path + ": " + e);
			path.delete();
			return false;
		}
	}

	/**
	 * Opens a file written here and reads its state into the game, which starts again from it;
	 * the stream is left after the block "game".
	 */
	public static DataInputStream open(Game game, File path) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
		try {
			if (in.readShort() != 12345) {
				throw new IOException("Not a saved game: " + path);
			}
			int version = in.readInt();
			byte[] data = readBlock(in, "game");
			readGame(game, new DataReader(new GZIPInputStream(new ByteArrayInputStream(data)), version));
			return in;
		} catch (IOException | RuntimeException e) {
			in.close();
			throw e;
		}
	}

	/** Reads a block as NetOutputStream.endBlock wrote it: its name, length and bytes. */
	public static byte[] readBlock(DataInputStream in, String name) throws IOException {
		String found = in.readUTF();
		if (!found.equals(name)) {
			throw new IOException("Block " + name + " expected, found " + found);
		}
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return data;
	}

	/**
	 * The match: its map and tick, the view, the teams with their credits, tech and alliances, the
	 * burnt tiles, the id counter, then the entities in play in their order: first what each is
	 * (a unit by its type, else its class) and its id, so that references among them resolve,
	 * then each one's own state.
	 */
	static void writeGame(Game game, NetOutputStream out) throws IOException {
		out.writeUTF(game.mapFile);
		out.writeInt(game.tick);
		out.writeFloat(game.cameraX);
		out.writeFloat(game.cameraY);
		out.writeInt(game.teams.size());
		for (Team team : game.teams) {
			out.writeInt(team.credits);
			out.writeInt(team.techLevel);
			for (Team other : game.teams) {
				out.writeBoolean(team.isAlliedWith(other));
			}
		}
		for (int x = 0; x < game.map.tilesWide; x++) {
			for (int y = 0; y < game.map.tilesHigh; y++) {
				if (game.map.getTile(x, y).destroyed) {
					out.writeBoolean(true);
					out.writeInt(x);
					out.writeInt(y);
				}
			}
		}
		out.writeBoolean(false);
		out.writeLong(Entity.nextId);
		ArrayList<Entity> entities = new ArrayList<>(Entity.all);
		out.writeInt(entities.size());
		for (Entity entity : entities) {
			if (entity instanceof Unit) {
				out.writeBoolean(true);
				out.writeEnumValue(((Unit) entity).getType());
			} else {
				out.writeBoolean(false);
				out.writeUTF(entity.getClass().getName());
			}
			out.writeLong(entity.id);
		}
		for (Entity entity : entities) {
			entity.writeTo(out);
		}
	}

	static void readGame(Game game, DataReader in) throws IOException {
		String mapFile = in.readUTF();
		int tick = in.readInt();
		float cameraX = in.readFloat();
		float cameraY = in.readFloat();
		int teamCount = in.readInt();
		game.startMatch(game.context, mapFile, teamCount);
		game.tick = tick;
		game.cameraX = cameraX;
		game.cameraY = cameraY;
		for (Team team : game.teams) {
			team.credits = in.readInt();
			team.techLevel = in.readInt();
			for (Team other : game.teams) {
				boolean allied = in.readBoolean();
				if (other != team) {
					team.setAllied(other, allied);
				}
			}
		}
		while (in.readBoolean()) {
			game.map.clearTile(in.readInt(), in.readInt());
		}
		long nextId = in.readLong();
		Entity[] entities = new Entity[in.readInt()];
		for (int i = 0; i < entities.length; i++) {
			entities[i] = in.readBoolean() ? Unit.create(readType(in)) : create(game, in.readUTF());
			entities[i].id = in.readLong();
		}
		for (Entity entity : entities) {
			entity.readFrom(in);
		}
		Entity.nextId = nextId;
	}

	/** A type written by writeEnumValue. */
	static UnitType readType(DataReader in) throws IOException {
		int index = in.readInt();
		return index == -2 ? UnitType2.findByName(in.readUTF()) : UnitType2.values()[index];
	}

	/** A new entity, not a unit, of a class written by writeGame. */
	static Entity create(Game game, String className) throws IOException {
		if (className.equals(Projectile.class.getName())) {
			return new Projectile();
		} else if (className.equals(ParticleEmitter.class.getName())) {
			return new ParticleEmitter(game.effects);
		}
		throw new IOException("Unknown entity " + className);
	}
}
