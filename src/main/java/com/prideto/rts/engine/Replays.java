package com.prideto.rts.engine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The files of the games (game.replays), under the app's files dir: the last game, saved when
 * the in-game screen is left, and the replays, one file each under its name in "replays".
 */
public class Replays {
	final Game game;
	final File dir;
	/** The last game, resumed from the main menu. */
	public final File saveFile;
	/** The commands of the replay being played back ("rc" blocks: the frame, then the batch). */
	final ArrayList<byte[]> playback = new ArrayList<>();
	/** The frame the replay being played back was recorded to, -1 when none is. */
	public int endFrame = -1;

	public Replays(Game game) {
		this.game = game;
		this.dir = new File(game.context.getFilesDir(), "replays");
		this.saveFile = new File(game.context.getFilesDir(), "last_game.sav");
	}

	public File getFile(String name) {
		return new File(this.dir, name);
	}

	/** The names of the replays, in no order. */
	public ArrayList<String> listReplays() {
		String[] names = this.dir.list();
		return names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
	}

	public void deleteReplay(String name) {
		getFile(name).delete();
	}

	/** Gives a replay a new name; false when another replay has that name. */
	public boolean renameReplay(String oldName, String newName) {
		File target = getFile(newName);
		return !target.exists() && getFile(oldName).renameTo(target);
	}

	/** Saves the game as the last game, which Resume goes on with; true when done. */
	public boolean saveGame() {
		this.game.hasSavedGame = SaveGame.save(this.game, this.saveFile);
		return this.game.hasSavedGame;
	}

	/** Puts the game back as it was saved; false when the file cannot be read. */
	public boolean loadSavedGame() {
		try {
			SaveGame.open(this.game, this.saveFile).close();
			return true;
		} catch (IOException e) {
			Game.log("Replays", "Cannot load " + this.saveFile + ": " + e);
			return false;
		}
	}

	/**
	 * Puts the game in the state the replay at path starts from and keeps its commands, to be
	 * carried out again on their frames; false when the file cannot be read.
	 */
	public boolean loadReplay(String path) {
		this.playback.clear();
		this.endFrame = -1;
		try (DataInputStream in = SaveGame.open(this.game, new File(path))) {
			readCommands(in);
		} catch (IOException e) {
			Game.log("Replays", "Cannot load " + path + ": " + e);
			return false;
		}
		return true;
	}

	/** Keeps the blocks after the state up to "end", or to the file's end when the app was ended. */
	private void readCommands(DataInputStream in) throws IOException {
		try {
			while (true) {
				String name = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (name.equals("rc")) {
					this.playback.add(data);
				} else if (name.equals("cs")) {
					this.endFrame = new DataInputStream(new ByteArrayInputStream(data)).readInt();
				} else {
					return;
				}
			}
		} catch (EOFException e) {
			// the last block was cut short: what came before it is played
		}
	}
}
