package com.prideto.rts.spatial;

/** A unit that carries other units. */
public interface Combatant {
	/** Units aboard. */
	int getCargoCount();

	/** Units aboard, shown on the unload button; -1 for a unit that carries none. */
	int getLoadedCount();

	boolean isUnloading();

	/** Units it can carry. */
	int getCargoCapacity();

	/** Id of the action that unloads it. */
	String getUnloadCommand();

}
