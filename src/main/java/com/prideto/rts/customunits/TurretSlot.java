/*
 * Holds per-turret settings that CargoUnit reads: mount offset and angle, reload and warmup,
 * parent turret, firing conditions, muzzle effects and projectile choice. Null wrapper fields and
 * -1 values mean the unit-wide setting applies. copyFrom copies every field, and the referenced
 * sound and condition objects are shared rather than duplicated.
 */
package com.prideto.rts.customunits;

import com.prideto.rts.sound.Sound;

public strictfp class TurretSlot {
    public float offsetX;
    public float offsetY;
    public float angle;
    /**
     * A negative value means the unit's `shootDelay` is used instead.
     */
    public float reloadTime = -1.0F;
    public float delay = 0.0F;
    /**
     * -1 mounts on the body; otherwise this names a parent turret that must itself be on the body.
     */
    public int parentIndex = -1;
    public int bodyIndex = -1;
    public boolean enabled = true;
    /**
     * -1 hides the turret image.
     */
    public int recoil = 0;
    public Sound effect;
    public float scale = 1.0F;
    public String soundName;
    public Integer shootLight;
    public LogicCondition onSuccess;
    public LogicCondition onFail;
    public LogicCondition onOther;
    /**
     * Index into the definition's projectiles array.
     */
    public int projectileType = 1;
    public Float turnSpeed;
    public Float size;
    /**
     * Index plus 1 of another turret; when that turret fires, this one's cooldown may be reset.
     */
    public Integer projectileIndex;

    public void copyFrom(TurretSlot target) {
        this.offsetX = target.offsetX;
        this.offsetY = target.offsetY;
        this.angle = target.angle;
        this.reloadTime = target.reloadTime;
        this.delay = target.delay;
        this.parentIndex = target.parentIndex;
        this.bodyIndex = target.bodyIndex;
        this.enabled = target.enabled;
        this.recoil = target.recoil;
        this.effect = target.effect;
        this.scale = target.scale;
        this.soundName = target.soundName;
        this.shootLight = target.shootLight;
        this.onSuccess = target.onSuccess;
        this.onFail = target.onFail;
        this.onOther = target.onOther;
        this.projectileType = target.projectileType;
        this.turnSpeed = target.turnSpeed;
        this.size = target.size;
        this.projectileIndex = target.projectileIndex;
    }
}
