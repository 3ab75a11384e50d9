/*
 * Defines an experimental hover tank that fires one continuous beam projectile and keeps it in
 * attachedShield. fireAt creates the beam, or extends the existing one while the target stays the
 * same. update pins the beam to the muzzle each step and drops it once destroyed, and
 * getMuzzlePosition adds the beam's offset, so the three methods share that field. The unit also
 * recharges a charge of 5000 that drives the reload readout and the alpha of the shield sprite
 * drawn over it. It bobs its rotation value, which draw subtracts from the screen y, and it writes
 * the beam reference ahead of the parent state.
 */
package com.prideto.rts.tank;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.combat.Projectile;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.sound.Sounds;

import java.io.IOException;

public class HoverTankUnit extends HoverBase {
  /**
   * Despite its name, loadImages stores the dead sprite here, and getSprite and die use it as the
   * wreck.
   */
  static Sprite hoverTankImage = null;
  static Sprite hoverTankTurretImage = null;
  static Sprite hoverTankShadowImage = null;
  public static Sprite shieldImage = null;
  static Sprite[] hoverTankImages = new Sprite[8];
  /**
   * Picks the frame column in getSpriteRect.
   */
  int wobbleIndex;
  Projectile attachedShield;
  /**
   * A phase that advances by dt each update and drives the rotation bob.
   */
  float turretAngle = 0.0F;
  Rect tempBounds = new Rect();
  Paint shieldPaint = ShadowRenderer.createPaint();


  public HoverTankUnit(boolean desync) {
    super(desync);
    // Size and first sprite come from slot 7 of hoverTankImages, which is null until loadImages
    // replaces the array.
    setFromScaledSize(hoverTankImages[7], 1);
    this.radius = 30.0F;
    this.selectionRadius = this.radius + 1.0F;
    this.maxHealth = 5000.0F;
    this.health = this.maxHealth;
    this.maxCharge = 5000.0F;
    this.charge = this.maxCharge;
    this.sprite = hoverTankImages[7];
  }

  public strictfp UnitType2 getType() {
    return UnitType2.experimentalHoverTank;
  }

  public static strictfp void loadImages() {
    Game game = Game.getInstance();
    // This local shadows the static field: it holds the live sheet, which is split into team
    // frames and used to build the shadow.
    Sprite hoverTankImage = game.renderer.loadSprite(R.drawable.experimental_hovertank);
    hoverTankImages = FrameSplitter.split(hoverTankImage);

    HoverTankUnit.hoverTankImage = game.renderer.loadSprite(R.drawable.experimental_hovertank_dead);
    HoverTankUnit.hoverTankTurretImage = game.renderer.loadSprite(R.drawable.experimental_hovertank_turret);
    HoverTankUnit.hoverTankShadowImage = createShadowSprite(hoverTankImage, hoverTankImage.getWidth(), hoverTankImage.getHeight());

    shieldImage = game.renderer.loadSprite(R.drawable.experimental_hovertank_shield);
  }

  @Override
  public strictfp void writeState(NetOutputStream stream) throws IOException {
    // The beam reference is written before the parent state, and readState reads it back in the
    // same order. Both orders must stay matched.
    stream.writeEntity(this.attachedShield);
    super.writeState(stream);
  }

  @Override
  public strictfp void readState(DataReader stream) throws IOException {
    this.attachedShield = ((Projectile) stream.readEntity(Projectile.class));
    super.readState(stream);
  }

  @Override
  public strictfp Sprite getSprite() {
    return this.dead ? hoverTankImage : hoverTankImages[this.team.getColorIndex()];
  }

  @Override
  public strictfp Sprite getShadowSprite() {
    return hoverTankShadowImage;
  }

  @Override
  public strictfp boolean hasShadow() {
    return (Game.getInstance().settings.showRanges) && (this.rotation > -2.0F);
  }

  @Override
  public strictfp float getShadowOffsetX() {
    return 4.0F;
  }

  @Override
  public strictfp float getShadowOffsetY() {
    return 4.0F;
  }

  @Override
  public strictfp Sprite getTurretSprite(int weapon) {
    return hoverTankTurretImage;
  }

