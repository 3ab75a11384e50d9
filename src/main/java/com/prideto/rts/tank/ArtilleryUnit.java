package com.prideto.rts.tank;

import android.graphics.Color;
import android.graphics.PointF;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.engine.Game;
import com.prideto.rts.effects.Particle;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;

public class ArtilleryUnit extends LandUnit {
  static Sprite artilleryImage = null;
  static Sprite artilleryDeadImage = null;
  /**
   * Eight empty slots until loadImages replaces the array with the frames split from the sheet.
   * getImage indexes it by direction.getIndex().
   */
  static Sprite[] artilleryImages = new Sprite[8];

  @Override
  public strictfp UnitType getUnitInfo() {
    return getUnitType();
  }

  public strictfp UnitType2 getUnitType() {
    return UnitType2.artillery;
  }

  public static strictfp void loadImages() {
    Game game = Game.getInstance();
    artilleryImage = game.renderer.loadSprite(R.drawable.artillery2);
    artilleryDeadImage = game.renderer.loadSprite(R.drawable.artillery1_dead);
    // Splits the sheet loaded just above, so it must run after artilleryImage is assigned.
    artilleryImages = FrameSplitter.split(artilleryImage);
  }

  @Override
  public strictfp Sprite getImage() {
    // A dead unit shows one wreck sprite whatever its facing.
    return this.dead ? artilleryDeadImage : artilleryImages[this.direction.getIndex()];
  }

  @Override
  public strictfp Sprite getShadowImage() {
    return null;
  }

  @Override
  public strictfp Sprite getTurretImage(int weapon) {
    return null;
  }

  @Override
  public strictfp boolean die() {
    Game game = Game.getInstance();
    game.effects.spawnDeathEffect(this.posX, this.posY, this.rotation);
    this.currentSprite = artilleryDeadImage;
    setAnimation(0);
    this.alive = false;
    game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8F, this.posX, this.posY);
    finishDeath();
    return true;
  }

  public ArtilleryUnit(boolean desync) {
    super(desync);
    setFrameWidth(28);
    setFrameHeight(50);
    this.radius = 18.0F;
    this.collisionRadius = this.radius;
    this.maxHealth = 110.0F;
    this.health = this.maxHealth;
    // Reads the static sprite, so this is null if the unit is built before loadImages has run.
    this.currentSprite = artilleryImage;
  }

  @Override
  public strictfp void update(float dt) {
    super.update(dt);
  }

  @Override
  public strictfp void fireAt(Unit target, int weapon) {
    PointF muzzle = getMuzzlePosition(weapon);
    Projectile p = Projectile.create(this, muzzle.x, muzzle.y);
    p.damage = 70.0F;
    p.target = target;
    p.lifetime = 150.0F;
    p.speed = 3.5F;
    p.isIncendiary = true;
    p.color = Color.argb(255, 190, 190, 80);
    p.size = 2;
    Game game = Game.getInstance();
    game.sounds.playSoundAt(Sounds.cannonFiringSound, 0.3F, muzzle.x, muzzle.y);
    game.effects.spawnFlash(muzzle.x, muzzle.y, this.rotation, this.muzzleScales[weapon]);
    // spawnSmoke can return null, so the lifetime is set only when a particle was made. life and
    // maxLife start equal so the puff begins at full strength.
    Particle particle = game.effects.spawnSmoke(muzzle.x, muzzle.y, this.rotation, -1118482);
    if (particle != null) {
      particle.life = 15.0F;
      particle.maxLife = particle.life;
    }
  }

  @Override
  public strictfp float getReloadProgress() {
    // A running timer is divided by getRange(0), which is 160. A timer of 40 gives 1 - 40/160 =
    // 0.75. A zero timer falls through to the parent's progress.
    if (this.reloadTimers[0] != 0.0F) return 1.0F - (this.reloadTimers[0] / getRange(0));
    return super.getReloadProgress();
  }

  @Override
  public strictfp float getMaxRange() {
    return 290.0F;
  }

  @Override
  public strictfp float getRange(int weapon) {
    return 160.0F;
  }

  @Override
  public strictfp float getDrag() {
    return 0.9F;
  }

  @Override
  public strictfp float getMaxSpeed() {
    return 1.4F;
  }

  @Override
  public strictfp float getTurnRate() {
    return 0.05F;
  }

  @Override
  public strictfp float getReloadTime(int weapon) {
    return 99.0F;
  }

  @Override
  public strictfp boolean canMove() {
    return true;
  }

  @Override
  public strictfp boolean isAirborne() {
    return false;
  }

  @Override
  public strictfp boolean canAttackGround() {
    return true;
  }

  @Override
  public strictfp float getAttackDamage(int weapon) {
    return 20.0F;
  }

  @Override
  public strictfp float getAcceleration() {
    return 0.05F;
  }

  @Override
  public strictfp float getDeceleration() {
    return 0.12F;
  }

  @Override
  public strictfp void updateVisuals(float dt) {
    super.updateVisuals(dt);
    // The shadow is drawn after the parent's visuals, using the 290 max range.
    ShadowRenderer.renderShadow(this, getMaxRange());
  }
}
