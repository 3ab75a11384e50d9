package com.prideto.rts.engine;

import com.prideto.rts.ai.GameWorld;
import com.prideto.rts.buildings.BuildingUnit;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.effects.ParticleEmitter;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.spatial.CombatUnit;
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
 * of the match (map, teams, every entity through its own writeState), then the block "overlay" with
 * the state of the in-game controls and the block "ai" with the computer players. A saved game
 * ends there; a replay goes on with the commands of each frame that CommandWriter records on its
 * own thread ("rc"), the frame it was kept at ("cs") and "end".
 */
public strictfp class SaveGame {
	/** Writes go straight to the file. */
	public final NetOutputStream output;
	private final DataOutputStream file;
	private CommandWriter writer;
	private Thread thread;

	/** Creates the file and writes the game's state into it. */
	public SaveGame(Game game, File path) throws IOException {
		this.file = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
		this.output = new NetOutputStream(this.file);
		this.output.writeMagic();
		this.output.writeInt(DataReader.VERSION);
		this.output.beginBlock("game", true);
		writeGame(game, this.output);
		this.output.endBlock("game");
		this.output.beginBlock("overlay");
		if (game.overlay != null) {
			game.overlay.handle(this.output);
		}
		this.output.endBlock("overlay");
		this.output.beginBlock("ai");
		for (Team team : game.teams) {
			this.output.writeBoolean(team.player != null);
			if (team.player != null) {
				team.player.writeTo(this.output);
			}
		}
		this.output.endBlock("ai");
	}

	/** Records from now on, after the state, the commands given to startRecording's writer. */
	public void startRecording() {
		this.writer = new CommandWriter(this);
		this.thread = new Thread(this.writer, "replay");
		this.thread.start();
	}

	/** Records a batch carried out on the frame. */
	public void record(CommandBatch batch, int frame) {
		SavedCommand command = new SavedCommand();
		command.command = batch;
		command.frame = frame;
		this.writer.enqueue(command);
	}

	/** Records the frame the game got to, with the time. */
	public void stamp(int frame) {
		SavedCommand command = new SavedCommand();
		command.frame = frame;
		command.timestamp = System.currentTimeMillis();
		this.writer.enqueue(command);
	}

	/**
	 * Every block is ended by now, or the writer ends its own once it has written what is
	 * queued; closing the file writes out what it buffers.
	 */
	public void close() throws IOException {
		if (this.writer != null) {
			this.writer.stop();
			try {
				this.thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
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
			data = readBlock(in, "overlay");
			if (data.length > 0 && game.overlay != null) {
				game.overlay.loadState(new DataReader(new ByteArrayInputStream(data), version), true);
			}
			DataReader ai = new DataReader(new ByteArrayInputStream(readBlock(in, "ai")), version);
			for (Team team : game.teams) {
				if (ai.readBoolean()) {
					team.player = new GameWorld(team);
					team.player.readFrom(ai);
				}
			}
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
			out.writeBoolean(team.computer);
			out.writeInt(team.supplyCap);
			for (Team other : game.teams) {
				out.writeBoolean(team.isAlliedWith(other));
			}
			for (int x = 0; x < game.map.tilesWide; x++) {
				for (int y = 0; y < game.map.tilesHigh; y++) {
					out.writeBoolean(game.map.isExplored(team, x, y));
				}
			}
		}
		out.writeInt(game.localTeam == null ? -1 : game.localTeam.index);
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
			entity.writeState(out);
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
		for (Team team : game.teams) {
			team.credits = in.readInt();
			team.techLevel = in.readInt();
			team.computer = in.readBoolean();
			team.supplyCap = in.readInt();
			for (Team other : game.teams) {
				boolean allied = in.readBoolean();
				if (other != team) {
					team.setAllied(other, allied);
				}
			}
			for (int x = 0; x < game.map.tilesWide; x++) {
				for (int y = 0; y < game.map.tilesHigh; y++) {
					if (in.readBoolean()) {
						game.map.reveal((x + 0.5F) * GameMap.TILE_SIZE, (y + 0.5F) * GameMap.TILE_SIZE, 0, team);
					}
				}
			}
		}
		game.localTeam = Team.getTeam(in.readInt());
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
			entity.readState(in);
			if (entity instanceof BuildingUnit && !((Unit) entity).dead) {
				game.pathGrid.markOccupied((CombatUnit) entity);
			}
		}
		Entity.nextId = nextId;
		if (game.localTeam != null) {
			game.startControls(game.context);
			game.minimap.alerting = game.fog.update(game.map, game.localTeam);
		}
		game.cameraX = cameraX;
		game.cameraY = cameraY;
		game.clampCamera();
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
