package com.prideto.rts.engine;

import com.prideto.rts.game.Team;

import java.util.ArrayList;

/**
 * The orders of every team waiting for their frame (game.commandBatches). Each frame the loop
 * carries out, in the order they came, the batches whose frame has come.
 */
public strictfp class CommandQueue {
	/** Frames between an order being given and carried out. */
	public int delay = 1;
	private final ArrayList<CommandBatch> pending = new ArrayList<>();

	/** A new, empty batch of the team for the frame after the current one (plus the delay). */
	public CommandBatch createBatch(Team team) {
		return new CommandBatch(this, team, Game.getInstance().tick + this.delay);
	}

	/** Queues a batch filled in here, or read from a save, replay or another player. */
	public synchronized void submit(CommandBatch batch) {
		if (!this.pending.contains(batch)) {
			this.pending.add(batch);
		}
	}

	/** Carries out the batches due by the frame and drops them from the queue. */
	public void runFrame(int frame) {
		ArrayList<CommandBatch> due = new ArrayList<>();
		synchronized (this) {
			for (int i = 0; i < this.pending.size(); i++) {
				if (this.pending.get(i).frame <= frame) {
					due.add(this.pending.remove(i--));
				}
			}
		}
		for (CommandBatch batch : due) {
			batch.apply();
		}
	}

	public synchronized void clear() {
		this.pending.clear();
	}
}
