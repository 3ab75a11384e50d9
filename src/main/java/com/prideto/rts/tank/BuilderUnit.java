/*
 * Defines a builder vehicle that repairs buildings and offers building-placement actions in place
 * of weapons. The static action lists are built once. getActions returns the longer list, which
 * adds the nuke and anti-nuke launchers, only in sandbox games with showAllBuildings on. While
 * there is a repair target, update moves six arm offsets toward random points on it and
 * drawOverlay draws beams from the muzzle to those points. draw adds a glow whose size follows the
 * first weapon's warmup. The static updateArms and drawArms accept any UnitBuilder, but they cast
 * it to CombatUnit, so it must be one.
 */
package com.prideto.rts.tank;

import android.graphics.Paint;
import android.graphics.PointF;

import com.prideto.rts.R;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitBuilder;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.PlaceBuildingAction;
import com.prideto.rts.buildings.BuildingUnit;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.sound.Sounds;

import java.util.ArrayList;

public class BuilderUnit extends LandUnit implements UnitBuilder {
  /**
   * Beam paints shared by all builders: green normally, red while the unit has a blocker, and a
   * white tint for the charge sprites at the beam ends.
   */
  static Paint linkPaint;
  static Paint linkPaintRed;
  static Paint linkPaintWhite;
  static Sprite builderImage = null;
  static Sprite builderDeadImage = null;
  static Sprite builderShadowImage = null;
  static Sprite[] builderImages = new Sprite[8];
  public static Sprite builderChargeImage = null;
  static Sprite builderIconImage = null;
  static Sprite[] builderIconImages = new Sprite[8];
  /**
   * One shared action per building type, so every builder hands out the same instances.
   */
  static Action extractorBuild = new PlaceBuildingAction(UnitType2.extractor);
  static Action turretBuild = new PlaceBuildingAction(UnitType2.turret);
  static Action antiAirTurretBuild = new PlaceBuildingAction(UnitType2.antiAirTurret);
  static Action landFactoryBuild = new PlaceBuildingAction(UnitType2.landFactory);
  static Action airFactoryBuild = new PlaceBuildingAction(UnitType2.airFactory);
  static Action seaFactoryBuild = new PlaceBuildingAction(UnitType2.seaFactory);
  static Action laserDefenceBuild = new PlaceBuildingAction(UnitType2.laserDefence);
  static Action repairBayBuild = new PlaceBuildingAction(UnitType2.repairbay);
  static Action experimentalLandFactoryBuild = new PlaceBuildingAction(UnitType2.experimentalLandFactory);
  static Action wallBuild = new PlaceBuildingAction(UnitType2.wall_v);
  static Action fabricatorBuild = new PlaceBuildingAction(UnitType2.fabricator);
  static Action supplyDepotBuild = new PlaceBuildingAction(UnitType2.supplyDepot);
  static Action nukeLauncherBuild = new PlaceBuildingAction(UnitType2.NukeLaucher);
  static Action antiNukeLauncherBuild = new PlaceBuildingAction(UnitType2.AntiNukeLaucher);
  static ArrayList basicBuildList;
  static ArrayList fullBuildList;
  /**
   * Six arm offsets, relative to the repair target's position, each eased toward the entry at the
   * same index in armTargetPoints. The two arrays have equal length, and updateArms indexes both
   * with one counter.
   */
  PointF[] armPoints = new PointF[6];
  PointF[] armTargetPoints = new PointF[this.armPoints.length];

  static {
    basicBuildList = new ArrayList();

    basicBuildList.add(extractorBuild);
    basicBuildList.add(turretBuild);
    basicBuildList.add(antiAirTurretBuild);
    basicBuildList.add(landFactoryBuild);
    basicBuildList.add(airFactoryBuild);
    basicBuildList.add(seaFactoryBuild);
    basicBuildList.add(laserDefenceBuild);
    basicBuildList.add(repairBayBuild);
    basicBuildList.add(fabricatorBuild);
    basicBuildList.add(experimentalLandFactoryBuild);

    fullBuildList = new ArrayList();
    // The full list copies the basic list's ten entries in order, then appends the anti-nuke
    // launcher and the nuke launcher.
    fullBuildList.addAll(basicBuildList);
    fullBuildList.add(antiNukeLauncherBuild);
    fullBuildList.add(nukeLauncherBuild);
  }


  public strictfp UnitType2 getType() {
    return UnitType2.builder;
  }

