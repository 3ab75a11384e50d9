package com.prideto.rts.customunits;

/**
 * A value of -1 in speed, lifetime or turnRate means unset, and CargoUnit then leaves those
 * projectile values alone. drawSize defaults to 1.
 */
public strictfp class ProjectileDef {
    public float range;
    public int directDamage;
    public int life;
    public int drawSize;
    public short frame;
    public int color;
    public boolean homing;
    public boolean piercing;
    public boolean splash;
    public boolean ground;
    public float speed;
    public float lifetime;
    public float turnRate;

    public ProjectileDef() {
        this.range = 5.0F;
        this.frame = -1;
        this.homing = false;
        this.piercing = false;
        this.splash = false;
        this.ground = false;
        this.speed = -1.0F;
        this.lifetime = -1.0F;
        this.turnRate = -1.0F;
        this.drawSize = 1;
    }
}