  public strictfp Sprite getShieldImage() {
    return shieldImage;
  }

  @Override
  public strictfp boolean die() {
    Game game = Game.getInstance();
    game.effects.spawnSparks(this.posX, this.posY, this.rotation);
    this.sprite = hoverTankImage;
    setFrame(0);

    this.collidable = false;

    game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8F, this.posX, this.posY);
    destroy();
    return true;
  }

  @Override
  public strictfp float getReloadProgress() {
    if ((this.maxCharge > 0.0F) && (this.charge < this.maxCharge)) {
      // A partly drained charge shows as the reload fraction. 2500 of 5000 reads 0.5. A full
      // charge uses the parent's value.
      return this.charge / this.maxCharge;
    }
    return super.getReloadProgress();
  }

  @Override
  public strictfp void update(float dt) {
    super.update(dt);
    if ((!this.dead) && (isActive())) {
      if (!this.dead) {
        if (this.speed != 0.0F) {
          // Frame 2 is used while moving and frame 4 while stopped.
          setFrame(2);
        } else {
          setFrame(4);
        }
      }

      this.turretAngle += 1.0F * dt;
      if (this.turretAngle > 360.0F) this.turretAngle -= 360.0F;
      // rotation eases at 0.1*dt toward 4 plus twice the sine of turretAngle. The turretAngle
      // phase wraps past 360 so it stays bounded.
      this.rotation = MathUtil.approach(this.rotation, 4.0F + MathUtil.sin(this.turretAngle) * 2.0F, 0.1F * dt);

      // Recharge runs at 0.25 per dt, so an empty charge of 5000 takes 20000 dt to refill.
      this.charge = MathUtil.approach(this.charge, this.maxCharge, dt * 0.25F);

      this.recoil = MathUtil.approach(this.recoil, 0.0F, dt * 4.0F);
      // Recoil decays toward 0 at 4*dt and is capped at 50, which is the range the shield alpha
      // expects.
      if (this.recoil > 50.0F) this.recoil = 50.0F;

      if (this.attachedShield != null) {
        // The beam is moved to the muzzle before the destroyed check, so a finished beam gets one
        // last move before the reference is dropped.
        PointF muzzle = getMuzzlePosition(0);
        this.attachedShield.posX = muzzle.x;
        this.attachedShield.posY = muzzle.y;
        this.attachedShield.rotation = this.rotation;
        if (this.attachedShield.destroyed) this.attachedShield = null;
      }
    }
  }

  public strictfp float getShieldHealth() {
    return 80000.0F;
  }

  @Override
  public strictfp PointF getMuzzlePosition(int weapon) {
    PointF muzzle = super.getMuzzlePosition(weapon);
    if (this.attachedShield != null) {
      // Adds the beam's offset to the point the parent returned, changing that point in place.
      muzzle.x += this.attachedShield.beamOffsetX;
      muzzle.y += this.attachedShield.beamOffsetY;
    }
    return muzzle;
  }

  @Override
  public strictfp void fireAt(Unit enemy, int weapon) {
    Game game = Game.getInstance();
    PointF muzzle = getMuzzlePosition(weapon);

    if (this.attachedShield != null) {
      // A destroyed beam, or one aimed at a different enemy, is dropped so a new one is created
      // below. The muzzle was read before this step, so the old beam's offset is still in it.
      if ((this.attachedShield.destroyed) || (this.attachedShield.target != enemy)) {
        this.attachedShield = null;
      }
    }

    // 8 + 8 + 5 gives 21. Each shot pushes the existing beam's lifetime back to 21, so it lasts as
    // long as fireAt keeps being called.
    float maxAge = getShootDelay(weapon) + getWarmupTime(weapon) + 5.0F;
    if (this.attachedShield != null) {
      this.attachedShield.lifetime = maxAge;
    } else {
      Projectile p = Projectile.create(this, muzzle.x, muzzle.y);
      p.damage = 300.0F;
      p.target = enemy;
      p.lifetime = maxAge;
      p.isLaser = true;
      p.followsTarget = true;
      p.isIncendiary = true;
      p.isBeam = true;
      p.maxAge = 180.0F;

      this.attachedShield = p;

      // The sound plays only when a new beam starts, not on each refresh.
      game.sounds.playSoundAt(Sounds.plasmaFire2Sound, 0.3F, muzzle.x, muzzle.y);
    }
  }

  @Override
  public strictfp float getMaxRange() {
    return 180.0F;
  }

  @Override
  public strictfp float getShootDelay(int weapon) {
    return 8.0F;
  }

  @Override
  public strictfp float getWarmupTime(int weapon) {
    return 8.0F;
  }

  @Override
  public strictfp float getMaxSpeed() {
    return 0.6F;
  }

  @Override
  public strictfp float getTurnSpeed() {
    return 1.2F;
  }

  @Override
  public strictfp float getTurnAcceleration() {
    return 0.04F;
  }

  @Override
  public strictfp float getTurretTurnSpeed(int weapon) {
    return 1.5F;
  }

  @Override
  public strictfp float getAcceleration() {
    return 0.03F;
  }

  @Override
  public strictfp float getDeceleration() {
    return 0.08F;
  }

  @Override
  public strictfp Rect getSpriteRect(boolean forPreview) {
    if ((!this.dead) || (forPreview)) {
      if (forPreview) return super.getSpriteRect(forPreview);
      // A live unit outside preview takes a column of the sheet: with wobbleIndex 2 and width 60,
      // x runs from 120 to 180. Preview or death uses the parent's rect.
      int start = this.wobbleIndex * this.width;
      this.tempBounds.set(start, 0, start + this.width, this.height);
      return this.tempBounds;
    }
    return super.getSpriteRect(forPreview);
  }

  @Override
  public strictfp boolean draw(float dt) {
    if (!super.draw(dt)) return false;

    ShadowRenderer.drawTurrets(this);
    if (!this.dead) {
      float shadowPush = 0.0F;
      if (this.attachedShield != null) {
        // The shadow push grows with the beam's progress but is capped at 0.25*3 = 0.75.
        shadowPush = MathUtil.min(this.attachedShield.getProgress(), 0.25F) * 3.0F;
      }
      ShadowRenderer.renderShadow(this, hoverTankShadowImage, shadowPush);
    }

    Game game = Game.getInstance();

    // The shield is drawn only while alive, with some charge and with cooldown at zero.
    if ((!this.dead) && (this.charge > 0.0F) && (this.cooldown == 0.0F)) {
      Sprite img = getShieldImage();
      if (img != null) {
        float a = 0.09F;
        // Alpha is 0.09, plus up to 0.4 from charge, plus up to 0.5 from recoil. Full charge
        // without recoil gives 0.49, which is 124 of 255. Full charge at recoil 50 gives 0.99,
        // which is 252.
        a += this.charge / this.maxCharge * 0.4F;
        a += MathUtil.min(this.recoil, 50.0F) / 50.0F * 0.5F;

        this.shieldPaint.setARGB((int) (a * 255.0F), 255, 255, 255);
        float x = this.posX - game.cameraX;
        float y = this.posY - game.cameraY;
        // Subtracting rotation lifts the shield by the same bob the unit uses.
        y -= this.rotation;
        game.renderer.drawRotated(img, x, y, getDrawAngle() - 90.0F, this.shieldPaint);

      }
    }
    return true;
  }

  @Override
  public strictfp boolean hasWeapons() {
    return true;
  }

  @Override
  public strictfp boolean canAttackFlying() {
    return true;
  }

  @Override
  public strictfp float getBarrelLength(int weapon) {
    return 8.0F;
  }

  @Override
  public strictfp PointF getTurretPosition(int weapon) {
    // Returns the shared tempPoint, which the next call overwrites.
    float immdiateX = this.posX;
    // The turret sits at the unit's centre with no offset, for every weapon index.
    float immdiateY = this.posY;
    this.tempPoint.set(immdiateX, immdiateY);
    return this.tempPoint;
  }

  @Override
  public strictfp int getTurretCount() {
    return 1;
  }

  public strictfp boolean canHover() {
    return true;
  }

  public strictfp boolean canCrossWater() {
    return true;
  }
}
