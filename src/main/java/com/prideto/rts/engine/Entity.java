package com.prideto.rts.engine;

import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.spatial.Unit;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Anything that takes part in the game loop: units, projectiles, emitters. Each has an id that
 * network and save streams use to refer to it.
 */
public abstract strictfp class Entity {
	/** Every entity in play, in creation order; safe to scan while entities come and go. */
	public static final ConcurrentLinkedQueue<Entity> all = new ConcurrentLinkedQueue<>();
	/** Whether visual extras such as sparks and trails are made. */
	public static boolean effectsEnabled = true;
	private static long nextId = 1;
	public long id;
	/** Height above the ground. */
	public float posZ;
	public boolean removed;

	protected Entity() {
		this(false);
	}

	/**
	 * @param restored true for an entity about to be read from a stream, whose id comes from
	 *                 the stream
	 */
	protected Entity(boolean restored) {
		if (!restored) {
			this.id = nextId++;
		}
		all.add(this);
	}

	public static Unit findById(long id, boolean required) {
		if (id != -1L) {
			for (Entity entity : all) {
				if (entity.id == id && entity instanceof Unit) {
					return (Unit) entity;
				}
			}
		}
		if (required) {
			throw new IllegalStateException("No unit with id " + id);
		}
		return null;
	}

	public void writeState(NetOutputStream out) throws IOException {
		out.writeLong(this.id);
		out.writeFloat(this.posZ);
	}

	public void readState(DataReader in) throws IOException {
		this.id = in.readLong();
		if (this.id >= nextId) {
			nextId = this.id + 1;
		}
		this.posZ = in.readFloat();
	}

	/** Called after a change of state that drawing depends on. */
	public void refresh() {
	}

	public void update(float dt) {
	}

	/** Returns true when something was drawn. */
	public boolean draw(float dt) {
		return false;
	}

	public void drawOverlay(float dt) {
	}

	/** Whether the entity shows in the view, so is worth drawing. */
	public boolean isInView(Game game) {
		return true;
	}

	/** Takes the entity out of play. */
	public void destroy() {
		this.removed = true;
		all.remove(this);
	}
}
