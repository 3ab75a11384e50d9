/*
 * Defines a naval construction unit that has no weapon: fireAt does nothing, and its turret serves
 * to animate building work. The ship offers a fixed static list of building placements, and it
 * repairs only buildings. Each frame, update and drawOverlay hand the ship to BuilderUnit, which
 * drives and draws the arms through the point arrays returned by getArmPoints and getArmTargets.
 * draw scales a charge image at the muzzle by how far turret 0 has warmed up. The static sprites
 * are filled by loadSprites, which must run before construction because the constructor reads the
 * static sprite.
 */
package com.prideto.rts.naval;

import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.combat.FrameSplitter;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitBuilder;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.PlaceBuildingAction;
import com.prideto.rts.buildings.BuildingUnit;
import com.prideto.rts.tank.BuilderUnit;

import java.util.ArrayList;

public class BuilderShip extends WaterUnit implements UnitBuilder {
    static Sprite deadSprite = null;
    static Sprite sprite = null;
    static Sprite turretSprite = null;
    static Sprite shadowSprite = null;

    static Sprite[] directionSprites = new Sprite[8];

    Rect bounds = new Rect();

    @Override
    public strictfp UnitType getType() {
        return getEntityType();
    }

    public strictfp UnitType2 getEntityType() {
        return UnitType2.builderShip;
    }

    public strictfp float getScale(int num) {
        return 1.3f;
    }

    /**
     * Each action is a single static instance, so every builder ship shares the same action
     * objects.
     */
    static Action extractorAction = new PlaceBuildingAction(UnitType2.extractor);
    static Action turretAction = new PlaceBuildingAction(UnitType2.turret);
    static Action antiAirTurretAction = new PlaceBuildingAction(UnitType2.antiAirTurret);
    static Action landFactoryAction = new PlaceBuildingAction(UnitType2.landFactory);
    static Action seaFactoryAction = new PlaceBuildingAction(UnitType2.seaFactory);
    static Action fabricatorAction = new PlaceBuildingAction(UnitType2.fabricator);

    /**
     * Filled once by the static block in this order, which sets the order in which the build
     * options are listed. The list is static and shared.
     */
    static ArrayList buildOptions = new ArrayList();
    static {
        buildOptions.add(extractorAction);
        buildOptions.add(turretAction);
        buildOptions.add(antiAirTurretAction);
        buildOptions.add(landFactoryAction);
        buildOptions.add(seaFactoryAction);
        buildOptions.add(fabricatorAction);
    }

    @Override
    public strictfp void setBuildable(Action action, boolean value) {

    }

    @Override
    public strictfp ArrayList getActions() {
        // Returns the shared static list itself, not a copy, so any change a caller makes is seen
        // by every builder ship.
        return buildOptions;
    }

    public BuilderShip(boolean owner) {
        super(owner);

        // The static sprite must already be loaded by loadSprites.
        setFromSize(sprite);
        maxArmor = 13;
        armor = this.maxArmor;

        maxHealth = 500;
        health = this.maxHealth;

        super.sprite = sprite;

        // The array fields below are initialised before this constructor body runs, whatever their
        // textual position. The loop fills every slot so that BuilderUnit never receives a null
        // point.
        for (int i = 0; i < this.pathPoints.length; i++) {
            this.pathPoints[i] = new PointF();
            this.pathPointsCopy[i] = new PointF();
        }
    }

    /**
     * Six arm points, each with a matching entry of the same length in pathPointsCopy.
     * getArmPoints and getArmTargets hand these arrays out directly for BuilderUnit to read and
     * write.
     */
    PointF[] pathPoints = new PointF[6];
    PointF[] pathPointsCopy = new PointF[this.pathPoints.length];

    @Override
    public strictfp PointF[] getArmPoints() {
        return this.pathPoints;
    }

    @Override
    public strictfp PointF[] getArmTargets() {
        return this.pathPointsCopy;
    }

    public strictfp float getMaxHealth() {
        return 6000;
    }

    public static strictfp void loadSprites() {
        Game game = Game.getInstance();

        sprite = game.renderer.loadSprite(R.drawable.builder_ship);
        deadSprite = game.renderer.loadSprite(R.drawable.builder_ship_dead);
        turretSprite = game.renderer.loadSprite(R.drawable.builder_ship_turret);

        directionSprites = FrameSplitter.split(sprite);

        // Built from the whole unsplit sprite at its full size.
        shadowSprite = createShadowSprite(sprite, sprite.getWidth(), sprite.getHeight());
    }

    @Override
    public strictfp Sprite getSprite() {
        // A dead ship always shows the wreck image. A live ship picks its frame by team colour
        // index.
        if (dead) {
            return deadSprite;
        }
        return directionSprites[team.getColorIndex()];
    }

