package com.prideto.rts.pool;

import com.prideto.rts.spatial.Unit;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A list of units kept in an array that callers may scan directly: getArray() holds size()
 * units from index 0. Removal keeps the order of the rest.
 */
public class EntityList implements Iterable<Unit> {
	private Unit[] items = new Unit[64];
	private int count;

	public void add(Unit unit) {
		if (this.count == this.items.length) {
			this.items = Arrays.copyOf(this.items, this.count * 2);
		}
		this.items[this.count++] = unit;
	}

	public void remove(Unit unit) {
		for (int i = 0; i < this.count; i++) {
			if (this.items[i] == unit) {
				System.arraycopy(this.items, i + 1, this.items, i, this.count - i - 1);
				this.items[--this.count] = null;
				return;
			}
		}
	}

	public Unit[] getArray() {
		return this.items;
	}

	public int size() {
		return this.count;
	}

	/** A copy of the units, safe to scan while the list changes. */
	public Unit[] toArray() {
		return Arrays.copyOf(this.items, this.count);
	}

	@Override
	public Iterator<Unit> iterator() {
		return Arrays.asList(toArray()).iterator();
	}
}
