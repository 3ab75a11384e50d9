package com.prideto.rts.customunits;

/**
 * A value of -1 in speed, lifetime or turnRate means unset, and CargoUnit then leaves those
 * projectile values alone. Shots default to 1.
 */
public strictfp class ProjectileDef {
    public float range;
    public int startFrame;
    public int endFrame;
    public int shots;
    public short damageType;
    public int soundId;
    public boolean homing;
    public boolean piercing;
    public boolean splash;
    public boolean ground;
    public float speed;
    public float lifetime;
    public float turnRate;

    public ProjectileDef() {
        this.range = 5.0F;
        this.damageType = -1;
        this.homing = false;
        this.piercing = false;
        this.splash = false;
        this.ground = false;
        this.speed = -1.0F;
        this.lifetime = -1.0F;
        this.turnRate = -1.0F;
        this.shots = 1;
    }
}