  public BuilderUnit(boolean desync) {
    super(desync);

    // The shared static paints are rebuilt by every construction, and each new builder replaces
    // them for all builders. They stay null until the first builder is constructed.
    linkPaint = new Paint();
    linkPaint.setARGB(40, 0, 255, 0);
    linkPaint.setAntiAlias(true);
    linkPaint.setStrokeWidth(2.0F);
    linkPaint.setStrokeCap(Paint.Cap.ROUND);

    linkPaintRed = new Paint();
    // Copying from the green paint carries over its anti-aliasing, stroke width and round caps, so
    // only the colour changes.
    linkPaintRed.set(linkPaint);
    linkPaintRed.setARGB(55, 255, 60, 60);

    // This paint is not copied from the green one. It only sets a 60-alpha white used to tint the
    // charge sprite.
    linkPaintWhite = new Paint();
    linkPaintWhite.setARGB(60, 255, 255, 255);
    setWidth(20);
    setHeight(20);
    this.radius = 10.0F;
    this.selectionRadius = this.radius;
    this.maxHealth = 170.0F;
    this.health = this.maxHealth;
    this.sprite = builderImage;

    // The points are allocated once here. updateArms then changes them in place, so getArmPoints
    // and getArmTargets always return the same objects.
    for (int i = 0; i < this.armPoints.length; i++) {
      this.armPoints[i] = new PointF();
      this.armTargetPoints[i] = new PointF();
    }
  }

  @Override
  public strictfp PointF[] getArmPoints() {
    return this.armPoints;
  }

  @Override
  public strictfp PointF[] getArmTargets() {
    return this.armTargetPoints;
  }

  @Override
  public strictfp Sprite getIcon() {
    // A unit with no team gets a null icon. getSprite, by contrast, reads the team without
    // checking it.
    return this.team == null ? null : builderIconImages[this.team.getColorIndex()];
  }

  public static strictfp void loadImages() {
    Game game = Game.getInstance();
    builderImage = game.renderer.loadSprite(R.drawable.builder);
    builderDeadImage = game.renderer.loadSprite(R.drawable.builder_dead);
    // The shadow is made from the whole builder sheet at its full width and height.
    builderShadowImage = createShadowSprite(builderImage, builderImage.getWidth(), builderImage.getHeight());
    builderImages = FrameSplitter.split(builderImage);
    builderChargeImage = game.renderer.loadSprite(R.drawable.builder_charge);
    builderIconImage = game.renderer.loadSprite(R.drawable.unit_icon_builder);
    builderIconImages = FrameSplitter.split(builderIconImage);
  }

  @Override
  public strictfp boolean canRepair(Unit target) {
    // Only buildings can be repaired; any other unit is refused.
    return target instanceof BuildingUnit;
  }

  @Override
  public strictfp Sprite getSprite() {
    return this.dead ? builderDeadImage : builderImages[this.team.getColorIndex()];
  }

  @Override
  public strictfp Sprite getShadowSprite() {
    return builderShadowImage;
  }

  @Override
  public strictfp Sprite getTurretSprite(int weapon) {
    return null;
  }

  @Override
  public strictfp boolean die() {
    Game game = Game.getInstance();
    game.effects.spawnSparks(this.posX, this.posY, this.rotation);
    this.sprite = builderDeadImage;
    setFrame(0);
    this.collidable = false;
    game.sounds.playSoundAt(Sounds.unitExplodeSound, 0.8F, this.posX, this.posY);
    destroy();
    return true;
  }

  public static strictfp void updateArms(float dt, UnitBuilder builder) {
    CombatUnit unit = (CombatUnit) builder;
    PointF[] armPoints = builder.getArmPoints();
    PointF[] armPointsTarget = builder.getArmTargets();
    Unit target = unit.getRepairTarget();

    if (target != null) {
      for (int i = 0; i < armPoints.length; i++) {
        PointF p = armPoints[i];
        PointF tar = armPointsTarget[i];

        // Two easings run per axis. approach moves at most 0.1*dt, then the proportional step
        // closes 4% of the remaining gap per dt. With dt 1, p.x 0 and a target of 10, approach
        // gives 0.1, and 0.1 + 9.9*0.04 gives 0.496.
        float lerpStrength = dt * 0.1F;
        p.x = MathUtil.approach(p.x, tar.x, lerpStrength);
        p.y = MathUtil.approach(p.y, tar.y, lerpStrength);

        p.x += (tar.x - p.x) * 0.04F * dt;
        p.y += (tar.y - p.y) * 0.04F * dt;

        // Once an axis comes within 1 of its target, that axis alone picks a new random target
        // within ±0.75 of the repair target's radius. A radius of 20 gives ±15. This keeps the
        // arms wandering over the building.
        float d = target.radius * 0.75F;
        if (MathUtil.abs(p.x - tar.x) < 1.0F) tar.x = MathUtil.randomFloat(-d, d);
        if (MathUtil.abs(p.y - tar.y) < 1.0F) tar.y = MathUtil.randomFloat(-d, d);
      }
    } else if ((armPoints[0].x != 0.0F) || (armPoints[0].y != 0.0F)) {
      for (int i = 0; i < armPoints.length; i++) {
        PointF p = armPoints[i];
        PointF tar = armPointsTarget[i];
        tar.x = p.x = 0.0F;
        tar.y = p.y = 0.0F;
      }
    }
  }

