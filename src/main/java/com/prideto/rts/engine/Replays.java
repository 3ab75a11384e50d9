package com.prideto.rts.engine;

import com.prideto.rts.network.DataReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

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
	private int played;
	/** The frame the replay being played back was recorded to, -1 when none is. */
	public int endFrame = -1;
	/** While a replay plays back, the players' own orders are not taken. */
	public boolean playing;
	/** The replay being recorded, or null. */
	private SaveGame recording;
	private final File recordingFile;

	public Replays(Game game) {
		this.game = game;
		this.dir = new File(game.context.getFilesDir(), "replays");
		this.saveFile = new File(game.context.getFilesDir(), "last_game.sav");
		this.recordingFile = new File(game.context.getFilesDir(), "recording.tmp");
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
		this.played = 0;
		this.endFrame = -1;
		this.playing = false;
		try (DataInputStream in = SaveGame.open(this.game, new File(path))) {
			readCommands(in);
		} catch (IOException e) {
			Game.log("Replays", "Cannot load " + path + ": " + e);
			return false;
		}
		this.playing = true;
		return true;
	}

	/**
	 * At the start of a frame of a replay played back: carries out the commands recorded on it,
	 * in their order; the game pauses once the frame the replay was kept at is over.
	 */
	public void playFrame(int frame) {
		if (!this.playing) {
			return;
		}
		try {
			while (this.played < this.playback.size()) {
				DataReader in = new DataReader(new ByteArrayInputStream(this.playback.get(this.played)));
				if (in.readInt() != frame) {
					break;
				}
				CommandBatch batch = new CommandBatch(this.game.commandBatches, null, frame);
				batch.readFrom(in);
				batch.apply();
				this.played++;
			}
		} catch (IOException e) {
			throw new IllegalStateException("Broken replay command", e);
		}
		if (frame >= this.endFrame && this.played == this.playback.size()) {
			this.playing = false;
			this.game.state.paused = true;
		}
	}

	/** Starts the replay of the game from its state now, unless a replay plays back. */
	public void startRecording() {
		if (this.playing || this.recording != null) {
			return;
		}
		try {
			this.recording = new SaveGame(this.game, this.recordingFile);
			this.recording.startRecording();
		} catch (IOException e) {
			Game.log("Replays", "Cannot record: " + e);
		}
	}

	/** Records a batch carried out on the frame, when a replay is being recorded. */
	public void record(CommandBatch batch, int frame) {
		if (this.recording != null) {
			this.recording.record(batch, frame);
		}
	}

	/**
	 * Ends the replay being recorded and keeps it under the map's name and the date, such as
	 * "Skirmish (16 Dec 2026 20.15.03)"; returns the name, null when none was recorded.
	 */
	public String stopRecording() {
		if (this.recording == null) {
			return null;
		}
		SaveGame done = this.recording;
		this.recording = null;
		String map = new File(this.game.mapFile).getName().replaceFirst("\\..*", "");
		String name = Character.toUpperCase(map.charAt(0)) + map.substring(1) + " ("
				+ new SimpleDateFormat("d MMM yyyy HH.mm.ss", Locale.ENGLISH).format(new Date()) + ")";
		try {
			done.stamp(this.game.tick);
			done.close();
			this.dir.mkdirs();
			return this.recordingFile.renameTo(getFile(name)) ? name : null;
		} catch (IOException e) {
			Game.log("Replays", "Cannot keep the replay: " + e);
			return null;
		}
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
