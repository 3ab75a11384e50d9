/*
 * Plain holder pairing a name with an integer count field.
 */
package com.prideto.rts.customunits;

public strictfp class NamedValue {
    String name;
    int count;
}
