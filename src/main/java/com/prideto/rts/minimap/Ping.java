/*
 * Tracks one alert spot: gathered alert weight in timer, frames of cooldown after spawning a blip,
 * and whether it is a building alert.
 */
package com.prideto.rts.minimap;

class Ping {
    final Minimap owner;
    public float cooldown;
    public float timer;
    public int x;
    public int y;
    public boolean base;

    Ping(Minimap minimap, float timer, int x, int y, boolean base) {
        this.owner = minimap;
        this.timer = timer;
        this.x = x;
        this.y = y;
        this.base = base;
    }
}