  public static strictfp void drawArms(float dt, UnitBuilder builder) {
    Game game = Game.getInstance();

    CombatUnit unit = (CombatUnit) builder;
    PointF[] armPoints = builder.getArmPoints();

    // This local shadows the static field and switches to red while unit.blocker is set.
    Paint linkPaint = BuilderUnit.linkPaint;
    if (unit.blocker != null) linkPaint = linkPaintRed;

    Unit target = unit.getRepairTarget();
    if (target != null) {
      PointF muzzle = unit.getMuzzlePosition(0);
      for (int i = 0; i < armPoints.length; i++) {
        PointF p = armPoints[i];
        // The beam end is the target's position plus the arm offset, raised by target.rotation and
        // turned into screen coordinates by subtracting the camera.
        float x2 = target.posX + p.x - game.cameraX;
        float y2 = target.posY - target.rotation + p.y - game.cameraY;

        // The start point moves only 15% of the offset away from the muzzle, so the six beams fan
        // out from nearly one spot.
        float x1 = muzzle.x + p.x * 0.15F - game.cameraX;
        float y1 = muzzle.y + p.y * 0.15F - game.cameraY;

        game.renderer.drawLine(x1, y1, x2, y2, linkPaint);
        // save and restore wrap the translate and the half scale, so each end sprite is drawn at
        // half size without affecting later drawing.
        game.renderer.save();
        game.renderer.translate(x2, y2);
        game.renderer.scale(0.5F, 0.5F);
        game.renderer.drawSprite(builderChargeImage, 0.0F, 0.0F, linkPaintWhite);
        game.renderer.restore();
      }
    }
  }

  @Override
  public strictfp void update(float dt) {
    super.update(dt);
    // Arms update only while alive, so a dead builder keeps its last offsets. drawOverlay skips
    // drawing them in that case too.
    if (!this.dead) updateArms(dt, this);
  }

  @Override
  public strictfp void drawOverlay(float dt) {
    super.drawOverlay(dt);
    if (!this.dead) drawArms(dt, this);
  }

  @Override
  public strictfp float getWarmupTime(int weapon) {
    return 30.0F;
  }

  public strictfp float getChargeSpeed(int weapon) {
    return 1.3F;
  }

  @Override
  public strictfp boolean draw(float dt) {
    // If the parent draw returns false, the glow is skipped and false is passed on.
    if (!super.draw(dt)) return false;

    Game game = Game.getInstance();
    if (!this.dead) {
      // charge glow grows with the first weapon's charge
      float scale = this.turretWarmup[0] / getWarmupTime(0);
      // getWarmupTime(0) is 30, so a charge of 15 draws the glow at half size. Zero charge skips
      // the draw.
      if (scale != 0.0F) {
        PointF muzzle = getMuzzlePosition(0);
        game.renderer.save();
        game.renderer.translate(muzzle.x - game.cameraX, muzzle.y - game.cameraY);
        game.renderer.scale(scale, scale);
        game.renderer.drawSprite(builderChargeImage, 0.0F, 0.0F, null);
        game.renderer.restore();
      }
    }
    return true;
  }

  @Override
  public strictfp void fireAt(Unit enemy, int weapon) {
  }

  @Override
  public strictfp float getMaxRange() {
    return 30.0F;
  }

  @Override
  public strictfp float getShootDelay(int weapon) {
    return 100.0F;
  }

  @Override
  public strictfp float getMaxSpeed() {
    // Upgraded builders are slower, at 0.6 against 0.8. They also turn much slower, as
    // getTurnSpeed gives 1.7 against 3.8.
    return isUpgraded() ? 0.6F : 0.8F;
  }

  @Override
  public strictfp float getTurnSpeed() {
    return isUpgraded() ? 1.7F : 3.8F;
  }

  @Override
  public strictfp float getTurnAcceleration() {
    return 0.35F;
  }

  @Override
  public strictfp float getTurretTurnSpeed(int weapon) {
    return 99.0F;
  }

  @Override
  public strictfp boolean hasWeapons() {
    return false;
  }

  @Override
  public strictfp float getAcceleration() {
    return 0.04F;
  }

  @Override
  public strictfp float getDeceleration() {
    return 0.1F;
  }

  @Override
  public strictfp void setBuildable(Action action, boolean buildable) {
  }

  @Override
  public strictfp ArrayList getActions() {
    Game game = Game.getInstance();

    // The full list is used only when both conditions hold. Otherwise every builder offers the
    // basic ten.
    if ((game.isSandbox()) && (game.settings.showAllBuildings)) {
      return fullBuildList;
    }
    return basicBuildList;
  }

  @Override
  public strictfp boolean canAttackGround() {
    return true;
  }

  @Override
  public strictfp float getBarrelLength(int weapon) {
    return 10.0F;
  }

  @Override
  public strictfp boolean hasShadow() {
    // The shadow depends on the showRanges setting and is shown only while the unit is alive.
    return (Game.getInstance().settings.showRanges) && (!this.dead);
  }

  @Override
  public strictfp float getShadowOffsetX() {
    return 1.0F;
  }

  @Override
  public strictfp float getShadowOffsetY() {
    return 1.0F;
  }
}