    @Override
    public strictfp Sprite getTurretSprite(int i) {
        return turretSprite;
    }

    @Override
    public strictfp Sprite getShadowSprite() {
        return shadowSprite;
    }

    @Override
    public strictfp boolean hasShadow() {
        Game game = Game.getInstance();

        // A shadow is drawn only while showRanges is on and rotation is above -2.
        return game.settings.showRanges && this.rotation > -2;
    }

    @Override
    public strictfp float getShadowOffsetX() {
        return 3;
    }

    @Override
    public strictfp float getShadowOffsetY() {
        return 3;
    }

    @Override
    public strictfp boolean die() {
        Game.getInstance().effects.spawnSparks(this.posX, this.posY, this.rotation);
        // Swapping to the wreck sprite at frame 0 freezes the dead image. Clearing collidable lets
        // units pass through the wreck.
        super.sprite = deadSprite;
        setFrame(0);
        collidable = false;

        return true;
    }

    @Override
    public strictfp void fireAt(Unit victim, int num) {
    }

    @Override
    public strictfp float getMaxRange() {
        return 240;
    }

    @Override
    public strictfp float getMaxSpeed() {
        return 0.8f;
    }

    @Override
    public strictfp float getTurnSpeed() {
        return 1.9f;
    }

    @Override
    public strictfp float getTurnAcceleration() {
        return 0.12f;
    }

    @Override
    public strictfp float getTurretTurnSpeed(int num) {
        return 3.5f;
    }

    @Override
    public strictfp float getTurretTurnAcceleration(int num) {
        return 0.25f;
    }

    @Override
    public strictfp float getAcceleration() {
        return 0.03f;
    }

    @Override
    public strictfp float getDeceleration() {
        return 0.1f;
    }

    @Override
    public strictfp void update(float dt) {
        super.update(dt);

        // Arms stop updating once the ship is dead, so they stay at their last positions.
        if (!this.dead) {
            BuilderUnit.updateArms(dt, this);
        }
    }

    @Override
    public strictfp void drawOverlay(float dt) {
        super.drawOverlay(dt);

        if (!this.dead) {
            // Arms are skipped once the ship is dead, so a wreck shows none.
            BuilderUnit.drawArms(dt, this);
        }
    }

    @Override
    public strictfp boolean draw(float dt) {
        if (!super.draw(dt)) {
            return false;
        }

        // The turret is drawn before the charge image, so the charge appears on top of it.
        Game game = Game.getInstance();
        ShadowRenderer.drawTurrets(this);
        if (!this.dead) {
            // The charge image at the turret grows with the build progress
            float scale = this.turretWarmup[0] / this.getWarmupTime(0);
            // With no warmup the scale is 0, and the draw is skipped entirely. For example, a
            // warmup of 15 against 30 draws the charge at half size.
            if (scale != 0) {
                PointF firePoint = this.getMuzzlePosition(0);

                float x = firePoint.x;
                float y = firePoint.y;

                // save and restore bracket the translate and scale, so later sprites are drawn
                // without this transform.
                game.renderer.save();
                // Subtracting the camera position converts the muzzle point from world coordinates
                // to screen coordinates.
                game.renderer.translate(x - game.cameraX, y - game.cameraY);
                game.renderer.scale(scale, scale);
                game.renderer.drawSprite(BuilderUnit.builderChargeImage, 0, 0, null);
                game.renderer.restore();
            }
        }

        return true;
    }

    public strictfp boolean isNavalOnly() {
        // Returns false, unlike the other ships.
        return false;
    }

    @Override
    public strictfp float getBarrelLength(int num) {
        return 11;
    }

    public strictfp int getSupplySlots() {
        return 1;
    }

    @Override
    public strictfp PointF getTurretPosition(int num) {
        // The single turret sits 8 units ahead of the hull centre along dir, whatever num is. The
        // result overwrites tempPoint, which is reused on the next call.
        float attachX = 8;

        float centerX = this.posX + MathUtil.cos(this.dir) * attachX;
        float centerY = this.posY + MathUtil.sin(this.dir) * attachX;

        tempPoint.set(centerX, centerY);
        return tempPoint;
    }

    @Override
    public strictfp float getShootDelay(int num) {
        return 120 - (num * 28);
    }

    @Override
    public strictfp int getReachBonus() {
        return 125;
    }

    @Override
    public strictfp float getWarmupTime(int num) {
        // Also the divisor for the charge image scale in draw. Changing it resizes the
        // charge, and 0 would divide by zero.
        return 30;
    }

    @Override
    public strictfp boolean canRepair(Unit victum) {
        // Only buildings can be repaired. A null argument also gives false, because instanceof is
        // false for null.
        if (victum instanceof BuildingUnit) {
            return true;
        } else {
            return false;
        }
    }
}
