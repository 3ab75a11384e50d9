/*
 * Carries one serialized message: payload bytes, type code, post-send delay and reliability flag.
 */
package com.prideto.rts.network;

public strictfp class Packet
{
    byte data[];
    int type;
    int delay;
    PlayerConnection callback;
    boolean reliable;
    Packet(int type)
    {
        callback = null;
        delay = -1;
        this.type = type;
    }
}
