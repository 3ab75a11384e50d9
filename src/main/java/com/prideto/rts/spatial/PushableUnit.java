package com.prideto.rts.spatial;

/** A unit that collisions push aside. */
public interface PushableUnit {
}
