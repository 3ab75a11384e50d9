/*
 * Holds one alert marker on the minimap: its world position, alert type, fading alpha and linger
 * scale.
 */
package com.prideto.rts.minimap;

class Blip {
    public int x;
    public int y;
    final Minimap owner;
    public float alpha;
    public float scale;
    public BlipType type;

    public Blip(Minimap minimap) {
        this.owner = minimap;
        this.alpha = 1.0f;
        this.scale = 1.0f;
        this.type = BlipType.base;
    }
}
