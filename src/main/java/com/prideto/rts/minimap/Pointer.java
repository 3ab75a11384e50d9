package com.prideto.rts.minimap;

/**
 * The finger or button an on-screen widget listens to; the overlay reads the first touch.
 */
public class Pointer {
}
