/*
 * Mutable pair of shorts that set can refill, so one instance can be reused.
 */
package com.prideto.rts.pool;

public class ShortPair {

    public short first;
    public short second;

    public ShortPair() { }

    public ShortPair(short first, short second) {
        set(first, second);
    }

    public void set(short first, short second) {
        this.first = first;
        this.second = second;
    }
}
