package com.prideto.rts.network;

import com.prideto.rts.engine.Entity;
import com.prideto.rts.spatial.Unit;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads back what NetOutputStream wrote, value by value in the same order. Entity references
 * (written as ids, -1 for none) are looked up among the entities in play. The version is that of
 * the stream's writer; readers skip fields that older streams lack.
 */
public strictfp class DataReader {
	public static final int VERSION = 33;
	private final DataInputStream in;
	private int version;

	public DataReader(InputStream in) {
		this(in, VERSION);
	}

	public DataReader(InputStream in, int version) {
		this.in = new DataInputStream(in);
		this.version = version;
	}

	public int getVersion() {
		return this.version;
	}

	public byte readByte() throws IOException {
		return this.in.readByte();
	}

	public boolean readBoolean() throws IOException {
		return this.in.readBoolean();
	}

	public short readShort() throws IOException {
		return this.in.readShort();
	}

	public int readInt() throws IOException {
		return this.in.readInt();
	}

	public long readLong() throws IOException {
		return this.in.readLong();
	}

	public float readFloat() throws IOException {
		return this.in.readFloat();
	}

	public String readUTF() throws IOException {
		return this.in.readUTF();
	}

	/** A string written by writeString: a flag, false for null, then the text. */
	public String readString() throws IOException {
		return this.in.readBoolean() ? this.in.readUTF() : null;
	}

	/** An enum written by ordinal, -1 for null. */
	public <T extends Enum<T>> T readEnum(Class<T> type) throws IOException {
		int ordinal = this.in.readInt();
		return ordinal == -1 ? null : type.getEnumConstants()[ordinal];
	}

	/** Opens a block written by NetOutputStream.beginBlock and endBlock: its name, then its length. */
	public void beginBlock(String name) throws IOException {
		String found = this.in.readUTF();
		if (!found.equalsIgnoreCase(name)) {
			throw new IOException("Expected block " + name + ", found " + found);
		}
		this.in.readInt();
	}

	/** Closes a block; its contents were read in place. */
	public void endBlock(String name) throws IOException {
	}

	/** A reference to a unit, null when it is not in play; read as the unit class the caller takes. */
	@SuppressWarnings("unchecked")
	public <T extends Unit> T readUnit() throws IOException {
		return (T) Entity.findById(this.in.readLong(), false);
	}

	/** A reference to an entity of the given class, null when it is not in play. */
	public <T extends Entity> T readEntity(Class<T> type) throws IOException {
		long id = this.in.readLong();
		for (Entity entity : Entity.all) {
			if (entity.id == id && type.isInstance(entity)) {
				return type.cast(entity);
			}
		}
		return null;
	}

	/** Adds the entities of a list written by writeEntityList; references not in play are left out. */
	public <T extends Entity> void readEntityList(List<T> list, Class<T> type) throws IOException {
		int count = this.in.readInt();
		for (int i = 0; i < count; i++) {
			T entity = readEntity(type);
			if (entity != null) {
				list.add(entity);
			}
		}
	}

	/** Ends the reading of a block; blocks are read whole, so nothing is left to skip. */
	public void endBlock() {
	}
}
