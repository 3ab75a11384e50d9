/*
 * Defines a slow artillery vehicle that fires at ground targets only. loadImages fills the shared
 * sprites that the constructor and getSprite read, so it has to run before units are built or
 * drawn. fireAt launches one incendiary shell at the target, with a firing sound, a muzzle effect
 * and a short ring particle. The fixed getters give the parent class a range of 290, a shoot delay
 * of 160 and the movement tuning. On death the unit switches to the wreck sprite, stops colliding
 * and is destroyed.
 */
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
  /**
   * The whole sheet. New units start with it as their sprite, and loadImages splits it into the
   * per-team frames.
   */
  static Sprite artilleryImage = null;
  static Sprite artilleryDeadImage = null;
  /**
   * Eight empty slots until loadImages replaces the array with the frames split from the sheet.
   * getImage indexes it by this.team.getColorIndex().
   */
  static Sprite[] artilleryImages = new Sprite[8];


  public strictfp UnitType2 getType() {
    return UnitType2.artillery;
  }

  public static strictfp void loadImages() {
    Game game = Game.getInstance();
    artilleryImage = game.renderer.loadSprite(R.drawable.artillery2);
    artilleryDeadImage = game.renderer.loadSprite(R.drawable.artillery1_dead);
    artilleryImages = FrameSplitter.split(artilleryImage);
  }

  @Override
  public strictfp Sprite getSprite() {
    // A live unit shows the frame for its team's colour index. A dead unit shows the wreck
    // whatever its team.
    return this.dead ? artilleryDeadImage : artilleryImages[this.team.getColorIndex()];
  }

  @Override
  public strictfp Sprite getShadowSprite() {
    return null;
  }

  @Override
  public strictfp Sprite getTurretSprite(int weapon) {
    return null;
  }

  @Override
  public strictfp boolean die() {
    Game game = Game.getInstance();
    game.effects.spawnSparks(this.posX, this.posY, this.rotation);
    // The wreck sprite and frame 0 are set before destroy(), and collidable is cleared so the
    // remains no longer block other units.
    this.sprite = artilleryDeadImage;
    setFrame(0);
    this.collidable = false;
    game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8F, this.posX, this.posY);
    destroy();
    return true;
  }

  public ArtilleryUnit(boolean desync) {
    super(desync);
    setWidth(28);
    setHeight(50);
    this.radius = 18.0F;
    this.selectionRadius = this.radius;
    this.maxHealth = 110.0F;
    this.health = this.maxHealth;
    this.sprite = artilleryImage;
  }

  @Override
  public strictfp void update(float dt) {
    super.update(dt);
  }

  @Override
  public strictfp void fireAt(Unit target, int weapon) {
    PointF muzzle = getMuzzlePosition(weapon);
    // One shell from the muzzle: 70 damage, aimed at the given target, lifetime 150, speed 3.5,
    // drawn at size 2 in a yellowish colour.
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
    game.effects.spawnEffect(muzzle.x, muzzle.y, this.rotation, this.turretDir[weapon]);
    // spawnRing can return null, so the ring's life is set only when a particle came back. Setting
    // maxLife equal to life starts it at full strength for 15.
    Particle particle = game.effects.spawnRing(muzzle.x, muzzle.y, this.rotation, -1118482);
    if (particle != null) {
      particle.life = 15.0F;
      particle.maxLife = particle.life;
    }
  }

  @Override
  public strictfp float getReloadProgress() {
    // A running timer is divided by getShootDelay(0), which is 160. A timer of 40 gives 1 - 40/160 =
    // 0.75. A zero timer falls through to the parent's progress.
    if (this.turretCooldown[0] != 0.0F) return 1.0F - (this.turretCooldown[0] / getShootDelay(0));
    return super.getReloadProgress();
  }

  @Override
  public strictfp float getMaxRange() {
    return 290.0F;
  }

  @Override
  public strictfp float getShootDelay(int weapon) {
    return 160.0F;
  }

  @Override
  public strictfp float getMaxSpeed() {
    return 0.9F;
  }

  @Override
  public strictfp float getTurnSpeed() {
    return 1.4F;
  }

  @Override
  public strictfp float getTurnAcceleration() {
    return 0.05F;
  }

  @Override
  public strictfp float getTurretTurnSpeed(int weapon) {
    return 99.0F;
  }

  @Override
  public strictfp boolean hasWeapons() {
    return true;
  }

  @Override
  public strictfp boolean canAttackFlying() {
    return false;
  }

  @Override
  public strictfp boolean canAttackGround() {
    return true;
  }

  @Override
  public strictfp float getBarrelLength(int weapon) {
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
  public strictfp void drawOverlay(float dt) {
    super.drawOverlay(dt);
    // The range ring uses getMaxRange, so it is drawn at 290.
    ShadowRenderer.drawRangeRing(this, getMaxRange());
  }
}
