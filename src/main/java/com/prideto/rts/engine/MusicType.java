package com.prideto.rts.engine;

import java.io.IOException;

/**
 * The kinds of music, each a folder of tracks in the assets.
 */
public enum MusicType {
	starting("music/starting"),
	buildup("music/buildup");

	final String folder;
	String[] tracks = new String[0];

	MusicType(String folder) {
		this.folder = folder;
	}

	/** Lists each kind's tracks from its assets folder. */
	public static void load() {
		for (MusicType type : values()) {
			try {
				type.tracks = Game.getInstance().context.getAssets().list(type.folder);
			} catch (IOException e) {
				throw new RuntimeException("Cannot list " + type.folder, e);
			}
		}
	}

	public String[] getTracks() {
		return tracks;
	}

	public String getFolder() {
		return folder;
	}
}
