/*
 * Fixed-capacity last-in-first-out store of reusable objects, backed by an array whose first size
 * slots are occupied. pop returns null when the pool is empty instead of throwing. push returns
 * false when the pool is full, leaving the caller to drop the object.
 */
package com.prideto.rts.pool;

public class ObjectPool {
    private int size;

    private final Object[] items;

    private final boolean threadSafe = false;

    public ObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.items = new Object[maxPoolSize];
    }

    public Object pop() {
        Object item;
        if (size > 0) {
            int newTop = size - 1;
            item = items[newTop];
            // Clears the vacated slot so the pool keeps no reference to the returned object.
            items[newTop] = null;
            size = newTop;
        } else {
            item = null;
        }
        return item;
    }

    public boolean push(Object item) {
        boolean eaten = false;
        if (size < items.length) {
            items[size] = item;
            size++;
            eaten = true;
        }
        return eaten;
    }
}
